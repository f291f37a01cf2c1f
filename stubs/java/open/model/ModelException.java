/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.model;

public class ModelException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModelException(String message) {
		super(message);
	}

	public ModelException(String message, Throwable cause) {
		super(message, cause);
	}
}
