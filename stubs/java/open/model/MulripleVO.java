/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

import java.util.*;

/** A record together with named record sets. */
public class MulripleVO {
	private RecordVO recordVO;
	private final Map<String, IRecordSetVO> recordSets = new LinkedHashMap<String, IRecordSetVO>();

	public MulripleVO(RecordVO recordVO) { this.recordVO = recordVO; }

	public RecordVO getRecordVO() { return recordVO; }

	public void setRecordVO(RecordVO recordVO) { this.recordVO = recordVO; }

	/** A copy of the record sets, in the order their names were first added. */
	public List<IRecordSetVO> getRecordSets() { return new ArrayList<IRecordSetVO>(recordSets.values()); }

	/** Keeps the set under that name, which becomes its name; a set kept under the same name is replaced in place. */
	public void addRecordSet(String name, IRecordSetVO set) {
		set.setName(name);
		recordSets.put(name, set);
	}

	public String toXml() { return Xml.write(this); }

	public static MulripleVO toInstance(String xml) throws ModelException {
		return (MulripleVO) Xml.read(xml, "MulripleVO");
	}
}
