package open.unreal.service.client;

import open.unreal.service.ServiceException;

/**
 * Client接口
 *
 */
public interface IClient {

	/**
	 * 設置字符集
	 * @param charsetName 字符集
	 */
	public void setCharsetName(String charsetName);

	/**
	 * 設置超時時間
	 * @param timeOut 超時時間
	 */
	public void setTimeOut(int timeOut);

	/**
	 * 設置SSL類型
	 * @param sslType ssl類型
	 */
	public void setSSLType(String sslType);

	/**
	 * 設置SSL端口
	 * @param sslPort 端口
	 */
	public void setSSLPort(int sslPort);

	/**
	 * 設置SSL端口為 443
	 */
	public void setSSL();

	/**
	 * 注冊
	 * @param serviceUrl 地址
	 * @param user 用戶名
	 * @param password 密碼
	 * @throws ServiceException 服務異常
	 */
	public void register(String serviceUrl, String user, String password) throws ServiceException;

	/**
	 * 遠程調用
	 * @param serviceName 服務名
	 * @param method 調用方法
	 * @param params 調用參數
	 * @return 調用結果
	 * @throws ServiceException 服務異常
	 */
	public Object rpc(String serviceName, String method, Object... params) throws ServiceException;

	/**
	 * 遠程調用
	 * @param serviceName 服務名
	 * @param method 調用方法
	 * @param params 調用參數
	 * @param timeOut 超時時間
	 * @return 調用結果
	 * @throws ServiceException 服務異常
	 */
	public Object rpc(String serviceName, String method, int timeOut, Object... params) throws ServiceException;

	/**
	 * 遠程調用
	 * @param serviceUrl 調用地址
	 * @param user 用戶名
	 * @param password 密碼
	 * @param serviceName 服務名
	 * @param method 方法名
	 * @param params 參數
	 * @return 調用結果
	 * @throws ServiceException 服務異常
	 */
	public Object rpc(String serviceUrl, String user, String password, String serviceName, String method, Object... params) throws ServiceException;

	/**
	 * 遠程調用
	 * @param serviceUrl 調用地址
	 * @param user 用戶名
	 * @param password 密碼
	 * @param serviceName 服務名
	 * @param method 方法名
	 * @param params 參數
	 * @param timeOut 超時時間
	 * @return 調用結果
	 * @throws ServiceException 服務異常
	 */
	public Object rpc(String serviceUrl, String user, String password, String serviceName, String method, int timeOut, Object... params) throws ServiceException;

	/**
	 * 關閉
	 */
	public void close();
}
