/*
 * Lets json-lib write a PersistenceRecordSetVO field or list element through
 * RecordSetVOJsonConvert. The text is parsed back into a JSONObject so it nests as an object
 * rather than a quoted string.
 */
package open.unreal.web.convert.jsonprocessor;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import open.model.PersistenceRecordSetVO;
import open.unreal.web.convert.RecordSetVOJsonConvert;

/**
 * Writes a PersistenceRecordSetVO inside a bean or list as the JSON of RecordSetVOJsonConvert.
 */
public class PersistenceRecordSetVOJsonValueProcessor implements JsonValueProcessor{

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return value == null ? null : JSONObject.fromObject(RecordSetVOJsonConvert.toJsonString((PersistenceRecordSetVO) value));
	}
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		// Fields and array elements give the same output, and a null stays null.
		return processArrayValue(value, jsonConfig);
	}

}
