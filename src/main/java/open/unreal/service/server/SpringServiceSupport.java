package open.unreal.service.server;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;

import javax.servlet.ServletContext;

import open.model.ModelException;
import open.unreal.service.ServiceException;
import open.unreal.service.server.config.Serviceface;
import open.unreal.utils.ClassUtil;
import open.xml.XmlException;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 
 *  UNREAL SPRING 服务执行
 */
public class SpringServiceSupport {
	
	/**
	 * 
	 * 执行服务
	 * @param servletContext servletContext
	 * @param face face
	 * @param method method
	 * @param paramTypes paramTypes
	 * @param params params
	 * @return 执行结果
	 * @throws ServiceException ServiceException
	 * @throws ClassNotFoundException ClassNotFoundException
	 * @throws SecurityException SecurityException
	 * @throws NoSuchMethodException NoSuchMethodException
	 * @throws IllegalArgumentException IllegalArgumentException
	 * @throws IllegalAccessException IllegalAccessException
	 * @throws InvocationTargetException InvocationTargetException
	 * @throws InstantiationException InstantiationException
	 * @throws ParseException ParseException
	 * @throws XmlException XmlException
	 * @throws ModelException ModelException
	 * @throws IOException IOException
	 */
	public static Object execute(ServletContext servletContext, Serviceface face, String method, String[] paramTypes, String[] params) throws ServiceException, ClassNotFoundException,
	SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException, ParseException, XmlException, ModelException,
	IOException {
		
		String service = (face.getClassName() == null ? face.getName() : face.getClassName());
		
		WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(servletContext);
		
		Object instance = context.getBean(service);
		
		Class<?> svr = instance.getClass();
		Class[] paramClass = null;
		Object[] paramValue = null;
		if (paramTypes != null) {
			paramClass = new Class[paramTypes.length];
			paramValue = new Object[paramTypes.length];
			for (int i = 0; i < paramTypes.length; i++) {
				paramClass[i] = ClassUtil.getClass(paramTypes[i]);
				paramValue[i] = ServerConvert.stringToObject(paramTypes[i], params[i]);
			}
		} else {
			paramClass = new Class[0];
			paramValue = new Object[0];
		}
		
		Method m = Execute.getMethod(svr, method, paramClass);
		if (m == null) {
			throw new ServiceException(new StringBuilder("Not found '").append(svr.getName()).append("' services '").append(method).append("' method").toString());
		}
		return m.invoke(instance, paramValue);
	}
	
}
