/*
 * Converts between Java values and JSON text using json-lib. toJson picks a path by runtime type:
 * the VO model types go to their own converters, and scalar and text values are wrapped as a
 * one-key object under UNREAL_VALUE. Arrays and lists become JSON arrays, and any other object
 * becomes a JSON object built with the shared jsonConfig. Reading goes through arrJsonToArr,
 * arrJsonToList and jsonToObject, which recurse into nested arrays and lists and take element
 * types from a GenericType annotation. init fills json-lib's global morpher registry and the
 * static jsonConfig once, and the entry points that need them call it first.
 */
package open.unreal.web.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sf.ezmorph.Morpher;
import net.sf.ezmorph.primitive.BooleanMorpher;
import net.sf.ezmorph.primitive.DoubleMorpher;
import net.sf.ezmorph.primitive.FloatMorpher;
import net.sf.ezmorph.primitive.LongMorpher;
import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.JSONUtils;

import open.intern.International;
import open.model.ModelException;
import open.model.MulripleVO;
import open.model.PersistenceRecordSetVO;
import open.model.RecordSetVO;
import open.model.RecordVO;
import open.model.type.MRecordSetVOType;
import open.model.type.MulripleVOType;
import open.model.type.RecordSetVOType;
import open.model.type.RecordVOType;
import open.model.type.VOFactory;
import open.tools.classmethod.GenericType;
import open.unreal.web.convert.Morpher.DateMorpher;
import open.unreal.web.convert.Morpher.TimeMorpher;
import open.unreal.web.convert.Morpher.TimestampMorpher;
import open.unreal.web.convert.jsonprocessor.DateJsonValueProcessor;
import open.unreal.web.convert.jsonprocessor.MulripleVOJsonValueProcessor;
import open.unreal.web.convert.jsonprocessor.PersistenceRecordSetVOJsonValueProcessor;
import open.unreal.web.convert.jsonprocessor.RecordSetVOJsonValueProcessor;
import open.unreal.web.convert.jsonprocessor.RecordVOJsonValueProcessor;
import open.xml.XmlException;

public class JsonConvert {

	//----------------------------------JSON Object---------------------------------------
	public static Object toJsonObject(JSONObject json, Class<?> clazz) {
		// init must run before toBean so that json-lib's global morpher registry holds the date
		// and number morphers used to coerce JSON values into bean property types.
		init();
		return JSONObject.toBean(json,clazz);
	}
	
	@SuppressWarnings("unchecked")
	public static Object toJsonArray(JSONArray json, Class<?> clazz) {
		init();
		// clazz is the element type, not the array type; each element is converted with the
		// morphers that init registers.
		return JSONArray.toArray(json,clazz);
	}
	
	/**
	 * Returns null for null input. java.sql.Date, Timestamp and Time are tested before
	 * java.util.Date, their supertype. Each scalar branch builds the same text; for example,
	 * Integer 42 becomes {UNREAL_VALUE:42}, with the key left unquoted.
	 */
	public static String toJson(Object instance){
		
		if(instance == null)
			return null;
		
		if(instance instanceof MulripleVO){
			return MulripleVOJsonConvert.toJsonString((MulripleVO)instance);
		}else if(instance instanceof RecordSetVO){
			return RecordSetVOJsonConvert.toJsonString((RecordSetVO)instance);
		}else if(instance instanceof RecordVO){
			return RecordVOJsonConvert.toJsonString((RecordVO)instance);
		}else if(instance instanceof PersistenceRecordSetVO){
			return RecordSetVOJsonConvert.toJsonString((PersistenceRecordSetVO)instance);
		}else if(instance instanceof String){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof BigInteger){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof BigDecimal){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Integer){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Long){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Double){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Float){	
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Date){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Timestamp){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Time){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof java.util.Date){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Byte){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Short){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Boolean){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof Character){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof StringBuilder){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance instanceof StringBuffer){
			return new StringBuilder().append("{").append("UNREAL_VALUE").append(":").append(JSONUtils.valueToString(instance)).append("}").toString();
		}else if(instance.getClass().isArray()){
			// getJsonConfig triggers init, so arrays and lists are serialized with the registered
			// date and VO processors and the LENIENT cycle strategy.
			return JSONArray.fromObject(instance,JsonConvert.getJsonConfig()).toString();
		}else if(List.class.isAssignableFrom(instance.getClass())){
			return JSONArray.fromObject(instance,JsonConvert.getJsonConfig()).toString();
		}else{
			// Any type not matched above is serialized as a bean, reading its properties through
			// the shared config.
			return JSONObject.fromObject(instance,JsonConvert.getJsonConfig()).toString();
		}
	}

	/**
	 * Set only as the last step of init and read only inside the synchronized init.
	 */
	static boolean inited = false;
	
	/**
	 * Synchronized so that concurrent first calls register the morphers once and leave a single
	 * jsonConfig in place.
	 */
	static synchronized void init(){
		
		if(!inited){
			
			// Each date-like target type gets its own list of International input patterns. The
			// java.sql.Date list holds only the date and date-time patterns, with no time-only
			// pattern.
			String[] acceptFormats = { International.INP_DATE ,International.INP_DATETIME,International.INP_DATETIMEMSEL};
			JSONUtils.getMorpherRegistry().registerMorpher(new DateMorpher(acceptFormats));
			
			acceptFormats = new String[] { International.INP_DATETIME,International.INP_DATETIMEMSEL ,International.INP_DATE,International.INP_TIME};
			// ezmorph's DateMorpher tries the patterns in the given order, so for java.util.Date
			// the date-time pattern is attempted before the plain date pattern.
			JSONUtils.getMorpherRegistry().registerMorpher(new net.sf.ezmorph.object.DateMorpher(acceptFormats));
			
			acceptFormats = new String[] { International.INP_DATE ,International.INP_DATETIME,International.INP_DATETIMEMSEL,International.INP_TIME};
			JSONUtils.getMorpherRegistry().registerMorpher(new TimestampMorpher(acceptFormats));
			
			acceptFormats = new String[] { International.INP_TIME,International.INP_DATE ,International.INP_DATETIME,International.INP_DATETIMEMSEL};
			JSONUtils.getMorpherRegistry().registerMorpher(new TimeMorpher(acceptFormats));
			
			// These morphers are built without a default value, so a value that cannot be morphed
			// raises an exception instead of yielding a fallback.
			JSONUtils.getMorpherRegistry().registerMorpher(new LongMorpher());
			JSONUtils.getMorpherRegistry().registerMorpher(new FloatMorpher());
			JSONUtils.getMorpherRegistry().registerMorpher(new DoubleMorpher());

			JSONUtils.getMorpherRegistry().registerMorpher(new BooleanMorpher());
			
			jsonConfig = new JsonConfig();
			// Passing false keeps json-lib's default excludes, such as the class and metaClass
			// properties, out of bean output.
			jsonConfig.setIgnoreDefaultExcludes(false);
			// LENIENT writes a property that points back into an object already being serialized
			// as an empty object or array, instead of throwing.
			jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
			// A single DateJsonValueProcessor type handles java.sql.Date, java.util.Date, Time and
			// Timestamp properties alike.
			jsonConfig.registerJsonValueProcessor(Date.class, new DateJsonValueProcessor());
			jsonConfig.registerJsonValueProcessor(java.util.Date.class, new DateJsonValueProcessor());
			jsonConfig.registerJsonValueProcessor(Time.class, new DateJsonValueProcessor());
			jsonConfig.registerJsonValueProcessor(Timestamp.class, new DateJsonValueProcessor());
			
			// Bean properties of the VO types are handed to these processors instead of json-lib's
			// generic bean handling.
			jsonConfig.registerJsonValueProcessor(MulripleVO.class, new MulripleVOJsonValueProcessor());
			jsonConfig.registerJsonValueProcessor(RecordSetVO.class, new RecordSetVOJsonValueProcessor());
			jsonConfig.registerJsonValueProcessor(RecordVO.class, new RecordVOJsonValueProcessor());
			jsonConfig.registerJsonValueProcessor(PersistenceRecordSetVO.class, new PersistenceRecordSetVOJsonValueProcessor());
			
			// Set last, so if any registration above throws, the flag stays false and the next
			// call runs the whole block again.
			inited = true;
		}
	}
	
	/**
	 * The morpher goes into json-lib's static registry and so affects every later conversion in
	 * the JVM. init runs first so that the built-in morphers are already registered when this one
	 * is added.
	 */
	public static void registerObjectProcessor(Morpher morpher){
		init();
		JSONUtils.getMorpherRegistry().registerMorpher(morpher);
	}
	
	/**
	 * init runs first because jsonConfig stays null until then.
	 */
	public static void registerJsonProcessor(Class<?> clazz,JsonValueProcessor processor){
		init();
		jsonConfig.registerJsonValueProcessor(clazz, processor);
	}
	
	/**
	 * Null until init runs; reach it through getJsonConfig.
	 */
	static JsonConfig jsonConfig = null;
	
	public static JsonConfig getJsonConfig(){
		init();
		return jsonConfig;
	}
	
	/**
	 * clazz must be an array class whose component type is not primitive, because the new array is
	 * cast to Object[]. Nested arrays pass index through unchanged, while nested lists receive
	 * index+1.
	 */
	public static Object[] arrJsonToArr(Class<?> clazz, String json,Annotation[] annotations,int index) throws ParseException, XmlException, ModelException{
		
		JSONArray arr = JSONArray.fromObject(json);
		
		Object[] rtn = (Object[]) Array.newInstance(clazz.getComponentType(), arr.size());

		for(int j = 0 ; j < arr.size() ; j ++){

			// json-lib represents a JSON null as JSONNull, so both checks map it to a null entry.
			if(arr.get(j) == null || arr.get(j) instanceof JSONNull)
				rtn[j] = null; 
			else{
				Class<?> elementClass = clazz.getComponentType();

				if(elementClass.isArray()){

					// toString turns the element back into JSON text for the recursive parse. A
					// JSON string element comes back without its quotes, so leaf values reach
					// jsonToObject as raw text; for example, 1.5 arrives as "1.5".
					rtn[j] = arrJsonToArr(elementClass,arr.get(j).toString(), annotations, index);
				}else{
					
					if(List.class.isAssignableFrom(elementClass)){
						
						rtn[j] = arrJsonToList(elementClass ,arr.get(j).toString(), annotations, index+1);
					}else{

						// A component type that jsonToObject does not handle leaves null in that
						// slot.
						rtn[j] = jsonToObject(elementClass,arr.get(j).toString(),annotations);
					}
				}
			}
		}

		return rtn;
	}
	
	/**
	 * Item types come from GenericType.type()[index], so the annotation must have an entry at that
	 * position. For example, with type() = {List.class, Integer.class} and index 0, each outer
	 * item is a List, and the recursive call at index 1 makes every inner item an Integer.
	 */
	@SuppressWarnings("rawtypes")
	public static List<Object> arrJsonToList(Class<?> clazz, String json,Annotation[] annotations,int index) throws ParseException, XmlException, ModelException{
		
		JSONArray arr = JSONArray.fromObject(json);

		List<Object> rtn = new ArrayList<Object>();
		
		for(int j = 0 ; j < arr.size() ; j ++){
			
			if(arr.get(j) == null || arr.get(j) instanceof JSONNull)
				rtn.add(null);
			else{

				GenericType annotation = (GenericType)getAnnotation(annotations,GenericType.class);

				Class itemClass = null;
				
				// Without a GenericType annotation, every non-null item is kept as its raw String
				// text.
				if(annotation == null)
					itemClass = String.class;
				else
					itemClass = annotation.type()[index];

				if(itemClass.isArray()){

					// A nested array keeps the same index, unlike a nested list.
					rtn.add(arrJsonToArr(itemClass ,arr.get(j).toString(), annotations, index));
				}else{

					if(List.class.isAssignableFrom(itemClass)){
						
						rtn.add(arrJsonToList(itemClass ,arr.get(j).toString(), annotations, index+1));
					}else{

						rtn.add(jsonToObject(itemClass ,arr.get(j).toString(), annotations));
					}
				}
			}
		}

		return rtn;
	}
	
	@SuppressWarnings("deprecation")
	public static Object jsonToObject(Class<?> clazz, String object,Annotation[] annotations) throws ParseException, XmlException, ModelException{
		
		// Null input returns null even when clazz is primitive.
		if(object == null)
			return null;

		if(clazz.equals(String.class)){
			return object;
		}
		else if(clazz.equals(BigInteger.class)){
			
			try{
				return new BigInteger(object);
			}catch(Exception e){
				return new BigInteger(object.replaceAll(",", ""));
			}
			
		}
		else if(clazz.equals(BigDecimal.class)){
			
			try{
				return new BigDecimal(object);
			}catch(Exception e){
				return new BigDecimal(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(Integer.class)){

			try{
				return new Integer(object);
			}catch(Exception e){
				return new Integer(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(int.class)){

			try{
				return Integer.parseInt(object);
			}catch(Exception e){
				return Integer.parseInt(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(Long.class)){

			try{
				return new Long(object);
			}catch(Exception e){
				return new Long(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(long.class)){

			try{
				return Long.parseLong(object);
			}catch(Exception e){
				return Long.parseLong(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(Double.class)){

			try{
				return new Double(object);
			}catch(Exception e){
				return new Double(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(double.class)){
			
			try{
				return Double.parseDouble(object);
			}catch(Exception e){
				return Double.parseDouble(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(Float.class)){
			
			try{
				return new Float(object);
			}catch(Exception e){
				return new Float(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(float.class)){
			
			try{
				return Float.parseFloat(object);
			}catch(Exception e){
				return Float.parseFloat(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(Date.class)){
			
			try{
				// The date-time pattern is tried first, then the date-only pattern, and the second
				// ParseException propagates. SimpleDateFormat.parse(String) can stop before the
				// end of the text, so characters after a match are ignored.
				SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATETIME);
				return new Date(sdf.parse(object).getTime());
			}catch(ParseException e){
				SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATE);
				return new Date(sdf.parse(object).getTime());
			}
		}
		else if(clazz.equals(Timestamp.class)){
			
			try{
				// Patterns run from most to least precise: milliseconds, then date-time, then date
				// only.
				SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATETIMEMSEL);
				return new Timestamp(sdf.parse(object).getTime());
			}catch(ParseException e){
				
				try{
					SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATETIME);
					return new Timestamp(sdf.parse(object).getTime());
				}catch(ParseException e1){
					SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATE);
					return new Timestamp(sdf.parse(object).getTime());
				}
			}
		}
		else if(clazz.equals(Time.class)){
			
			// Time accepts only the time pattern, with no fallback.
			SimpleDateFormat sdf = new SimpleDateFormat(International.INP_TIME);

			return new Time(sdf.parse(object).getTime());

		}
		else if(clazz.equals(java.util.Date.class)){
			
			try{
				SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATETIME);
				return sdf.parse(object);
			}catch(ParseException e){
				SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATE);
				return sdf.parse(object);
			}
		}
		else if(clazz.equals(Byte.class)){
			
			// Byte and byte have no comma-stripping retry.
			return new Byte(object);
		}
		else if(clazz.equals(byte.class)){
			
			return Byte.parseByte(object);
		}
		else if(clazz.equals(Short.class)){
			
			try{
				return new Short(object);
			}catch(Exception e){
				return new Short(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(short.class)){
			
			try{
				return Short.parseShort(object);
			}catch(Exception e){
				return Short.parseShort(object.replaceAll(",", ""));
			}
		}
		else if(clazz.equals(Boolean.class)){
			
			// Any text other than a case-insensitive "true" becomes false.
			return new Boolean(object);
		}
		else if(clazz.equals(boolean.class)){
			
			return Boolean.parseBoolean(object);
		}
		else if(clazz.equals(Character.class)){
			
			// Only the first character is kept, and an empty string throws
			// StringIndexOutOfBoundsException.
			return new Character(object.charAt(0));
		}
		else if(clazz.equals(char.class)){
			
			return object.charAt(0);
		}
		else if(clazz.equals(StringBuilder.class)){
			
			return new StringBuilder(object);
		}
		else if(clazz.equals(StringBuffer.class)){
			
			return new StringBuffer(object);
		}
		else if(clazz.isAssignableFrom(MulripleVO.class)){
			
			// With a MulripleVOType annotation, VOFactory supplies the MulripleVO that the JSON is
			// read into and that is returned. Without one, a new MulripleVO is built from the JSON
			// alone.
			Annotation annotation = getAnnotation(annotations,MulripleVOType.class);
			
			if(annotation != null)
				return MulripleVOJsonConvert.jsonToMulripleVO(object,VOFactory.getVO((MulripleVOType)annotation));
			else
				return MulripleVOJsonConvert.toMulripleVO(object);
		}
		else if(clazz.isAssignableFrom(RecordVO.class)){
			
			Annotation annotation = getAnnotation(annotations,RecordVOType.class);
			
			if(annotation != null)
				return RecordVOJsonConvert.jsonToRecordVO(object,VOFactory.getVO((RecordVOType)annotation));
			else
				return RecordVOJsonConvert.toRecordVO(object);
		}
		else if(clazz.isAssignableFrom(RecordSetVO.class)){
			
			Annotation annotation = getAnnotation(annotations,RecordSetVOType.class);
			
			if(annotation != null)
				return RecordSetVOJsonConvert.jsonToRecordSetVO(object,VOFactory.getVO((RecordSetVOType)annotation,MRecordSetVOType.VOType.RECORDSETVO));
			else
				return RecordSetVOJsonConvert.jsonToRecordSetVO(object);
		}
		else if(clazz.isAssignableFrom(PersistenceRecordSetVO.class)){
			
			// PersistenceRecordSetVO reads the same RecordSetVOType annotation but asks VOFactory
			// for the PERSISTENCERECORDSETVO kind.
			Annotation annotation = getAnnotation(annotations,RecordSetVOType.class);
			
			if(annotation != null)
				return RecordSetVOJsonConvert.jsonToRecordSetVO(object,VOFactory.getVO((RecordSetVOType)annotation,MRecordSetVOType.VOType.PERSISTENCERECORDSETVO));
			else
				return RecordSetVOJsonConvert.jsonToRecordSetVO(object);
		}
		
		return null;
	}
	
	/**
	 * Returns the first annotation whose type equals clazz exactly. Returns null when the array is
	 * null or nothing matches.
	 */
	protected static Annotation getAnnotation(Annotation[] annotations, Class<?> clazz){
		
		if(annotations != null){

			for(Annotation annotation : annotations){
				
				if(annotation.annotationType().equals(clazz)){
					
					return annotation;
				}
			}
			
			return null;
		}else{
			return null;
		}
	}
}
