/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

/** One row of a record set, with the fields the set had when the row was made; values start null. */
public class RowVO {
	private final Field[] fields;
	private final Object[] values;

	public RowVO(IRecordSetVO set) {
		fields = new Field[set.getFieldsSize()];
		for (int i = 0; i < fields.length; i++)
			fields[i] = set.getField(i);
		values = new Object[fields.length];
	}

	public int size() { return fields.length; }

	public Field getField(int index) { return fields[index]; }

	public Field getField(String name) {
		for (Field f : fields)
			if (f.getName().equals(name))
				return f;
		return null;
	}

	public Object getValue(int index) { return values[index]; }

	/** Sets the value, converted to the field's type; an unknown name throws IllegalArgumentException. */
	public void setValue(String name, Object value) {
		for (int i = 0; i < fields.length; i++)
			if (fields[i].getName().equals(name)) {
				set(i, value);
				return;
			}
		throw new IllegalArgumentException("no field " + name);
	}

	void set(int index, Object value) {
		values[index] = fields[index].getType().convert(value);
	}
}
