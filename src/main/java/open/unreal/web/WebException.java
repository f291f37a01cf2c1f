package open.unreal.web;

/**
 * WEB处理异常
 */
public class WebException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message 信息
	 */
	public WebException(String message) {
		super(message);
	}

	/**
	 * @param message 信息
	 * @param cause 异常
	 */
	public WebException(String message, Throwable cause) {
		super(message, cause);
	}
}
