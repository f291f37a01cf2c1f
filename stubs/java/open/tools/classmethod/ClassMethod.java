/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.tools.classmethod;

import java.beans.Introspector;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.LocalVariableAttribute;

import org.apache.commons.beanutils.PropertyUtils;

/** Reflection helpers: public methods, setters, parameter names and nested properties. */
public class ClassMethod {
	private static final Map<Class<?>, Map<String, List<ClassMethodParamDefine>>> CACHE = new HashMap<Class<?>, Map<String, List<ClassMethodParamDefine>>>();

	/** The public method, or null when there is none. */
	public static Method getMethod(Class<?> clazz, String name, Class<?>[] types) {
		try {
			return clazz.getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/** Every public non-static one-argument setXxx method, named by its property. */
	public static List<ClassMethodDefine> getSetMethods(Class<?> clazz) {
		List<ClassMethodDefine> list = new ArrayList<ClassMethodDefine>();
		Method[] all = clazz.getMethods();
		for (Method m : all) {
			String n = m.getName();
			if (n.length() > 3 && n.startsWith("set") && m.getParameterTypes().length == 1
					&& !Modifier.isStatic(m.getModifiers()) && !overridden(m, all))
				list.add(new ClassMethodDefine(Introspector.decapitalize(n.substring(3)), m));
		}
		return list;
	}

	/** Every public method of that name, with parameter names from the class file's LocalVariableTable. */
	public static synchronized List<ClassMethodParamDefine> getMethods(Class<?> clazz, String name) throws NotFoundException {
		Map<String, List<ClassMethodParamDefine>> byName = CACHE.get(clazz);
		if (byName == null) {
			byName = new HashMap<String, List<ClassMethodParamDefine>>();
			CACHE.put(clazz, byName);
		}
		List<ClassMethodParamDefine> list = byName.get(name);
		if (list == null) {
			ClassPool pool = new ClassPool(true);
			if (clazz.getClassLoader() != null)
				pool.insertClassPath(new LoaderClassPath(clazz.getClassLoader()));
			list = new ArrayList<ClassMethodParamDefine>();
			Method[] all = clazz.getMethods();
			for (Method m : all) {
				if (m.getName().equals(name) && !overridden(m, all))
					list.add(new ClassMethodParamDefine(m, parameterNames(pool, m)));
			}
			byName.put(name, list);
		}
		return new ArrayList<ClassMethodParamDefine>(list);
	}

	/** The overload whose parameter names the request all supplies; the one with most parameters wins. */
	public static ClassMethodParamDefine getMethodDefine(Class<?> clazz, String name, String[] requestNames) throws Exception {
		List<String> supplied = requestNames == null ? new ArrayList<String>() : Arrays.asList(requestNames);
		ClassMethodParamDefine best = null;
		for (ClassMethodParamDefine d : getMethods(clazz, name)) {
			if (supplied.containsAll(Arrays.asList(d.getParameterNames()))
					&& (best == null || d.getParameterNames().length > best.getParameterNames().length))
				best = d;
		}
		if (best == null)
			throw new NoSuchMethodException(clazz.getName() + "." + name + " for parameters " + Arrays.toString(requestNames));
		return best;
	}

	/** Nested property "a.b.1.c": numbers index arrays and Lists, Maps are read by key, others are bean properties. */
	public static Object getProperty(Object bean, String path) throws Exception {
		if (path == null)
			return bean;
		Object cur = bean;
		for (String seg : path.split("\\.")) {
			if (cur == null)
				return null;
			if (cur instanceof Map)
				cur = ((Map<?, ?>) cur).get(seg);
			else if (seg.matches("\\d+") && cur.getClass().isArray())
				cur = Array.get(cur, Integer.parseInt(seg));
			else if (seg.matches("\\d+") && cur instanceof List)
				cur = ((List<?>) cur).get(Integer.parseInt(seg));
			else
				cur = PropertyUtils.getSimpleProperty(cur, seg);
		}
		return cur;
	}

	/** A generic bridge next to its real method; a visibility bridge (public method of a package class) is kept. */
	private static boolean overridden(Method m, Method[] all) {
		if (m.isBridge())
			for (Method o : all)
				if (!o.isBridge() && o.getName().equals(m.getName()) && assignable(m.getParameterTypes(), o.getParameterTypes()))
					return true;
		return false;
	}

	private static boolean assignable(Class<?>[] to, Class<?>[] from) {
		if (to.length != from.length)
			return false;
		for (int i = 0; i < to.length; i++)
			if (!to[i].isAssignableFrom(from[i]))
				return false;
		return true;
	}

	/** Names from the first class up the hierarchy whose code has a LocalVariableTable, else reflection's names. */
	private static String[] parameterNames(ClassPool pool, Method m) {
		String desc = "(";
		for (Class<?> t : m.getParameterTypes())
			desc += descriptor(t);
		desc += ")" + descriptor(m.getReturnType());
		for (Class<?> c = m.getDeclaringClass(); c != null; c = c.getSuperclass()) {
			try {
				String[] names = localNames(pool.get(c.getName()).getMethod(m.getName(), desc), m.getParameterTypes());
				if (names != null)
					return names;
			} catch (NotFoundException e) {
				// class file not readable (e.g. a generated proxy): try the superclass
			}
		}
		String[] names = new String[m.getParameterTypes().length];
		for (int i = 0; i < names.length; i++)
			names[i] = m.getParameters()[i].getName();
		return names;
	}

	private static String[] localNames(CtMethod cm, Class<?>[] types) {
		CodeAttribute code = cm.getMethodInfo().getCodeAttribute();
		LocalVariableAttribute lva = code == null ? null : (LocalVariableAttribute) code.getAttribute(LocalVariableAttribute.tag);
		if (lva == null)
			return null;
		String[] names = new String[types.length];
		int slot = Modifier.isStatic(cm.getModifiers()) ? 0 : 1;
		for (int p = 0; p < types.length; p++) {
			for (int i = 0; i < lva.tableLength(); i++) {
				if (lva.index(i) == slot && (names[p] == null || lva.startPc(i) == 0))
					names[p] = lva.variableName(i);
			}
			if (names[p] == null)
				return null;
			slot += types[p] == long.class || types[p] == double.class ? 2 : 1;
		}
		return names;
	}

	private static String descriptor(Class<?> t) {
		return t == void.class ? "V" : Array.newInstance(t, 0).getClass().getName().substring(1).replace('.', '/');
	}
}
