/*
 * Lets json-lib write a RecordSetVO field or list element through RecordSetVOJsonConvert. The text
 * is parsed back into a JSONObject so it nests as an object rather than a quoted string.
 */
package open.unreal.web.convert.jsonprocessor;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import open.model.RecordSetVO;
import open.unreal.web.convert.RecordSetVOJsonConvert;

/**
 * Writes a RecordSetVO inside a bean or list as the JSON of RecordSetVOJsonConvert.
 */
public class RecordSetVOJsonValueProcessor implements JsonValueProcessor{

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return value == null ? null : JSONObject.fromObject(RecordSetVOJsonConvert.toJsonString((RecordSetVO) value));
	}
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		// Fields and array elements give the same output, and a null stays null.
		return processArrayValue(value, jsonConfig);
	}

}
