/*
 * Dispatches Ajax requests whose data arrives as one JSON string in the request parameter named
 * ParamKey. invokeAction finds the no-argument method and, if that parameter is present, does one
 * of two things. If the action has a form setter, the whole JSON is converted to the setter's type
 * through createJsonData. Otherwise the JSON is parsed as an object and its keys are fed to the
 * action's own setters through iocFormData and getJsonParameterValues. Without the JSON parameter
 * no data is set and FormKey is not stored, and the result is stored under resultKey as in
 * ActionDispatch.
 */
package open.unreal.web.dispatch;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javassist.NotFoundException;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import open.model.ModelException;
import open.model.MulripleVO;
import open.model.PersistenceRecordSetVO;
import open.model.RecordSetVO;
import open.model.RecordVO;
import open.model.type.MRecordSetVOType;
import open.model.type.MulripleVOType;
import open.model.type.RecordSetVOType;
import open.model.type.RecordVOType;
import open.model.type.VOFactory;
import open.tools.classmethod.ClassMethod;
import open.tools.classmethod.ClassMethodDefine;
import open.unreal.web.RequestSupport;
import open.unreal.web.WebException;
import open.unreal.web.convert.JsonConvert;
import open.unreal.web.convert.MulripleVOJsonConvert;
import open.unreal.web.convert.RecordSetVOJsonConvert;
import open.unreal.web.convert.RecordVOJsonConvert;
import open.xml.XmlException;

public class AjaxDispatch extends ActionDispatch {

	/**
	 * 这个KEY是HttpServletRequest的参数名,指向 JSON字符串.
	 */
	public static final String ParamKey = "OpenUnrealParam";

	/**
	 * 获取HTTP请求参数，作为Action的参数.
	 * 
	 * @throws ModelException
	 * @throws XmlException
	 * @throws ParseException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	@SuppressWarnings("unchecked")
	public static Object[] getJsonParameterValues(String[] parameterNames, Class<?>[] parameterTypes,
			Annotation[][] parameterAnnotations, JSONObject requestParams) throws XmlException, ModelException,
			ParseException, InstantiationException, IllegalAccessException {
		Object[] data = null;
		// A null or empty name list gives an empty array.
		if (parameterNames == null || parameterNames.length == 0) {
			data = new Object[0];
		} else {
			data = new Object[parameterNames.length];
			for (int i = 0; i < data.length; i++) {
				// A missing key or a JSON null gives null; otherwise the value's text form is
				// converted again according to the target type.
				if (requestParams.get(parameterNames[i]) != null
						&& !(requestParams.get(parameterNames[i]) instanceof JSONNull)) {
					Class<?> clazz = parameterTypes[i];
					String json = requestParams.get(parameterNames[i]).toString();
					Annotation[] annotations = parameterAnnotations[i];
					// Arrays and List types go through the JsonConvert array helpers. Other types
					// try jsonToObject first and fall back to JSONObject.toBean when that returns
					// null.
					if (clazz.isArray()) {
						data[i] = JsonConvert.arrJsonToArr(clazz, json, annotations, 0);
					} else if (List.class.isAssignableFrom(clazz)) {
						data[i] = JsonConvert.arrJsonToList(clazz, json, annotations, 0);
					} else {
						data[i] = JsonConvert.jsonToObject(clazz, json, annotations);
						if (data[i] == null) {
							data[i] = JSONObject.toBean(JSONObject.fromObject(json), clazz);
						}
					}
				} else {
					data[i] = null;
				}
			}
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
	@SuppressWarnings("unchecked")
	protected static void iocFormData(Object action, String json) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, ParseException, XmlException, ModelException,
			IllegalArgumentException, InstantiationException {
		List<ClassMethodDefine> methods = ClassMethod.getSetMethods(action.getClass());
		// An empty string skips filling entirely; invokeAction only calls this with non-null text.
		if (methods != null && !"".equals(json)) {
			JSONObject data = JSONObject.fromObject(json);
			List<ClassMethodDefine> ms = new ArrayList<ClassMethodDefine>();
			for (int i = 0; i < methods.size(); i++) {
				for (Iterator<?> it = data.keySet().iterator(); it.hasNext();) {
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
				parameterTypes[i] = define.getMethod().getParameterTypes()[0];
				parameterAnnotations[i] = define.getMethod().getAnnotations();
			}
			// The parsed object is passed in whole, so each setter's value is cut from it by name
			// and converted by the setter's parameter type.
			Object[] value = getJsonParameterValues(parameterNames, parameterTypes, parameterAnnotations, data);
			for (int i = 0; i < ms.size(); i++) {
				ClassMethodDefine define = ms.get(i);
				define.getMethod().invoke(action, value[i]);
			}
		}
	}

	/**
	 * 依据json转数据对象.
	 * 
	 * @throws WebException
	 * @throws ModelException
	 */
	protected static Object createJsonData(String json, Class<?> formClass, Annotation[] annotations)
			throws WebException, ModelException {
		Object jsonData = null;
		if (json != null) {
			if (formClass == null) {
				jsonData = JSONObject.fromObject(json);
			} else if (formClass.isAssignableFrom(MulripleVO.class)) {
				// The annotations come from the invoked action method. When the type annotation is
				// present, VOFactory supplies a prebuilt structure to fill; when it is absent, the
				// structure is read from the JSON.
				Annotation annotation = getAnnotation(annotations, MulripleVOType.class);
				if (annotation != null) {
					jsonData = MulripleVOJsonConvert
							.jsonToMulripleVO(json, VOFactory.getVO((MulripleVOType) annotation));
				} else {
					jsonData = MulripleVOJsonConvert.toMulripleVO(json);
				}
			} else if (formClass.isAssignableFrom(RecordVO.class)) {
				Annotation annotation = getAnnotation(annotations, RecordVOType.class);
				if (annotation != null) {
					jsonData = RecordVOJsonConvert.jsonToRecordVO(json, VOFactory.getVO((RecordVOType) annotation));
				} else {
					jsonData = RecordVOJsonConvert.toRecordVO(json);
				}
			} else if (formClass.isAssignableFrom(RecordSetVO.class)) {
				Annotation annotation = getAnnotation(annotations, RecordSetVOType.class);
				if (annotation != null) {
					// The VOType passed selects which record set class the factory builds. The
					// two-argument reader then requires the JSON tag to equal that class's simple
					// name.
					jsonData = RecordSetVOJsonConvert.jsonToRecordSetVO(json,
							VOFactory.getVO((RecordSetVOType) annotation, MRecordSetVOType.VOType.RECORDSETVO));
				} else {
					jsonData = RecordSetVOJsonConvert.jsonToRecordSetVO(json);
				}
			} else if (formClass.isAssignableFrom(PersistenceRecordSetVO.class)) {
				Annotation annotation = getAnnotation(annotations, RecordSetVOType.class);
				if (annotation != null) {
					jsonData = RecordSetVOJsonConvert.jsonToRecordSetVO(json,
							VOFactory.getVO((RecordSetVOType) annotation, MRecordSetVOType.VOType.PERSISTENCERECORDSETVO));
				} else {
					jsonData = RecordSetVOJsonConvert.jsonToRecordSetVO(json);
				}
			} else if (formClass.isArray()) {
				// Arrays and all other types are converted by JsonConvert from the parsed JSON,
				// using formClass.
				jsonData = JsonConvert.toJsonArray(JSONArray.fromObject(json), formClass);
			} else {
				jsonData = JsonConvert.toJsonObject(JSONObject.fromObject(json), formClass);
			}
		}
		return jsonData;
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
		Method m = ClassMethod.getMethod(action.getClass(), req.getMethod(), new Class[0]);
		if (m == null) {// 特殊处理方法没有，则告之Exception
			throw new WebException("Not found '" + req.getClassPath() + "' class '" + req.getMethod() + "' method,url"
					+ req.getRequest().getServletPath());
		}
		// If this parameter is absent, the action runs without form data.
		String json = req.getRequest().getParameter(AjaxDispatch.ParamKey);
		if (json != null) {// JSON传参自动模型填充.
			Method setForm = getSetForm(action);
			Class<?> formClass = null;
			if (setForm != null) {
				formClass = setForm.getParameterTypes()[0];
			}
			Object form = null;
			if (formClass == null) {
				// With no form property, the action itself receives the values and is stored as
				// the form.
				iocFormData(action, json);
				req.getRequest().setAttribute(ActionDispatch.FormKey, action);
			} else {
				// The annotations of the invoked method m, not of the setter, choose the VO
				// structure in createJsonData.
				form = createJsonData(json, formClass, m.getAnnotations());
				setForm.invoke(action, form);
				req.getRequest().setAttribute(ActionDispatch.FormKey, form);
			}
		}
		Object rtn = m.invoke(action);
		// A null result leaves resultKey unset.
		if (rtn != null) {
			req.getRequest().setAttribute(ActionDispatch.resultKey, rtn);
		}
		return rtn;
	}

}
