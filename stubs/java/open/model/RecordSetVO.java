/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

public class RecordSetVO extends BaseRecordSetVO {
	public RecordSetVO() {
	}

	public String toXml() { return Xml.write(this); }

	public static RecordSetVO toInstance(String xml) throws ModelException {
		return (RecordSetVO) Xml.read(xml, "RecordSetVO");
	}
}
