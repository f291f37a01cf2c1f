package open.unreal.web.convert.jsonprocessor;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import open.model.RecordVO;
import open.unreal.web.convert.RecordVOJsonConvert;

/**
 * Writes a RecordVO inside a bean or list as the JSON of RecordVOJsonConvert.
 */
public class RecordVOJsonValueProcessor implements JsonValueProcessor{

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return value == null ? null : JSONObject.fromObject(RecordVOJsonConvert.toJsonString((RecordVO) value));
	}
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return processArrayValue(value, jsonConfig);
	}

}
