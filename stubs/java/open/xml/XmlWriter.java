/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.xml;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Writes a bean as XML that {@link XmlReader} reads back. */
public class XmlWriter {
	public String writeString(Object bean) throws XmlException {
		if (bean == null)
			throw new XmlException("Nothing to write");
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			String name = Introspector.decapitalize(bean.getClass().getSimpleName());
			doc.appendChild(element(doc, name.isEmpty() ? "object" : name, bean, bean.getClass()));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (XmlException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlException("Cannot write " + bean.getClass().getName() + " as XML", e);
		}
	}

	private Element element(Document doc, String name, Object value, Class<?> declared) throws Exception {
		Element el = doc.createElement(name);
		if (XmlReader.isSimple(value.getClass())) {
			el.setTextContent(format(value, declared));
			return el;
		}
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(value.getClass())) {
			String p = pd.getName();
			if (p.equals("class") || pd.getReadMethod() == null || pd.getWriteMethod() == null)
				continue;
			Object v = PropertyUtils.getSimpleProperty(value, p);
			if (v instanceof Character && (Character) v == 0)
				continue; // unset char: not representable in XML, the reader keeps the default
			if (v instanceof Collection) {
				for (Object item : (Collection<?>) v)
					if (item != null)
						el.appendChild(element(doc, p, item, item.getClass()));
			} else if (v != null) {
				el.appendChild(element(doc, p, v, pd.getPropertyType()));
			}
		}
		return el;
	}

	private static String format(Object value, Class<?> declared) {
		if (value instanceof Date) {
			Class<?> c = Date.class.isAssignableFrom(declared) ? declared : value.getClass();
			return new SimpleDateFormat(XmlReader.pattern(c)).format((Date) value);
		}
		return String.valueOf(value).replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]", "");
	}
}
