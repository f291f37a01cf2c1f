/*
 * Converts a record set to JSON-style text and back again. The text holds a type tag, the set's
 * name, a "field" array of name/type pairs and a "value" array with one object per row, and the
 * readers expect those same keys. The one-argument readers build a new RecordSetVO or
 * PersistenceRecordSetVO, chosen by the type tag, and take its fields from the "field" array. The
 * two-argument readers fill a record set whose fields are already defined. String overloads parse
 * the text with JSONObject.fromObject and hand the result to the JSONObject overloads.
 */
package open.unreal.web.convert;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import open.model.Field;
import open.model.IRecordSetVO;
import open.model.ModelException;
import open.model.PersistenceRecordSetVO;
import open.model.RecordSetVO;
import open.model.RowVO;

public class RecordSetVOJsonConvert {

	/**
	 * 将IRecordSetVO 封装为JSON字符串.
	 */
	public static StringBuffer toJsonStringBuffer(IRecordSetVO rsvo) {
		if (rsvo != null) {
			// Field descriptors are built first without brackets, and "[" and "]" are added when
			// the final object is put together. For example, fields a and b give
			// {name:"a",type:"X"},{name:"b",type:"Y"}, where X and Y are the DataType constant
			// names.
			StringBuffer field = new StringBuffer();
			for (int i = 0; i < rsvo.getFieldsSize(); i++) {
				Field f = rsvo.getField(i);
				if (i > 0)
					field.append(",");
				// The name goes through JSONUtils.valueToString, so it is quoted and escaped. The
				// type is written as the enum constant name, which Field.DataType.getDataType
				// reads back.
				field.append("{name:").append(JSONUtils.valueToString(f.getName())).append(",type:\"").append(f.getType().name())
						.append("\"}");
			}
			StringBuffer value = new StringBuffer("[");
			// Each row becomes an object keyed by field name, and a set with no rows gives "[]".
			for (int i = 0; i < rsvo.size(); i++) {
				RowVO rvo = rsvo.getRowVO(i);
				if (i > 0)
					value.append(",");
				value.append("{");
				// Names and values are both read by position j from the row, so getField(j) and
				// getValue(j) must describe the same column.
				for (int j = 0; j < rvo.size(); j++) {
					Field f = rvo.getField(j);
					if (j > 0)
						value.append(",");
					// valueToString writes a null value as JSON null, and the readers turn the
					// resulting JSONNull back into Java null.
					value.append(JSONUtils.valueToString(f.getName())).append(":")
							.append(JSONUtils.valueToString(rvo.getValue(j)));
				}

				value.append("}");
			}
			value.append("]");
			// Any implementation that is not a RecordSetVO is tagged PersistenceRecordSetVO, so it
			// is read back as that class.
			if (rsvo instanceof RecordSetVO) {
				return new StringBuffer("{type:\"RecordSetVO\",name:").append(JSONUtils.valueToString(rsvo.getName()))
						.append(",field:[").append(field).append("],value:").append(value).append("}");
			} else {
				return new StringBuffer("{type:\"PersistenceRecordSetVO\",name:")
						.append(JSONUtils.valueToString(rsvo.getName())).append(",field:[").append(field).append("],value:")
						.append(value).append("}");
			}
		} else {
			// Null input gives null, not an empty object.
			return null;
		}
	}

	/**
	 * 将IRecordSetVO 封装为JSON字符串.
	 */
	public static String toJsonString(IRecordSetVO rsvo) {
		StringBuffer sb = toJsonStringBuffer(rsvo);
		if (sb != null) {
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * JSON 数据还原为IRecordSetVO
	 * 
	 * @return IRecordSetVO
	 * @throws ModelException
	 */
	@SuppressWarnings("unchecked")
	public static IRecordSetVO jsonToRecordSetVO(String json) throws ModelException {
		// Null, empty or whitespace-only text gives null rather than a parse attempt.
		if(json != null && !json.trim().equals("")){
			JSONObject jo = JSONObject.fromObject(json);
			return jsonToRecordSetVO(jo);
		}else{
			return null;
		}
	}

	/**
	 * JSON 数据还原为IRecordSetVO
	 * 
	 * @return IRecordSetVO
	 * @throws ModelException
	 */
	@SuppressWarnings("unchecked")
	public static IRecordSetVO jsonToRecordSetVO(JSONObject jo) throws ModelException {
		if(jo != null){		
			JSONArray fs = jo.getJSONArray("field");
			JSONArray value = jo.getJSONArray("value");
			IRecordSetVO rsvo = null;
			// The tag picks the concrete class, and an unrecognized tag raises ClassCastException.
			if ("RecordSetVO".equals(jo.get("type"))) {
				rsvo = new RecordSetVO();
			} else if ("PersistenceRecordSetVO".equals(jo.get("type"))) {
				rsvo = new PersistenceRecordSetVO();
			} else {
				throw new ClassCastException(new StringBuilder(jo.getString("type")).append(" to ").append(RecordSetVO.class.getName()).toString());
			}
			rsvo.setName(jo.getString("name"));
			// Fields must be added before any row is created, because each RowVO is built from
			// rsvo and takes its structure from it.
			for (int i = 0; i < fs.size(); i++) {
				JSONObject f = fs.getJSONObject(i);
				Field field = new Field(f.getString("name"), Field.DataType.getDataType(f.getString("type")));
				rsvo.addField(field);
			}
			for (int i = 0; i < value.size(); i++) {
				JSONObject v = value.getJSONObject(i);
				RowVO rvo = new RowVO(rsvo);
				// Values are looked up by rsvo's declared field names, so extra keys in a row
				// object are ignored. A JSONNull value, or a missing key for which get returns
				// null, is stored as null.
				for (int j = 0; j < rsvo.getFieldsSize(); j++) {
					String key = rsvo.getField(j).getName();
					if (v.get(key) instanceof JSONNull) {
						rvo.setValue(key, null);
					} else {
						rvo.setValue(key, v.get(key));
					}
				}
				rsvo.add(rvo);
			}
			return rsvo;
		}else{
			return null;
		}
	}

	/**
	 * JSON 数据功能还原为已有结构的IRecordSetVO
	 * 
	 * @return IRecordSetVO
	 * @throws ModelException
	 */
	@SuppressWarnings("unchecked")
	public static IRecordSetVO jsonToRecordSetVO(String json, IRecordSetVO rsvo) throws ModelException {
		// Blank text gives null, and the given rsvo is left untouched.
		if(json != null && !json.trim().equals("")){
			JSONObject jo = JSONObject.fromObject(json);
			return jsonToRecordSetVO(jo, rsvo);
		}else{
			return null;	
		}
	}

	/**
	 * JSON 数据功能还原为已有结构的IRecordSetVO
	 * 
	 * @return IRecordSetVO
	 * @throws ModelException
	 */
	@SuppressWarnings("unchecked")
	public static IRecordSetVO jsonToRecordSetVO(JSONObject jo, IRecordSetVO rsvo) throws ModelException {
		if(jo != null){
			// The tag is compared with the target's simple class name, so the JSON must carry
			// exactly that name.
			if (!rsvo.getClass().getSimpleName().equals(jo.get("type"))) {
				throw new ClassCastException(new StringBuilder(jo.getString("type")).append(" to ").append(rsvo.getClass().getName()).toString());
			}
			// Unlike the one-argument reader, no fields are added here; the "field" array only
			// supplies the names to look up.
			JSONArray fs = jo.getJSONArray("field");
			JSONArray value = jo.getJSONArray("value");
			// The name is overwritten, and rows are appended after any rows rsvo already holds.
			rsvo.setName(jo.getString("name"));
			for (int i = 0; i < value.size(); i++) {
				JSONObject v = value.getJSONObject(i);
				RowVO rvo = new RowVO(rsvo);
				for (int j = 0; j < fs.size(); j++) {
					JSONObject f = fs.getJSONObject(j);
					String key = f.getString("name");
					// Only names that the target structure declares are set. JSON fields unknown
					// to rsvo are skipped, and declared fields missing from the "field" array are
					// never set here.
					if (rvo.getField(key) != null) {
						if (v.get(key) instanceof JSONNull) {
							rvo.setValue(key, null);
						} else {
							rvo.setValue(key, v.get(key));
						}
					}
				}
				rsvo.add(rvo);
			}
			return rsvo;
		}else{
			return null;	
		}
	}
	
}
