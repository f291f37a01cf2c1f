/*
 * Resolves a class name to a Class object. A fixed set of JDK value types, the model record types,
 * Serializable and a null marker are answered directly by name comparison. Any other name is
 * loaded through Class.forName on first use and kept in a shared map for later calls.
 */
package open.unreal.utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import open.model.MulripleVO;
import open.model.RecordSetVO;
import open.model.RecordVO;

import org.apache.commons.lang.ObjectUtils;

/**
 * 类工具
 */
public class ClassUtil {
	/**
	 * 空键
	 */
	public static final String NullKey = "null";

	/**
	 * Cache of classes loaded by name. It only grows, and because the method is synchronized, the
	 * check and the put for one name cannot interleave between threads.
	 */
	private static Map<String, Class<?>> classes = new Hashtable<String, Class<?>>();
	
	/**
	 * 加载并初始化类
	 * 
	 * @param clazz 类名
	 * @return 初始化后的类
	 * @throws ClassNotFoundException 类没找到异常
	 */
	public static synchronized Class<?> getClass(String clazz) throws ClassNotFoundException {
		// Both the literal string null and the commons-lang Null class name map to
		// ObjectUtils.Null; a null argument throws NullPointerException here.
		if (clazz.equals(NullKey))
			return  ObjectUtils.Null.class;
		if (clazz.equals(ObjectUtils.Null.class.getName()))
			return ObjectUtils.Null.class;
		
		if (clazz.equals(String.class.getName()))
			return String.class;
		
		if (clazz.equals(BigInteger.class.getName()))
			return BigInteger.class;
		if (clazz.equals(BigDecimal.class.getName()))
			return BigDecimal.class;
		
		if (clazz.equals(Integer.class.getName()))
			return Integer.class;
		if (clazz.equals(Long.class.getName()))
			return Long.class;
		if (clazz.equals(Double.class.getName()))
			return Double.class;
		if (clazz.equals(Float.class.getName()))
			return Float.class;
		
		if (clazz.equals(Date.class.getName()))
			return Date.class;
		if (clazz.equals(java.sql.Date.class.getName()))
			return java.sql.Date.class;
		if (clazz.equals(Timestamp.class.getName()))
			return Timestamp.class;
		if (clazz.equals(Time.class.getName()))
			return Time.class;
		
		if (clazz.equals(Byte.class.getName()))
			return Byte.class;
		if (clazz.equals(Short.class.getName()))
			return Short.class;
		
		if (clazz.equals(Boolean.class.getName()))
			return Boolean.class;
		if (clazz.equals(Character.class.getName()))
			return Character.class;
		
		if (clazz.equals(RecordVO.class.getName()))
			return RecordVO.class;
		
		if (clazz.equals(RecordSetVO.class.getName()))
			return RecordSetVO.class;

		if (clazz.equals(MulripleVO.class.getName()))
			return MulripleVO.class;
		
		if (clazz.equals(Serializable.class.getName()))
			return Serializable.class;
		
		// Class.forName also initializes the class. If it throws ClassNotFoundException nothing is
		// stored, so the next call for that name tries again.
		if (!classes.containsKey(clazz))
			classes.put(clazz, Class.forName(clazz));
		return classes.get(clazz);
	}

}
