package open.unreal.service;

/**
 * 響應異常
 */
public class ResponsionException extends ServiceException {
	/**
	 * OpenClient throws this when reading the response times out, which lets callers tell it apart
	 * from a refused request.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 構造函數
	 */
	public ResponsionException() {
		super();
	}

	/**
	 * 構造函數
	 * @param message 信息
	 */
	public ResponsionException(String message) {
		super(message);
	}

	/**
	 * 構造函數
	 * @param cause 異常
	 */
	public ResponsionException(Throwable cause) {
		super(cause);
	}

	/**
	 * 構造函數
	 * @param message 信息
	 * @param cause 異常
	 */
	public ResponsionException(String message, Throwable cause) {
		super(message, cause);
	}

}
