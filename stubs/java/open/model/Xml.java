/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

import java.io.StringReader;
import java.util.*;

import javax.xml.XMLConstants;
import javax.xml.parsers.*;

import org.w3c.dom.*;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

// RecordVO: <field name type>value</field>s. Record set (the kind is the tag): <field name type/>s, then <row>s
// of a <value> per field. MulripleVO: an optional RecordVO, then the record sets. A null value has null="true".
final class Xml {
	private static final String RECORD = "RecordVO", SET = "RecordSetVO", PSET = "PersistenceRecordSetVO";

	static String write(Object vo) {
		StringBuilder sb = new StringBuilder();
		if (vo instanceof MulripleVO) {
			MulripleVO m = (MulripleVO) vo;
			sb.append("<MulripleVO>");
			if (m.getRecordVO() != null)
				record(sb, m.getRecordVO());
			for (IRecordSetVO s : m.getRecordSets())
				set(sb, s);
			sb.append("</MulripleVO>");
		} else if (vo instanceof RecordVO) {
			record(sb, (RecordVO) vo);
		} else {
			set(sb, (IRecordSetVO) vo);
		}
		return sb.toString();
	}

	private static void record(StringBuilder sb, RecordVO r) {
		sb.append("<RecordVO>");
		for (int i = 0; i < r.size(); i++)
			value(sb, "field", field(r.getField(i)), r.getValue(i));
		sb.append("</RecordVO>");
	}

	private static void set(StringBuilder sb, IRecordSetVO s) {
		String tag = s instanceof PersistenceRecordSetVO ? PSET : SET;
		sb.append('<').append(tag).append(s.getName() == null ? "" : " name=\"" + escape(s.getName(), true) + '"').append('>');
		for (int i = 0; i < s.getFieldsSize(); i++)
			sb.append("<field").append(field(s.getField(i))).append("/>");
		for (int i = 0; i < s.size(); i++) {
			sb.append("<row>");
			for (int j = 0; j < s.getRowVO(i).size(); j++)
				value(sb, "value", "", s.getRowVO(i).getValue(j));
			sb.append("</row>");
		}
		sb.append("</").append(tag).append('>');
	}

	private static String field(Field f) {
		return " name=\"" + escape(f.getName(), true) + "\" type=\"" + f.getType().name() + '"';
	}

	private static void value(StringBuilder sb, String tag, String attributes, Object v) {
		sb.append('<').append(tag).append(attributes);
		sb.append(v == null ? " null=\"true\"/>" : '>' + escape(String.valueOf(v), false) + "</" + tag + '>');
	}

	/** Escapes markup and the white space that parsing would change. */
	private static String escape(String s, boolean attribute) {
		s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;");
		return attribute ? s.replace("\n", "&#10;").replace("\t", "&#9;") : s;
	}

	/** Reads a VO from XML whose root element has that name; doctypes are refused. */
	static Object read(String xml, String root) throws ModelException {
		if (xml == null)
			throw new ModelException("no " + root + " XML to read");
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setExpandEntityReferences(false);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			Element e = b.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			if (!root.equals("MulripleVO"))
				return root.equals(RECORD) ? readRecord(e) : readSet(e);
			MulripleVO m = new MulripleVO(null);
			for (Element c : children(e, RECORD, SET, PSET)) {
				if (c.getTagName().equals(RECORD)) {
					m.setRecordVO(readRecord(c));
				} else {
					IRecordSetVO s = readSet(c);
					m.addRecordSet(s.getName(), s);
				}
			}
			return m;
		} catch (Exception x) {
			throw new ModelException("cannot read " + root + " XML: " + x.getMessage(), x);
		}
	}

	private static RecordVO readRecord(Element e) {
		RecordVO r = new RecordVO();
		for (Element f : children(e, "field")) {
			Field.DataType type = Field.DataType.getDataType(f.getAttribute("type"));
			r.add(f.getAttribute("name"), value(f, type), type);
		}
		return r;
	}

	private static IRecordSetVO readSet(Element e) {
		IRecordSetVO s = e.getTagName().equals(PSET) ? new PersistenceRecordSetVO() : new RecordSetVO();
		if (e.hasAttribute("name"))
			s.setName(e.getAttribute("name"));
		for (Element c : children(e, "field", "row")) {
			if (c.getTagName().equals("field")) {
				s.addField(new Field(c.getAttribute("name"), Field.DataType.getDataType(c.getAttribute("type"))));
				continue;
			}
			List<Element> values = children(c, "value");
			RowVO row = new RowVO(s);
			for (int i = 0; i < values.size(); i++)
				row.set(i, value(values.get(i), s.getField(i).getType()));
			s.add(row);
		}
		return s;
	}

	/** The child elements that have one of the names. */
	private static List<Element> children(Element e, String... names) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && Arrays.asList(names).contains(n.getNodeName()))
				list.add((Element) n);
		}
		return list;
	}

	private static Object value(Element e, Field.DataType type) {
		return "true".equals(e.getAttribute("null")) ? null : type.convert(e.getTextContent());
	}
}
