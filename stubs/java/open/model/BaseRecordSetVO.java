/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

import java.util.ArrayList;
import java.util.List;

/** The code shared by RecordSetVO and PersistenceRecordSetVO. */
abstract class BaseRecordSetVO implements IRecordSetVO {
	private String name;
	private final List<Field> fields = new ArrayList<Field>();
	private final List<RowVO> rows = new ArrayList<RowVO>();

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public int getFieldsSize() { return fields.size(); }

	public Field getField(int index) { return fields.get(index); }

	public int size() { return rows.size(); }

	public RowVO getRowVO(int index) { return rows.get(index); }

	public void addField(Field field) {
		fields.add(field);
	}

	public void add(RowVO row) {
		rows.add(row);
	}
}
