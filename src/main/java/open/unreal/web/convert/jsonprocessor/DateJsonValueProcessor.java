/*
 * A json-lib value processor that passes every array element and object property value through
 * DataFormat.format, for whichever types it is registered for in a JsonConfig.
 */
package open.unreal.web.convert.jsonprocessor;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import open.tools.convert.DataFormat;

public class DateJsonValueProcessor implements JsonValueProcessor{

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return DataFormat.format(value);
	}
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return DataFormat.format(value);
	}

}
