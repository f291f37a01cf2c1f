package open.unreal.service.server;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import open.intern.International;
import open.model.ModelException;
import open.model.MulripleVO;
import open.model.RecordSetVO;
import open.model.RecordVO;
import open.tools.convert.SerializableObject;
import open.unreal.utils.ClassUtil;
import open.xml.XmlException;
import open.xml.XmlReader;
import open.xml.XmlWriter;

import org.apache.commons.lang.ObjectUtils;

/**
 * 
 *  UNREAL 服务器端数据转换
 */
public class Convert {
	
	/** ExceptionKey */
	public static final String ExceptionKey = "error";
	
	/**
	 * 
	 * 类型字请串转换成对象
	 * @param clazz   clazz
	 * @param object object
	 * @return  类型字请串转换成对象
	 * @throws ParseException ParseException
	 * @throws XmlException XmlException
	 * @throws ModelException ModelException
	 * @throws ClassNotFoundException ClassNotFoundException
	 * @throws IOException IOException
	 */
	public static Object stringToObject(String clazz, String object) throws ParseException, XmlException, ModelException, ClassNotFoundException, IOException {
		
		// OpenService sends this key as the type of any argument whose type parameter is absent.
		if (ClassUtil.NullKey.equals(clazz)) {
			return null;
		} else if (clazz.equals(ObjectUtils.Null.class.getName())) {
			return null;
		} else if (clazz.equals(String.class.getName())) {
			// A String-typed argument with no value becomes the empty string rather than null.
			if (object == null) {
				return "";
			}
			return object;
		} else if (clazz.equals(BigInteger.class.getName())) {
			return new BigInteger(object);
		} else if (clazz.equals(BigDecimal.class.getName())) {
			return new BigDecimal(object);
		} else if (clazz.equals(Integer.class.getName())) {
			return new Integer(object);
		} else if (clazz.equals(int.class.getName())) {
			return Integer.parseInt(object);
		} else if (clazz.equals(Long.class.getName())) {
			return new Long(object);
		} else if (clazz.equals(long.class.getName())) {
			return Long.parseLong(object);
		} else if (clazz.equals(Double.class.getName())) {
			return new Double(object);
		} else if (clazz.equals(double.class.getName())) {
			return Double.parseDouble(object);
		} else if (clazz.equals(Float.class.getName())) {
			return new Float(object);
		} else if (clazz.equals(float.class.getName())) {
			return Float.parseFloat(object);
		} else if (clazz.equals(Date.class.getName())) {
			// Parsing uses the International input patterns, while toStringBuffer formats with the
			// OUT_ patterns. A value only round-trips if the two patterns agree.
			SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATETIME);
			return new Date(sdf.parse(object).getTime());
		} else if (clazz.equals(Timestamp.class.getName())) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATETIMEMSEL);
			return new Timestamp(sdf.parse(object).getTime());
		} else if (clazz.equals(Time.class.getName())) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.INP_TIME);
			return new Time(sdf.parse(object).getTime());
		} else if (clazz.equals(java.util.Date.class.getName())) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.INP_DATETIME);
			return sdf.parse(object);
		} else if (clazz.equals(Byte.class.getName())) {
			return new Byte(object);
		} else if (clazz.equals(byte.class.getName())) {
			return Byte.parseByte(object);
		} else if (clazz.equals(Short.class.getName())) {
			return new Short(object);
		} else if (clazz.equals(short.class.getName())) {
			return Short.parseShort(object);
		} else if (clazz.equals(Boolean.class.getName())) {
			return new Boolean(object);
		} else if (clazz.equals(boolean.class.getName())) {
			return Boolean.parseBoolean(object);
		} else if (clazz.equals(Character.class.getName())) {
			// Only the first character is kept; an empty value throws
			// StringIndexOutOfBoundsException.
			return new Character(object.charAt(0));
		} else if (clazz.equals(char.class.getName())) {
			return object.charAt(0);
		} else if (clazz.equals(StringBuilder.class.getName())) {
			return new StringBuilder(object);
		} else if (clazz.equals(StringBuffer.class.getName())) {
			return new StringBuffer(object);
		} else if (clazz.equals(RecordVO.class.getName())) {
			return RecordVO.toInstance(object);
		} else if (clazz.equals(RecordSetVO.class.getName())) {
			return RecordSetVO.toInstance(object);
		} else if (clazz.equals(MulripleVO.class.getName())) {
			return MulripleVO.toInstance(object);
		} else if (Serializable.class.isAssignableFrom(Class.forName(clazz))) {
			// Undoes the encoding made in toStringBuffer: "1,-2,3" becomes the bytes {1, -2, 3},
			// which are then deserialized.
			String[] temp = object.split(",");
			byte[] bytes = new byte[temp.length];
			for (int i = 0; i < temp.length; i++) {
				bytes[i] = Byte.parseByte(temp[i]);
			}
			return SerializableObject.ByteToObject(bytes);
		} else {
			// Any other type is read from its XML form, the inverse of the XmlWriter branch in
			// toStringBuffer.
			return new XmlReader().readString(object, ClassUtil.getClass(clazz));
		}
	}
	
	/**
	 * 
	 * 对象转换成字串缓冲
	 * @param value value
	 * @return 对象转换成字串缓冲
	 * @throws XmlException XmlException
	 * @throws IOException IOException
	 */
	public static StringBuffer toStringBuffer(Object value) throws XmlException, IOException {
		// A null value gives a null buffer, which ServerConvert handles separately.
		if (value == null) {
			return null;
		} else if (value instanceof Throwable) {
			// Produces the class name and message, then one "Caused by" line for each cause. For
			// example "java.lang.IllegalStateException: bad" followed by "\n Caused by:
			// java.io.IOException".
			Throwable e = (Throwable) value;
			StringBuffer sb = new StringBuffer();
			sb.append(e.getClass().getName());
			if (e.getMessage() != null) {
				sb.append(": ").append(e.getMessage());
			}
			for (e = e.getCause(); e != null; e = e.getCause()) {
				sb.append("\n Caused by: ").append(e.getClass().getName());
				if (e.getMessage() != null) {
					sb.append(": ").append(e.getMessage());
				}
			}
			return sb;
		} else if (value instanceof String) {
			return new StringBuffer((String) value);
		} else if (value instanceof BigInteger) {
			return new StringBuffer(value.toString());
		} else if (value instanceof BigDecimal) {
			return new StringBuffer(value.toString());
		} else if (value instanceof Integer) {
			return new StringBuffer(value.toString());
		} else if (value instanceof Long) {
			return new StringBuffer(value.toString());
		} else if (value instanceof Double) {
			return new StringBuffer(value.toString());
		} else if (value instanceof Float) {
			return new StringBuffer(value.toString());
		} else if (value instanceof Boolean) {
			return new StringBuffer(Boolean.toString(((Boolean) value).booleanValue()));
		} else if (value instanceof Date) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.OUT_DATETIME);
			return new StringBuffer(sdf.format(value));
		} else if (value instanceof Timestamp) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.OUT_DATETIMEMSEL);
			return new StringBuffer(sdf.format(value));
		} else if (value instanceof Time) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.OUT_TIME);
			return new StringBuffer(sdf.format(value));
		} else if (value instanceof java.util.Date) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.OUT_DATETIME);
			return new StringBuffer(sdf.format(value));
		} else if (value instanceof Byte) {
			return new StringBuffer(value.toString());
		} else if (value instanceof Short) {
			return new StringBuffer(value.toString());
		} else if (value instanceof Number) {
			return new StringBuffer(value.toString());
		} else if (value instanceof Character) {
			return new StringBuffer().append(value);
		} else if (value instanceof StringBuilder) {
			return new StringBuffer(value.toString());
		} else if (value instanceof StringBuffer) {
			return (StringBuffer) value;
		} else if (value instanceof RecordVO) {
			return new StringBuffer(((RecordVO) value).toXml());
		} else if (value instanceof RecordSetVO) {
			return new StringBuffer(((RecordSetVO) value).toXml());
		} else if (value instanceof MulripleVO) {
			return new StringBuffer(((MulripleVO) value).toXml());
		} else if (value instanceof Serializable) {
			byte[] bs = SerializableObject.ObjectToByte((Serializable) value);
			StringBuffer rtn = new StringBuffer();
			for (byte b : bs) {
				if (rtn.length() == 0) {
					rtn.append(b);
				} else {
					rtn.append(',').append(b);
				}
			}
			return rtn;
			
		} else {
			// Objects that are not Serializable fall back to XML, which stringToObject reads back
			// through XmlReader.
			return new StringBuffer(new XmlWriter().writeString(value));
		}
		
	}
}
