package open.unreal.web.convert.Morpher;

/**
 * Morphs a java.util.Date, or text that one of the given formats reads whole, to a java.sql.Timestamp.
 */
public class TimestampMorpher extends DateMorpher {

	public TimestampMorpher(String[] formats) {
		super(formats);
	}

	@Override
	protected Object create(long time) {
		return new java.sql.Timestamp(time);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class morphsTo() {
		return java.sql.Timestamp.class;
	}
}
