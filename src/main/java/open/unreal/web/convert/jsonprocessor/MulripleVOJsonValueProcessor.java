/*
 * Lets json-lib write a MulripleVO field or list element by parsing the text from
 * MulripleVOJsonConvert back into a JSONObject, so it nests as an object, not a string.
 */
package open.unreal.web.convert.jsonprocessor;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import open.model.MulripleVO;
import open.unreal.web.convert.MulripleVOJsonConvert;

/**
 * Writes a MulripleVO inside a bean or list as the JSON of MulripleVOJsonConvert.
 */
public class MulripleVOJsonValueProcessor implements JsonValueProcessor{

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return value == null ? null : JSONObject.fromObject(MulripleVOJsonConvert.toJsonString((MulripleVO) value));
	}
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		// Fields and array elements share one path, and a null stays null.
		return processArrayValue(value, jsonConfig);
	}

}
