package open.unreal.service;

/**
 * 執行異常: the server answered with an error, carried as the message.
 */
public class ExecuteException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/**
	 * 構造函數
	 * @param message 信息
	 */
	public ExecuteException(String message) {
		super(message);
	}

}
