/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model.type;

import open.model.*;

/** Builds empty VOs (fields present, values null, no rows) of the annotated shapes. */
public final class VOFactory {
	private VOFactory() {
	}

	public static RecordVO getVO(RecordVOType type) {
		RecordVO r = new RecordVO();
		for (Field f : fields(type.names(), type.types()))
			r.add(f.getName(), null, f.getType());
		return r;
	}

	/** A PersistenceRecordSetVO for PERSISTENCERECORDSETVO, else a RecordSetVO. */
	public static IRecordSetVO getVO(RecordSetVOType type, MRecordSetVOType.VOType voType) {
		return set(type.name(), type.names(), type.types(), voType);
	}

	public static MulripleVO getVO(MulripleVOType type) {
		MulripleVO m = new MulripleVO(getVO(type.record()));
		for (MRecordSetVOType s : type.recordSets())
			m.addRecordSet(s.name(), set(s.name(), s.names(), s.types(), s.type()));
		return m;
	}

	private static IRecordSetVO set(String name, String[] names, Field.DataType[] types, MRecordSetVOType.VOType voType) {
		IRecordSetVO s = voType == MRecordSetVOType.VOType.PERSISTENCERECORDSETVO ? new PersistenceRecordSetVO()
				: new RecordSetVO();
		s.setName(name);
		for (Field f : fields(names, types))
			s.addField(f);
		return s;
	}

	private static Field[] fields(String[] names, Field.DataType[] types) {
		Field[] fields = new Field[names.length];
		for (int i = 0; i < names.length; i++)
			fields[i] = new Field(names[i], types[i]);
		return fields;
	}
}
