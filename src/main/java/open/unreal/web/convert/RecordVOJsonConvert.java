/*
 * Converts a single record to text of the form {type:"RecordVO",field:[...],value:{...}} and back
 * again. Writing walks the record's fields once and builds the field descriptors and the
 * name-to-value object side by side. Reading either builds a new RecordVO whose field types come
 * from the text, or adds values into a given RecordVO using that record's own field types. String
 * overloads parse the text and hand it to the JSONObject overloads.
 */
package open.unreal.web.convert;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import open.model.Field;
import open.model.ModelException;
import open.model.RecordVO;

public class RecordVOJsonConvert {

	/**
	 * 将RecordVO 封装为JSON字符串.
	 */
	@SuppressWarnings("deprecation")
	public static StringBuffer toJsonStringBuffer(RecordVO rvo) {
		if (rvo != null) {
			StringBuffer value = new StringBuffer();
			StringBuffer field = new StringBuffer();
			// Both buffers share one loop and one comma rule, so descriptor i and value i line up.
			// An empty record gives field:[] and value:{}.
			for (int i = 0; i < rvo.size(); i++) {
				Field f = rvo.getField(i);
				if (i > 0) {
					value.append(",");
					field.append(",");
				}
				value.append(JSONUtils.valueToString(f.getName())).append(":")
						.append(JSONUtils.valueToString(rvo.getValue(i)));
				field.append("{name:").append(JSONUtils.valueToString(f.getName())).append(",type:\"").append(f.getType()
						.name()).append("\"}");
			}
			return new StringBuffer("{type:\"RecordVO\",field:[").append(field).append("],value:{").append(value).append(
					"}}");
		} else {
			return null;
		}
	}

	/**
	 * 将RecordVO 封装为JSON字符串.
	 */
	public static String toJsonString(RecordVO rvo) {
		StringBuffer sb = toJsonStringBuffer(rvo);
		if (sb != null) {
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * JSON 数据还原为RecordVO
	 * 
	 * @return RecordVO
	 * @throws ModelException
	 */
	public static RecordVO toRecordVO(String json) throws ModelException {
		// Only null is checked here; blank text is turned into null by jsonToRecordVO(String).
		if (json == null) {
			return null;
		} else {
			return jsonToRecordVO(json);
		}
	}

	/**
	 * JSON 数据还原为RecordVO
	 */
	public static RecordVO jsonToRecordVO(String json) {
		if(json != null && !json.trim().equals("")){	
			JSONObject jo = JSONObject.fromObject(json);
			return jsonToRecordVO(jo);
		}else{
			return null;
		}
	}

	/**
	 * JSON 数据功能还原为已有结构的RecordVO
	 * 
	 * @return RecordVO
	 */
	public static RecordVO jsonToRecordVO(String json, RecordVO rvo) {
		if(json != null && !json.trim().equals("")){
			JSONObject jo = JSONObject.fromObject(json);
			return jsonToRecordVO(jo, rvo);
		}else{
			return null;
		}
	}

	/**
	 * JSON 数据功能还原为已有结构的RecordVO
	 * 
	 * @return RecordVO
	 */
	@SuppressWarnings("unchecked")
	public static RecordVO jsonToRecordVO(JSONObject jo, RecordVO rvo) {
		if(jo != null){
			// Only the tag "RecordVO" is accepted; any other tag raises ClassCastException.
			if (!"RecordVO".equals(jo.get("type"))) {
				throw new ClassCastException(new StringBuilder(jo.getString("type")).append(" to ").append(RecordVO.class.getName()).toString());
			}
			JSONArray field = jo.getJSONArray("field");
			JSONObject value = jo.getJSONObject("value");
			for (int i = 0; i < field.size(); i++) {
				JSONObject f = field.getJSONObject(i);
				String key = f.getString("name");
				// Names the target record does not declare are skipped. The stored type comes from
				// the target's own field, not from the "type" in the text.
				if (rvo.getField(key) != null) {
					if (value.get(key) instanceof JSONNull) {
						rvo.add(key, null, rvo.getField(key).getType());
					} else {
						rvo.add(key, value.get(key), rvo.getField(key).getType());
					}
				}
			}
			return rvo;
		}else{
			return null;
		}
	}
	
	/**
	 * JSON 数据还原为RecordVO
	 * 
	 * @return RecordVO
	 */
	@SuppressWarnings("unchecked")
	public static RecordVO jsonToRecordVO(JSONObject jo) {
		if(jo != null){
			if (!"RecordVO".equals(jo.get("type"))) {
				// The message is built by string concatenation, so a missing tag appears as "null"
				// in it.
				throw new ClassCastException(jo.get("type") + " to " +RecordVO.class.getName());
			}
			JSONArray field = jo.getJSONArray("field");
			JSONObject value = jo.getJSONObject("value");
			RecordVO rvo = new RecordVO();
			for (int i = 0; i < field.size(); i++) {
				JSONObject f = field.getJSONObject(i);
				String key = f.getString("name");
				// The type comes from the descriptor in the text. A value that is JSONNull, or
				// absent from the "value" object, is stored as null.
				if (value.get(key) instanceof JSONNull) {
					rvo.add(key, null, Field.DataType.getDataType(f.getString("type")));
				} else {
					rvo.add(key, value.get(key), Field.DataType.getDataType(f.getString("type")));
				}
			}
			return rvo;
		}else{
			return null;
		}
	}
	
}
