/*
 * Wraps Convert for the servlet and frames each result with its type. toString gives "type,data"
 * text and toXml gives a result element with type and CDATA data. Both report a Throwable with the
 * type "error", and both turn any failure during conversion into an error reply instead of
 * throwing.
 */
package open.unreal.service.server;

import java.io.IOException;
import java.text.ParseException;

import open.model.ModelException;
import open.xml.XmlException;

/**
 * 
 *  UNREAL 序列化转换
 */
public class ServerConvert {
	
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
		// Delegates unchanged, so OpenService, Execute and the Spring path all share one decoding
		// routine.
		return Convert.stringToObject(clazz, object);
	}
	
	/**
	 * 
	 * 返回结果
	 * @param value value
	 * @return 返回结果
	 */
	public static String toString(Object value) {
		try {
			StringBuffer rtn = new StringBuffer();
			// A null result is sent as "null,null", since appending a null StringBuffer writes
			// "null".
			if (value == null) {
				rtn.append("null").append(",");
			} else if (value instanceof Throwable) {
				// Exceptions are tagged with the key "error" instead of their class name, so
				// callers can tell failures from values.
				rtn.append(Convert.ExceptionKey).append(",");
			} else {
				rtn.append(value.getClass().getName()).append(",");
			}
			// For example Integer 5 gives "java.lang.Integer,5".
			rtn.append(Convert.toStringBuffer(value));
			return rtn.toString();
		} catch (Throwable e) {
			// A failure while converting is reported in the same "error,message" form.
			return new StringBuilder(Convert.ExceptionKey).append(",").append(e.getMessage()).toString();
		}
	}
	
	/**
	 * 
	 * 返回XML结果
	 * @param value  value
	 * @param charsetName  编码
	 * @return 返回XML结果
	 */
	public static String toXml(Object value, String charsetName) {
		try {
			StringBuffer rtn = new StringBuffer(new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(charsetName).append("\"?><result>").toString());
			if (value == null) {
				rtn.append("<type>").append("null").append("</type>");
			} else if (value instanceof Throwable) {
				rtn.append("<type>").append(Convert.ExceptionKey).append("</type>");
			} else {
				rtn.append("<type>").append(value.getClass().getName()).append("</type>");
			}
			
			StringBuffer sb = Convert.toStringBuffer(value);
			// A null value has a null buffer, so an empty data element is written instead.
			if (value == null) {
				rtn.append("<data></data>");
			} else {
				// Splits any "]]>" across two CDATA sections, e.g. "a]]>b" becomes
				// "a]]]]><![CDATA[>b", which a parser joins back to "a]]>b".
				rtn.append("<data><![CDATA[").append(sb.toString().replace("]]>", "]]]]><![CDATA[>")).append("]]></data>");
			}
			rtn.append("</result>");
			return rtn.toString();
		} catch (Throwable e) {
			// The error reply holds only the class name and message, without the CDATA splitting
			// applied above.
			StringBuffer rtn = new StringBuffer(new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(charsetName).append("\"?><result>").toString());
			rtn.append("<type>").append(Convert.ExceptionKey).append("</type>");
			rtn.append("<data><![CDATA[").append(e.getClass().getName()).append(e.getMessage() != null ? "," + e.getMessage() : "").append("]]></data>");
			rtn.append("</result>");
			return rtn.toString();
		}
	}
}
