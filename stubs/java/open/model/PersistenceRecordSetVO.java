/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

/** A record set of a separate kind, for persistence; it is not a RecordSetVO. */
public class PersistenceRecordSetVO extends BaseRecordSetVO {
	public PersistenceRecordSetVO() {
	}
}
