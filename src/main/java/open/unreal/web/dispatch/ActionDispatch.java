/*
 * Calls a no-argument action method for an HTTP request after filling a form from the request
 * parameters. invokeAction finds the method, then either creates the form through the action's
 * "form" property setter or uses the action itself as the form. iocFormData matches request
 * parameter names to setter names, converts the string arrays through getReqParameterValues and
 * calls the matching setters. The form, and any non-null result, are stored as request attributes
 * under FormKey and resultKey. The form setter lookup is cached per action class in a shared map
 * that only a synchronized method touches.
 */
package open.unreal.web.dispatch;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javassist.NotFoundException;

import open.model.ModelException;
import open.tools.classmethod.ClassMethod;
import open.tools.classmethod.ClassMethodDefine;
import open.tools.classmethod.GenericType;
import open.tools.convert.Convert;
import open.unreal.web.RequestSupport;
import open.unreal.web.WebException;
import open.xml.XmlException;

import org.apache.commons.beanutils.PropertyUtils;

public class ActionDispatch {

	/**
	 * 这个KEY在Request范围内有效，指向 form
	 */
	public static final String FormKey = "OpenUnrealForm";

	/**
	 * 这个KEY在Request范围内有效，指向 Action 返回的 Result.
	 */
	public static final String resultKey = "OpenUnrealResult";

	/**
	 * 取具体标注.
	 */
	protected static Annotation getAnnotation(Annotation[] annotations, Class<?> clazz) {
		// Returns the first annotation whose type equals clazz exactly, and null for a null array
		// or no match.
		if (annotations != null) {
			for (Annotation annotation : annotations) {
				if (annotation.annotationType().equals(clazz)) {
					return annotation;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 获取HTTP请求参数，作为Action的参数.
	 * 
	 * @throws XmlException
	 * @throws ParseException
	 * @throws ModelException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static Object[] getReqParameterValues(String[] parameterNames, Class<?>[] parameterTypes,
			Annotation[][] parameterAnnotations, Map<String, String[]> requestParams) throws XmlException,
			ModelException, ParseException, InstantiationException, IllegalAccessException {
		Object[] data = new Object[parameterNames.length];
		for (int i = 0; i < data.length; i++) {
			Class<?> clazz = parameterTypes[i];
			// A parameter missing from the request gives a null value, which Convert.objectConvert
			// still receives.
			String[] value = requestParams.get(parameterNames[i]);
			if (value != null) {
				// 空字符串按 null 处理
				for (int j = 0; j < value.length; j++) {
					// This writes into the arrays stored in requestParams itself, so later readers
					// of the same map see null in place of "".
					if ("".equals(value[j])) {
						value[j] = null;
					}
				}
			}
			Annotation[] annotations = parameterAnnotations[i];
			// When iocFormData calls this, the annotations come from the setter method, so a
			// GenericType placed on the setter is the one found here.
			GenericType genericType = (GenericType) getAnnotation(annotations, GenericType.class);
			data[i] = Convert.objectConvert(clazz, value, genericType, 0);
		}
		return data;
	}

	/**
	 * 工具IOC FORM
	 * 
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws ParseException
	 * @throws XmlException
	 * @throws ModelException
	 * @throws IllegalArgumentException
	 * @throws InstantiationException
	 */
	protected static void iocFormData(final Object form, Map<String, String[]> requestParams)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, ParseException,
			XmlException, ModelException, IllegalArgumentException, InstantiationException {
		// Keeps only setters whose name equals a request parameter key. The break means each
		// setter is added at most once.
		List<ClassMethodDefine> methods = ClassMethod.getSetMethods(form.getClass());
		if (methods != null) {
			List<ClassMethodDefine> ms = new ArrayList<ClassMethodDefine>();
			for (int i = 0; i < methods.size(); i++) {
				for (Iterator<?> it = requestParams.keySet().iterator(); it.hasNext();) {
					String key = (String) it.next();
					if (key.equals(methods.get(i).getName())) {
						ms.add(methods.get(i));
						break;
					}
				}
			}
			String[] parameterNames = new String[ms.size()];
			Class[] parameterTypes = new Class[ms.size()];
			Annotation[][] parameterAnnotations = new Annotation[ms.size()][];
			for (int i = 0; i < ms.size(); i++) {
				ClassMethodDefine define = ms.get(i);
				parameterNames[i] = define.getName();
				// Only each setter's first parameter type is used as the conversion target.
				parameterTypes[i] = define.getMethod().getParameterTypes()[0];
				parameterAnnotations[i] = define.getMethod().getAnnotations();
			}
			Object[] value = getReqParameterValues(parameterNames, parameterTypes, parameterAnnotations, requestParams);
			for (int i = 0; i < ms.size(); i++) {
				ClassMethodDefine define = ms.get(i);
				// value[i] matches ms.get(i) because both arrays were built from ms in the same
				// order.
				define.getMethod().invoke(form, value[i]);
			}
		}
	}

	/**
	 * Maps an action class to its form setter. Null is stored too, so a class without a usable
	 * form property is not inspected again.
	 */
	protected static Map<Class<?>, Method> setFormMethods = new HashMap<Class<?>, Method>();

	/**
	 * 取Action的form属性写方法(需同时有读方法)，结果按类缓存.
	 * 
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	protected static synchronized Method getSetForm(Object action) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		Method setForm = null;
		// containsKey is used rather than a null check, so a cached null result counts as a hit.
		if (setFormMethods.containsKey(action.getClass())) {
			setForm = setFormMethods.get(action.getClass());
		} else {
			PropertyDescriptor descriptor = PropertyUtils.getPropertyDescriptor(action, "form");
			if (descriptor != null) {
				// The setter is used only if the form property has both a read method and a write
				// method; otherwise null is returned and the caller uses the action as the form.
				if (PropertyUtils.getReadMethod(descriptor) != null) {
					setForm = PropertyUtils.getWriteMethod(descriptor);
				}
			}
			setFormMethods.put(action.getClass(), setForm);
		}
		return setForm;
	}

	/**
	 * 调用Action
	 * 
	 * @throws NotFoundException
	 * @throws ParseException
	 * @throws XmlException
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 * @throws ModelException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws WebException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	public static Object invokeAction(RequestSupport req) throws SecurityException, NoSuchMethodException, WebException,
			InstantiationException, IllegalAccessException, ClassNotFoundException, ModelException,
			IllegalArgumentException, InvocationTargetException, ParseException, XmlException, NotFoundException {
		Object action = req.getInstance();
		// Only a method with no parameters is looked up, because values come in through setters,
		// not arguments.
		Method m = ClassMethod.getMethod(action.getClass(), req.getMethod(), new Class[0]);
		if (m == null) {// 特殊处理方法没有，则告之Exception
			throw new WebException("Not found '" + req.getClassPath() + "' class '" + req.getMethod() + "' method,url"
					+ req.getRequest().getServletPath());
		}
		Method setForm = getSetForm(action);
		Object form = null;
		if (setForm != null) {
			// The setter's parameter type must have an accessible no-argument constructor; a new
			// form is made on each request.
			form = setForm.getParameterTypes()[0].newInstance();
			iocFormData(form, req.getRequest().getParameterMap());
			setForm.invoke(action, form);
		} else {
			// Without a form property, the request parameters go straight into the action's own
			// setters.
			form = action;
			iocFormData(form, req.getRequest().getParameterMap());
		}
		req.getRequest().setAttribute(ActionDispatch.FormKey, form);
		Object rtn = m.invoke(action);
		// A null result leaves resultKey unset.
		if (rtn != null) {
			req.getRequest().setAttribute(ActionDispatch.resultKey, rtn);
		}
		return rtn;
	}
}
