package open.unreal.service;

/**
 * 請求異常: the request could not be made or was refused.
 */
public class RequestException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/**
	 * 構造函數
	 * @param message 信息
	 * @param cause 異常
	 */
	public RequestException(String message, Throwable cause) {
		super(message, cause);
	}

}
