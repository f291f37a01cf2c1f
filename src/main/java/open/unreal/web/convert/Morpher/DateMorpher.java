/*
 * Turns a value into a java.sql.Date for ezmorph. A null stays null, a java.util.Date keeps its
 * milliseconds, and anything else is read from its trimmed text. morph builds every result through
 * create, and morphsTo names the type, so a subclass that overrides both gets another java.sql
 * type from the same parsing.
 */
package open.unreal.web.convert.Morpher;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import net.sf.ezmorph.MorphException;
import net.sf.ezmorph.ObjectMorpher;

/**
 * Morphs a java.util.Date, or text that one of the given formats reads whole, to a java.sql.Date.
 */
public class DateMorpher implements ObjectMorpher {

	private final String[] formats;

	public DateMorpher(String[] formats) {
		this.formats = formats;
	}

	public Object morph(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof java.util.Date) {
			return create(((java.util.Date) value).getTime());
		}
		String text = value.toString().trim();
		for (String format : formats) {
			ParsePosition position = new ParsePosition(0);
			java.util.Date date = new SimpleDateFormat(format).parse(text, position);
			// A format counts only if it reads the whole text. With yyyy-MM-dd, "2024-05-06 10:11"
			// parses but stops at index 10 of 16, so the next format is tried. The first full
			// match in array order wins.
			if (date != null && position.getIndex() == text.length()) {
				return create(date.getTime());
			}
		}
		// If no format matches, including when the array is empty, morph throws MorphException
		// rather than returning null.
		throw new MorphException("Unable to parse the date " + text);
	}

	/**
	 * @param time milliseconds since 1970
	 * @return the value of morphsTo()
	 */
	protected Object create(long time) {
		return new java.sql.Date(time);
	}

	@SuppressWarnings("rawtypes")
	public Class morphsTo() {
		return java.sql.Date.class;
	}

	@SuppressWarnings("rawtypes")
	public boolean supports(Class clazz) {
		return String.class.isAssignableFrom(clazz) || java.util.Date.class.isAssignableFrom(clazz);
	}
}
