/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

/** A named table: ordered, uniquely named fields (added before any row) and rows shaped by them. */
public interface IRecordSetVO {
	String getName();

	void setName(String name);

	int getFieldsSize();

	Field getField(int index);

	void addField(Field field);

	/** The number of rows. */
	int size();

	RowVO getRowVO(int index);

	/** Appends a row, which must have as many fields as this set. */
	void add(RowVO row);
}
