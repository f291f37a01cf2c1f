package open.unreal.service;

/**
 * 服務異常
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 構造函數
	 */
	public ServiceException() {
		super();
	}

	/**
	 * 構造函數
	 * @param message 信息
	 */
	public ServiceException(String message) {
		super(message);
	}

	/**
	 * 構造函數
	 * @param cause 異常
	 */
	public ServiceException(Throwable cause) {
		super(cause);
	}

	/**
	 * 構造函數
	 * @param message 信息
	 * @param cause 異常
	 */
	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
