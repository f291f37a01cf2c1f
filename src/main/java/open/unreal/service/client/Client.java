package open.unreal.service.client;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Client端 鏈接支持
 *
 */
public class Client {

	/**
	 * 構造函數
	 */
	private Client() {

		// Instances are not needed; only the static factories are used.
		super();
	}

	/**
	 * 取得HttpClient
	 * @return DefaultHttpClient
	 */
	public static DefaultHttpClient getClient() {
		// Every call returns a new client with its own connection manager. The caller owns it and
		// must shut it down.
		return new DefaultHttpClient();
	}

	/**
	 * 取得經代理的HttpClient
	 * @param hostName 代理服務器名
	 * @param port 端口號
	 * @return DefaultHttpClient
	 */
	public static DefaultHttpClient getClient(String hostName, int port) {

		// 創建HttpClient對象
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpHost proxy = new HttpHost(hostName, port);
		// 設置代理
		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		return httpClient;
	}

	/**
	 * 取得經代理並需驗證的HttpClient
	 * @param hostName 代理服務器名
	 * @param port 端口號
	 * @param userName 用戶名
	 * @param password 密碼
	 * @return DefaultHttpClient
	 */
	public static DefaultHttpClient getClient(String hostName, int port, String userName, String password) {
		// 創建HttpClient對象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// 設置驗證
		AuthScope auth = new AuthScope(hostName, port);
		// The credentials are scoped to the proxy's host and port, so they answer the proxy's
		// challenge only.
		UsernamePasswordCredentials credential = new UsernamePasswordCredentials(userName, password);
		httpClient.getCredentialsProvider().setCredentials(auth, credential);

		HttpHost proxy = new HttpHost(hostName, port);
		// 設置代理
		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		return httpClient;
	}

}
