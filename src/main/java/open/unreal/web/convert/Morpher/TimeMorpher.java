package open.unreal.web.convert.Morpher;

/**
 * Morphs a java.util.Date, or text that one of the given formats reads whole, to a java.sql.Time.
 */
public class TimeMorpher extends DateMorpher {

	public TimeMorpher(String[] formats) {
		super(formats);
	}

	@Override
	protected Object create(long time) {
		return new java.sql.Time(time);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class morphsTo() {
		return java.sql.Time.class;
	}
}
