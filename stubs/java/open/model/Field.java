/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/** A named, typed field of a RecordVO or a record set. */
public class Field {
	private final String name;
	private final DataType type;

	public Field(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}

	/** Values are held as String, Integer, Long, Double, BigDecimal, Boolean, java.sql Date, Time (whole seconds), Timestamp. */
	public enum DataType {
		STRING, INTEGER, LONG, DOUBLE, DECIMAL, BOOLEAN, DATE, TIME, TIMESTAMP;

		/** The type of that name, ignoring case. */
		public static DataType getDataType(String name) {
			for (DataType t : values())
				if (name != null && t.name().equalsIgnoreCase(name.trim()))
					return t;
			throw new IllegalArgumentException("unknown data type: " + name);
		}

		/** A value or its text as this type's Java value (blank text is null but for STRING); String.valueOf of it converts back. */
		Object convert(Object v) {
			if (v == null || this == STRING)
				return v == null ? null : v.toString();
			if (v instanceof String && (v = ((String) v).trim()).equals(""))
				return null;
			String s = v instanceof String ? (String) v : null;
			try {
				switch (this) {
				case INTEGER:
					return v instanceof Integer ? v : Integer.valueOf(decimal(v, s).intValueExact());
				case LONG:
					return v instanceof Long ? v : Long.valueOf(decimal(v, s).longValueExact());
				case DOUBLE:
					return s == null ? Double.valueOf(((Number) v).doubleValue()) : Double.valueOf(s);
				case DECIMAL:
					return decimal(v, s);
				case BOOLEAN:
					if (s == null || !s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false"))
						return (Boolean) v;
					return Boolean.valueOf(s);
				case DATE: // yyyy-MM-dd, a time part is dropped
					return Date.valueOf(s != null ? s.split("[ T]")[0] : new Date(millis(v)).toString());
				case TIME: // HH:mm:ss, a date part and fractions of a second are dropped
					s = s != null ? s.substring(s.lastIndexOf(' ') + 1) : new Time(millis(v)).toString();
					return Time.valueOf(s.split("\\.")[0]);
				default: // TIMESTAMP: yyyy-MM-dd[ HH:mm:ss[.fraction]]
					if (s == null)
						return v instanceof Timestamp ? v : new Timestamp(millis(v));
					return Timestamp.valueOf(s.indexOf(':') < 0 ? s + " 00:00:00" : s);
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("cannot convert " + v.getClass().getSimpleName() + " '" + v + "' to " + name(), e);
			}
		}

		private static BigDecimal decimal(Object v, String s) {
			return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(s != null ? s : ((Number) v).toString());
		}

		private static long millis(Object v) {
			return v instanceof java.util.Date ? ((java.util.Date) v).getTime() : ((Number) v).longValue();
		}
	}
}
