package open.unreal.web.convert.Morpher;

import net.sf.ezmorph.ObjectMorpher;

/**
 * Morphs text in one of the given formats, or a java.util.Date, to a java.sql.Time.
 */
public class TimeMorpher implements ObjectMorpher {

	private final net.sf.ezmorph.object.DateMorpher textMorpher;

	public TimeMorpher(String[] formats) {
		textMorpher = new net.sf.ezmorph.object.DateMorpher(formats);
	}

	public Object morph(Object value) {
		java.util.Date date = value instanceof java.util.Date ? (java.util.Date) value : (java.util.Date) textMorpher.morph(value);
		return date == null ? null : new java.sql.Time(date.getTime());
	}

	@SuppressWarnings("rawtypes")
	public Class morphsTo() {
		return java.sql.Time.class;
	}

	@SuppressWarnings("rawtypes")
	public boolean supports(Class clazz) {
		return String.class.isAssignableFrom(clazz) || java.util.Date.class.isAssignableFrom(clazz);
	}
}
