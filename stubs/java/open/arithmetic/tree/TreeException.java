/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.arithmetic.tree;

public class TreeException extends Exception {
	private static final long serialVersionUID = 1L;

	public TreeException(String message) {
		super(message);
	}

	public TreeException(String message, Throwable cause) {
		super(message, cause);
	}
}
