/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.xml;

public class XmlException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlException(String message) {
		super(message);
	}

	public XmlException(String message, Throwable cause) {
		super(message, cause);
	}
}
