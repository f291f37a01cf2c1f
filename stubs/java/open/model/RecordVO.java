/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

import java.util.ArrayList;
import java.util.List;

/** A single record: ordered, uniquely named fields with values of their types. */
public class RecordVO {
	private final List<Field> fields = new ArrayList<Field>();
	private final List<Object> values = new ArrayList<Object>();

	public RecordVO() {
	}

	public int size() { return fields.size(); }

	public Field getField(int index) { return fields.get(index); }

	public Field getField(String name) {
		int i = indexOf(name);
		return i < 0 ? null : fields.get(i);
	}

	public Object getValue(int index) { return values.get(index); }

	/** Sets the field to the value converted to the type; a field of that name keeps its place, else it is appended. */
	public void add(String name, Object value, Field.DataType type) {
		Field f = new Field(name, type);
		Object v = type.convert(value);
		int i = indexOf(name);
		if (i < 0) {
			fields.add(f);
			values.add(v);
		} else {
			fields.set(i, f);
			values.set(i, v);
		}
	}

	public String toXml() { return Xml.write(this); }

	public static RecordVO toInstance(String xml) throws ModelException {
		return (RecordVO) Xml.read(xml, "RecordVO");
	}

	private int indexOf(String name) {
		for (int i = 0; i < fields.size(); i++)
			if (fields.get(i).getName().equals(name))
				return i;
		return -1;
	}
}
