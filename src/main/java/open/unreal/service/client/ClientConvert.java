package open.unreal.service.client;

import java.io.IOException;
import java.text.ParseException;

import open.model.ModelException;
import open.unreal.service.server.Convert;
import open.xml.XmlException;

/**
 * Client 轉換
 *
 */
public class ClientConvert {

	/**
	 * 轉換為字符串
	 * @param obj 物件
	 * @return 字符串
	 * @throws XmlException xml處理時異常
	 * @throws IOException IO異常
	 */
	public static String toString(Object obj) throws XmlException, IOException {
		StringBuffer rtn = Convert.toStringBuffer(obj);
		// A null buffer becomes a null string, not the text "null". OpenClient sends that literal
		// only for null parameters.
		if (rtn != null) {
			return rtn.toString();
		} else {
			return null;
		}

	}

	/**
	 * 字符串轉物件
	 * @param clazz 類型
	 * @param s 文本
	 * @return 物件
	 * @throws ParseException 解析異常
	 * @throws XmlException xml處理時異常
	 * @throws ModelException 模型異常
	 * @throws ClassNotFoundException 類未找到
	 * @throws IOException IO異常
	 */
	public static Object stringToObject(String clazz, String s) throws ParseException, XmlException, ModelException, ClassNotFoundException, IOException {
		// clazz is a class name as text, as returned in the first element of a response.
		return Convert.stringToObject(clazz, s);
	}

}
