/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.intern;

/** Encoding and date patterns; each OUT_ pattern parses back with its INP_ twin. */
public class International {
	public static final String ENCODING = "UTF-8";
	public static final String INP_DATE = "yyyy-MM-dd";
	public static final String INP_TIME = "HH:mm:ss";
	public static final String INP_DATETIME = "yyyy-MM-dd HH:mm:ss";
	public static final String INP_DATETIMEMSEL = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String OUT_TIME = INP_TIME;
	public static final String OUT_DATETIME = INP_DATETIME;
	public static final String OUT_DATETIMEMSEL = INP_DATETIMEMSEL;
}
