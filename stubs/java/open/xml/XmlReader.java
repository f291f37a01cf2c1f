/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.xml;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** Reads XML into beans: attributes and child elements set the bean properties of the same name. */
public class XmlReader {
	private static final ConvertUtilsBean CONVERTER = new ConvertUtilsBean();
	static {
		CONVERTER.register(true, false, 0); // throw on bad values, no null defaults
	}

	private final boolean ignoreUnknown;

	public XmlReader() {
		this(false);
	}

	public XmlReader(boolean ignoreUnknown) {
		this.ignoreUnknown = ignoreUnknown;
	}

	public <T> T readFile(String path, Class<T> root, Map<String, Class<?>> elementClasses) throws XmlException {
		if (path == null || !new File(path).isFile())
			throw new XmlException("XML file not found: " + path);
		return read(new InputSource(new File(path).toURI().toString()), root, elementClasses);
	}

	public <T> T readString(String xml, Class<T> root) throws XmlException {
		if (xml == null)
			throw new XmlException("No XML text given");
		return read(new InputSource(new StringReader(xml)), root, null);
	}

	private <T> T read(InputSource in, Class<T> root, Map<String, Class<?>> classes) throws XmlException {
		Element el;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			b.setErrorHandler(new DefaultHandler()); // fatal errors throw, nothing printed
			el = b.parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new XmlException("Cannot parse XML: " + e.getMessage(), e);
		}
		return root.cast(value(el, root, classes == null ? new HashMap<String, Class<?>>() : classes));
	}

	private Object value(Element el, Class<?> cls, Map<String, Class<?>> classes) throws XmlException {
		if (isSimple(cls) || cls == Object.class)
			return convert(el.getTextContent(), cls);
		Object bean;
		try {
			bean = cls.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new XmlException("Cannot create " + cls.getName() + " for <" + el.getNodeName() + ">", e);
		}
		NamedNodeMap attrs = el.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String name = a.getName();
			if (name.equals("xmlns") || name.startsWith("xmlns:"))
				continue;
			PropertyDescriptor pd = property(cls, name);
			if (pd != null)
				set(bean, name, convert(a.getValue(), pd.getPropertyType()));
		}
		Map<String, List<Object>> lists = new HashMap<String, List<Object>>();
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String name = n.getNodeName();
			PropertyDescriptor pd = property(cls, name);
			if (pd == null)
				continue;
			Class<?> type = pd.getPropertyType();
			if (List.class.isAssignableFrom(type)) {
				List<Object> list = lists.get(name);
				if (list == null) {
					list = new ArrayList<Object>();
					lists.put(name, list);
					set(bean, name, list);
				}
				list.add(value((Element) n, itemClass(pd, name, classes), classes));
			} else {
				Class<?> c = classes.get(name);
				set(bean, name, value((Element) n, c != null && !isSimple(type) ? c : type, classes));
			}
		}
		return bean;
	}

	private PropertyDescriptor property(Class<?> cls, String name) throws XmlException {
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(cls))
			if (pd.getName().equals(name) && pd.getWriteMethod() != null)
				return pd;
		if (!ignoreUnknown)
			throw new XmlException("No writable property '" + name + "' in " + cls.getName());
		return null;
	}

	private static Class<?> itemClass(PropertyDescriptor pd, String name, Map<String, Class<?>> classes) {
		Class<?> c = classes.get(name);
		if (c != null)
			return c;
		Type t = pd.getWriteMethod().getGenericParameterTypes()[0];
		if (t instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
			if (arg instanceof Class)
				return (Class<?>) arg;
		}
		return String.class;
	}

	private static void set(Object bean, String name, Object value) throws XmlException {
		try {
			PropertyUtils.setSimpleProperty(bean, name, value);
		} catch (Exception e) {
			throw new XmlException("Cannot set property '" + name + "' of " + bean.getClass().getName(), e);
		}
	}

	private static Object convert(String s, Class<?> c) throws XmlException {
		if (c == String.class || c == Object.class)
			return s;
		if (!isSimple(c))
			throw new XmlException("Cannot read text into " + c.getName());
		try {
			if (Date.class.isAssignableFrom(c)) {
				SimpleDateFormat f = new SimpleDateFormat(pattern(c));
				f.setLenient(false);
				long t = f.parse(s.trim()).getTime();
				if (c == Timestamp.class)
					return new Timestamp(t);
				if (c == java.sql.Date.class)
					return new java.sql.Date(t);
				if (c == Time.class)
					return new Time(t);
				return new Date(t);
			}
			return CONVERTER.convert(c == char.class || c == Character.class ? s : s.trim(), c);
		} catch (Exception e) {
			throw new XmlException("Cannot convert '" + s + "' to " + c.getName(), e);
		}
	}

	private static final List<Class<?>> SIMPLE = Arrays.<Class<?>>asList(String.class, Boolean.class,
			Character.class, Integer.class, Long.class, Short.class, Byte.class, Double.class, Float.class,
			BigDecimal.class, BigInteger.class, Date.class, java.sql.Date.class, Time.class, Timestamp.class);

	static boolean isSimple(Class<?> c) {
		return c.isPrimitive() || SIMPLE.contains(c);
	}

	static String pattern(Class<?> c) {
		if (c == Timestamp.class)
			return "yyyy-MM-dd HH:mm:ss.SSS";
		if (c == java.sql.Date.class)
			return "yyyy-MM-dd";
		if (c == Time.class)
			return "HH:mm:ss";
		return "yyyy-MM-dd HH:mm:ss";
	}
}
