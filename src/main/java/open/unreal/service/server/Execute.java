/*
 * Runs a service method chosen by name on a fresh instance of a class named by a string. execute
 * turns each type name into a Class and each string argument into a value through ServerConvert.
 * It then asks getMethod for a public method whose parameters accept those classes and invokes it.
 * getMethod is also used by the Spring path, which supplies its own bean instead of a new
 * instance.
 */
package open.unreal.service.server;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;

import open.model.ModelException;
import open.unreal.service.ServiceException;
import open.unreal.utils.ClassUtil;
import open.xml.XmlException;

import org.apache.commons.lang.ObjectUtils;

/**
 * 
 *  UNREAL 执行服务
 */
public class Execute {
	
	/**
	 * 
	 * 执行服务
	 * @param service  service
	 * @param method method
	 * @param paramTypes paramTypes
	 * @param params  params
	 * @return 执行服务的结果
	 * @throws ServiceException ServiceException
	 * @throws ClassNotFoundException ClassNotFoundException
	 * @throws SecurityException SecurityException
	 * @throws NoSuchMethodException NoSuchMethodException
	 * @throws IllegalArgumentException IllegalArgumentException
	 * @throws IllegalAccessException IllegalAccessException
	 * @throws InvocationTargetException InvocationTargetException
	 * @throws InstantiationException  InstantiationException
	 * @throws ParseException  ParseException
	 * @throws XmlException XmlException
	 * @throws ModelException ModelException
	 * @throws IOException IOException
	 */
	public static Object execute(String service, String method, String[] paramTypes, String[] params) throws ServiceException, ClassNotFoundException, SecurityException,
	NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException, ParseException, XmlException, ModelException, IOException {
		// The class is resolved by name through ClassUtil on each call.
		Class<?> svr = ClassUtil.getClass(service);
		Class[] paramClass = null;
		Object[] paramValue = null;
		if (paramTypes != null) {
			paramClass = new Class[paramTypes.length];
			paramValue = new Object[paramTypes.length];
			// params is read at the same index as paramTypes, so it must be at least as long.
			for (int i = 0; i < paramTypes.length; i++) {
				paramClass[i] = ClassUtil.getClass(paramTypes[i]);
				paramValue[i] = ServerConvert.stringToObject(paramTypes[i], params[i]);
			}
		} else {
			// Empty arrays stand for a call with no arguments, so getMethod and invoke both see
			// length zero.
			paramClass = new Class[0];
			paramValue = new Object[0];
		}
		
		Method m = getMethod(svr, method, paramClass);
		if (m == null) {
			// Thrown when no public method has that name with compatible parameters, for example a
			// wrong argument count.
			throw new ServiceException(new StringBuilder("Not found '").append(service).append("' services '").append(method).append("' method").toString());
		}
		// Creates a new instance on every call, which needs an accessible no-argument constructor.
		// Exceptions thrown by the service arrive wrapped in InvocationTargetException.
		return m.invoke(svr.newInstance(), paramValue);
	}
	
	/**
	 * 获得方法
	 * @param svr svr
	 * @param method method
	 * @param paramClass paramClass
	 * @return 方法
	 * @throws SecurityException SecurityException
	 */
	public static Method getMethod(Class<?> svr, String method, Class<?>[] paramClass) throws SecurityException {
		Method m = null;
		// getMethods lists public methods, inherited ones included, in no fixed order. When
		// several overloads match, the first one found wins.
		Method[] ms = svr.getMethods();
		if (ms != null) {
			for (Method mt : ms) {
				if (mt.getName().equals(method)) {
					Class[] pts = mt.getParameterTypes();
					// Methods with parameters need the same count; a method with none is handled
					// in the else branch.
					if (pts != null && pts.length != 0) {
						if (pts.length == paramClass.length) {
							boolean matches = true;
							for (int i = 0; i < pts.length; i++) {
								if (pts[i].isAssignableFrom(paramClass[i]) || //
										paramClass[i].equals(ObjectUtils.Null.class) || //
										(pts[i].equals(int.class) && paramClass[i].equals(Integer.class)) || //
										(pts[i].equals(long.class) && paramClass[i].equals(Long.class)) || //
										(pts[i].equals(float.class) && paramClass[i].equals(Float.class)) || //
										(pts[i].equals(double.class) && paramClass[i].equals(Double.class)) || //
										(pts[i].equals(boolean.class) && paramClass[i].equals(Boolean.class)) || //
										(pts[i].equals(char.class) && paramClass[i].equals(Character.class)) || //
										(pts[i].equals(short.class) && paramClass[i].equals(Short.class)) || //
										(pts[i].equals(byte.class) && paramClass[i].equals(Byte.class)) //
								) {
								} else {
									// One mismatched position rejects this overload, and the
									// search goes on to the next method.
									matches = false;
									break;
								}
							}
							if (matches) {
								m = mt;
								break;
							}
						}
					} else {
						// A method without parameters is chosen only when the call supplies no
						// argument classes.
						if (paramClass == null || paramClass.length == 0) {
							m = mt;
							break;
						}
					}
				}
			}
		}
		return m;
	}
	
}
