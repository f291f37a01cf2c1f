/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.tools.convert;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import open.intern.International;
import open.model.ModelException;
import open.tools.classmethod.GenericType;

/** Turns request text into typed values. */
public class Convert {

	/** Converts values to clazz: a scalar from values[0], an array or a List from every value. */
	public static Object objectConvert(Class<?> clazz, String[] values, GenericType genericType, int depth)
			throws ParseException, ModelException {
		if (clazz.isArray()) {
			if (values == null)
				return null;
			Class<?> item = clazz.getComponentType();
			Object arr = Array.newInstance(item, values.length);
			for (int i = 0; i < values.length; i++)
				Array.set(arr, i, objectConvert(item, new String[] { values[i] }, genericType, depth));
			return arr;
		}
		if (List.class.isAssignableFrom(clazz)) {
			if (values == null)
				return null;
			Class<?> item = genericType == null ? String.class : genericType.type()[depth];
			List<Object> list = new ArrayList<Object>();
			for (String v : values)
				list.add(objectConvert(item, new String[] { v }, genericType, depth + 1));
			return list;
		}
		String s = values == null || values.length == 0 ? null : values[0];
		if (s == null || (s.length() == 0 && clazz != String.class))
			return clazz.isPrimitive() ? Array.get(Array.newInstance(clazz, 1), 0) : null;
		if (clazz == String.class)
			return s;
		String t = s.trim();
		if (clazz == int.class || clazz == Integer.class)
			return Integer.valueOf(t);
		if (clazz == long.class || clazz == Long.class)
			return Long.valueOf(t);
		if (clazz == double.class || clazz == Double.class)
			return Double.valueOf(t);
		if (clazz == float.class || clazz == Float.class)
			return Float.valueOf(t);
		if (clazz == short.class || clazz == Short.class)
			return Short.valueOf(t);
		if (clazz == byte.class || clazz == Byte.class)
			return Byte.valueOf(t);
		if (clazz == boolean.class || clazz == Boolean.class)
			return Boolean.valueOf(t);
		if (clazz == char.class || clazz == Character.class)
			return Character.valueOf(s.charAt(0));
		if (clazz == BigDecimal.class)
			return new BigDecimal(t);
		if (clazz == BigInteger.class)
			return new BigInteger(t);
		if (clazz == java.sql.Date.class)
			return new java.sql.Date(parse(t, International.INP_DATE).getTime());
		if (clazz == java.sql.Time.class)
			return new java.sql.Time(parse(t, International.INP_TIME).getTime());
		if (clazz == java.sql.Timestamp.class)
			return new java.sql.Timestamp(parse(t, International.INP_DATETIMEMSEL, International.INP_DATETIME,
					International.INP_DATE).getTime());
		if (clazz == java.util.Date.class)
			return parse(t, International.INP_DATETIME, International.INP_DATE);
		throw new ModelException("Unsupported conversion type '" + clazz.getName() + "'");
	}

	/** Parses with the first pattern that fits; the last pattern's error is thrown when none does. */
	private static java.util.Date parse(String text, String... patterns) throws ParseException {
		ParseException last = null;
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p).parse(text);
			} catch (ParseException e) {
				last = e;
			}
		}
		throw last;
	}
}
