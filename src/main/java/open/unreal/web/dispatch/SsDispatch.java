/*
 * Resolves an HTTP request to a method on the request's target object and invokes it, choosing the
 * overload by the names of the submitted parameters. invokeService first confirms that the method
 * name exists. It then reads arguments either from ordinary form parameters or, when the inherited
 * ParamKey parameter is present, from a JSON object carried in that one parameter. The two static
 * converters turn the chosen ClassMethodParamDefine and the request data into an argument array
 * through the inherited getReqParameterValues and getJsonParameterValues. A non-null result is
 * also stored as a request attribute under the inherited resultKey.
 */
package open.unreal.web.dispatch;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import open.model.ModelException;
import open.tools.classmethod.ClassMethod;
import open.tools.classmethod.ClassMethodParamDefine;
import open.unreal.web.RequestSupport;
import open.unreal.web.WebException;
import open.xml.XmlException;

public class SsDispatch extends AjaxDispatch {
	/**
	 * 获取来自提交表单模式的方法调用所有的参数带值的实例
	 * 
	 * @param define
	 *            ClassMethodParamDefine 字段信息
	 * @param requestParams
	 *            Map<String ,String[]> 获取请求中所有参数
	 * @throws XmlException
	 *             Xml解析异常
	 * @throws ModelException
	 *             数据模型不存时出现异常
	 * @throws ParseException
	 *             时间解析错误
	 * @throws InstantiationException
	 *             对象实例化错误
	 * @throws IllegalAccessException
	 *             无法访问对象错误
	 */
	@SuppressWarnings("unchecked")
	public static Object[] formToParameterValues(ClassMethodParamDefine define, Map<String, String[]> requestParams)
			throws XmlException, ModelException, ParseException, InstantiationException, IllegalAccessException {
		// A method with no declared parameter names gets an empty argument array at once, so its
		// parameter types and annotations are never read.
		if (define.getParameterNames() == null || define.getParameterNames().length == 0)
			return new Object[0];
		String[] parameterNames = define.getParameterNames();
		Class[] parameterTypes = define.getParameterTypes();
		// Annotations come from the reflected Method itself, one inner array per declared
		// parameter in declaration order, and are passed alongside the names and types.
		Annotation[][] parameterAnnotations = define.getMethod().getParameterAnnotations();
		return getReqParameterValues(parameterNames, parameterTypes, parameterAnnotations, requestParams);
	}

	/**
	 * 获取来自AJAX模式的方法调用所有的参数带值的实例
	 * 
	 * @param define
	 *            ClassMethodParamDefine 字段信息
	 * @param requestParams
	 *            JSONObject 获取请求中所有参数
	 * @throws XmlException
	 *             Xml解析异常
	 * @throws ModelException
	 *             数据模型不存时出现异常
	 * @throws ParseException
	 *             时间解析错误
	 * @throws InstantiationException
	 *             对象实例化错误
	 * @throws IllegalAccessException
	 *             无法访问对象错误
	 */
	@SuppressWarnings("unchecked")
	public static Object[] jsonToParameterValues(ClassMethodParamDefine define, JSONObject requestParams)
			throws XmlException, ModelException, ParseException, InstantiationException, IllegalAccessException {
		// Same empty-parameter shortcut as the form variant; only the source of values differs, a
		// parsed JSONObject instead of the servlet parameter map.
		if (define.getParameterNames() == null || define.getParameterNames().length == 0)
			return new Object[0];
		String[] parameterNames = define.getParameterNames();
		Class[] parameterTypes = define.getParameterTypes();
		Annotation[][] parameterAnnotations = define.getMethod().getParameterAnnotations();
		return getJsonParameterValues(parameterNames, parameterTypes, parameterAnnotations, requestParams);
	}

	/**
	 * 根据请求的URL地址调用系统相关联的方法，并返回执行的结果对象。
	 * 
	 * @param req
	 *            RequestSupport 请求及相关环境数据集合
	 * @return Object 被分派方法执行后的结果对象。
	 * @throws SecurityException
	 *             类的安全出错
	 * @throws NoSuchMethodException
	 *             指定的就方法不存在
	 * @throws WebException
	 *             WEB处理过程中出现的异常处理信息
	 * @throws InstantiationException
	 *             对象实例化错误
	 * @throws IllegalAccessException
	 *             无法访问对象错误
	 * @throws ClassNotFoundException
	 *             类找不到
	 * @throws ModelException
	 *             数据模型不存在
	 * @throws IllegalArgumentException
	 *             方法调用中参数错误
	 * @throws InvocationTargetException
	 *             方法调用目标错误
	 * @throws ParseException
	 *             时间格式解析常的
	 * @throws XmlException
	 *             Xml解析异常
	 * @see open.unreal.web.RequestSupport
	 */
	public static Object invokeService(RequestSupport req) throws SecurityException, NoSuchMethodException, WebException,
			InstantiationException, IllegalAccessException, ClassNotFoundException, ModelException,
			IllegalArgumentException, InvocationTargetException, ParseException, XmlException {
		Object action = req.getInstance();
		List<ClassMethodParamDefine> methodDefines = null;
		try {
			// getMethods serves only as an existence check by name. Any exception it throws is
			// reported the same way as an empty result: a WebException naming the class path, the
			// method and the servlet path.
			methodDefines = ClassMethod.getMethods(action.getClass(), req.getMethod());
		} catch (Exception e1) {
			throw new WebException("Not found '" + req.getClassPath() + "' class '" + req.getMethod() + "' method,url"
					+ req.getRequest().getServletPath());
		}
		ClassMethodParamDefine define = null;
		if (methodDefines == null || methodDefines.size() == 0) {// 该方法不存在或找不到
			throw new WebException("Not found '" + req.getClassPath() + "' class '" + req.getMethod() + "' method,url"
					+ req.getRequest().getServletPath());
		}// 寻找与参数相匹配的方法
		Object[] paramValues = null;
		String[] params = null;
		// Absence of the ParamKey request parameter selects form mode; its presence, even with an
		// empty value, selects JSON mode.
		if (req.getRequest().getParameter(ParamKey) == null) {
			Map<String, String[]> requestParams = req.getRequest().getParameterMap();
			// The parameter names, in the map's key iteration order, become the signature used to
			// pick an overload, and values are read only later. For ?id=5&name=x, params holds id
			// and name.
			params = new String[requestParams.size()];
			Iterator ite = requestParams.keySet().iterator();
			int index = 0;
			while (ite.hasNext()) {
				params[index] = (String) ite.next();
				index++;
			}
			try {
				// Any failure to find a method whose parameters match these names is turned into a
				// WebException.
				define = ClassMethod.getMethodDefine(action.getClass(), req.getMethod(), params);
			} catch (Exception e) {
				// With no submitted parameters the message shows the method as m(). Otherwise the
				// names are joined with commas, so id and name give m(id,name).
				if (params == null || params.length == 0) {// 该方法不存在或找不到
					throw new WebException("Not found '" + req.getClassPath() + "' class '" + req.getMethod() + "()' method,url"
							+ req.getRequest().getServletPath());
				}
				String desc = null;
				for (String param : params) {
					if (desc == null)
						desc = param;
					else
						desc += "," + param;
				}
				// 该方法不存在或找不到
				throw new WebException("Not found '" + req.getClassPath() + "' class '" + req.getMethod() + "(" + desc
						+ ")' method,url" + req.getRequest().getServletPath());
			}

			// Values are converted only after an overload is chosen, because the define supplies
			// the target types.
			paramValues = formToParameterValues(define, requestParams);
		} else {
			JSONObject requestParams = null;
			// An empty ParamKey value leaves requestParams and params null. getMethodDefine is
			// then asked for the method by name with a null name list, and no arguments are built.
			if (!"".equals(req.getRequest().getParameter(ParamKey))) {
				requestParams = JSONObject.fromObject(req.getRequest().getParameter(ParamKey));
				params = new String[requestParams.size()];
				Iterator ite = requestParams.keySet().iterator();
				int index = 0;
				while (ite.hasNext()) {
					params[index] = (String) ite.next();
					index++;
				}
			}
			try {
				define = ClassMethod.getMethodDefine(action.getClass(), req.getMethod(), params);
			} catch (Exception e) {
				if (params == null || params.length == 0) {// 该方法不存在或找不到
					throw new WebException("Not found '" + req.getClassPath() + "' class '" + req.getMethod() + "()' method,url"
							+ req.getRequest().getServletPath());
				}
				String desc = null;
				for (String param : params) {
					if (desc == null)
						desc = param;
					else
						desc += "," + param;
				}
				// 该方法不存在或找不到
				throw new WebException("Not found '" + req.getClassPath() + "' class '" + req.getMethod() + "(" + desc
						+ ")' method,url" + req.getRequest().getServletPath());
			}
			// paramValues stays null here only when params is also null, and that case is invoked
			// without arguments below.
			if (requestParams != null)
				paramValues = jsonToParameterValues(define, requestParams);

		}
		Object rtn = null;
		// An empty or missing name list calls the no-argument form of invoke and ignores
		// paramValues. Exceptions thrown by the target method reach the caller wrapped in
		// InvocationTargetException.
		if (params == null || params.length == 0)
			rtn = define.getMethod().invoke(action);
		else
			rtn = define.getMethod().invoke(action, paramValues);
		// A null result is not stored, so any earlier resultKey attribute on the request is left
		// as it was.
		if (rtn != null)
			req.getRequest().setAttribute(resultKey, rtn);
		return rtn;
	}

}
