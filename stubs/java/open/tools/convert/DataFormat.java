/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.tools.convert;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import open.intern.International;

/** Formats values as text and escapes text for HTML and script strings; null gives null. */
public class DataFormat {
	private DataFormat() {
	}

	public static String format(Object value) {
		if (value instanceof Timestamp) {
			return format(value, International.OUT_DATETIMEMSEL);
		} else if (value instanceof Time) {
			return format(value, International.OUT_TIME);
		} else if (value instanceof java.sql.Date) {
			return format(value, International.INP_DATE);
		} else if (value instanceof Date) {
			return format(value, International.OUT_DATETIME);
		}
		return value == null ? null : value.toString();
	}

	public static String format(Object value, String pattern) {
		if (value == null || pattern == null) {
			return format(value);
		} else if (value instanceof Date) {
			return new SimpleDateFormat(pattern).format(value);
		} else if (value instanceof Number) {
			return new DecimalFormat(pattern).format(value);
		}
		return value.toString();
	}

	public static String formatToHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String formatToVar(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\x3c"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String formatToVarHtml(String text) {
		return formatToHtml(formatToVar(text));
	}
}
