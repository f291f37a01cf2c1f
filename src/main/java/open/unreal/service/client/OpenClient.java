package open.unreal.service.client;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import open.intern.International;
import open.unreal.service.ExecuteException;
import open.unreal.service.RequestException;
import open.unreal.service.ResponsionException;
import open.unreal.service.ServiceException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * 開放式Client
 *
 */
public class OpenClient implements IClient {

	/**
	 * 編碼
	 */
	private String charsetName = International.ENCODING;

	/**
	 * 設置編碼
	 * @param charsetName 編碼名
	 */
	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	/**
	 * 代理服務器地址
	 */
	protected String proxyHostName = null;

	/**
	 * 代理服務器端口號
	 */
	protected int proxyPort = 80;

	/**
	 * 代理服務器用戶名
	 */
	protected String proxyUserName = null;

	/**
	 * 代理服務器密碼
	 */
	protected String proxyPassword = null;

	/**
	 * httpClient 物件
	 */
	private DefaultHttpClient httpClient = null;

	/**
	 * 超時時間
	 */
	private int timeOut = 5 * 60 * 1000;

	/**
	 * 設置超時時間
	 * @param timeOut 超時時間 單位 毫秒
	 */
	public void setTimeOut(int timeOut) {
		// A value of 0 or less means no socket timeout is set on the post. The default is 5 * 60 *
		// 1000 = 300000 ms, which is five minutes.
		this.timeOut = timeOut;
	}

	/**
	 * 構造函數
	 */
	public OpenClient() {
		super();
	}

	/**
	 * 構造函數
	 * @param proxyHostName 代理服務器地址
	 * @param proxyPort 代理服務器端口號
	 */
	public OpenClient(String proxyHostName, int proxyPort) {
		super();
		this.proxyHostName = proxyHostName;
		this.proxyPort = proxyPort;
	}

	/**
	 * 構造函數
	 * @param proxyHostName 代理服務器地址
	 * @param proxyPort 代理服務器端口號
	 * @param proxyUserName 代理服務器用戶名
	 * @param proxyPassword 代理服務器密碼
	 */
	public OpenClient(String proxyHostName, int proxyPort, String proxyUserName, String proxyPassword) {
		super();
		this.proxyHostName = proxyHostName;
		this.proxyPort = proxyPort;
		this.proxyUserName = proxyUserName;
		this.proxyPassword = proxyPassword;
	}

	/**
	 * 取得HttpClient
	 * @return DefaultHttpClient
	 * @throws ServiceException SSL設置錯誤
	 */
	protected DefaultHttpClient getClient() throws ServiceException {

		DefaultHttpClient client = null;
		// 依代理設置建立
		if (proxyHostName == null) {
			// A proxy user name without a proxy host is ignored. Credentials are used only
			// together with a proxy.
			client = Client.getClient();
		} else if (proxyUserName == null) {
			client = Client.getClient(proxyHostName, proxyPort);
		} else {
			client = Client.getClient(proxyHostName, proxyPort, proxyUserName, proxyPassword);
		}

		try {

			// The https scheme is registered only for a positive port. The default of -1 leaves
			// the client's own https handling.
			if (sslPort > 0) {
				setSSL(client, sslType, sslPort);
			}

			return client;

		} catch (Exception e) {
			// Any failure from SSL setup, such as an unknown sslType, is wrapped here.
			throw new ServiceException("Set ssl error", e);
		}

	}

	/**
	 * 設置SSL環境
	 * @param base HttpClient物件
	 * @param sslType ssl類型
	 * @param sslPort 端口號
	 * @throws NoSuchAlgorithmException 不可用的編碼
	 * @throws KeyManagementException key處理時發生錯誤
	 */
	private static void setSSL(HttpClient base, String sslType, int sslPort) throws NoSuchAlgorithmException, KeyManagementException {

		SSLContext ctx = SSLContext.getInstance(sslType);

		// 使用系統預設的受信任證書
		ctx.init(null, null, null);
		SSLSocketFactory ssf = new SSLSocketFactory(ctx);

		ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		ClientConnectionManager ccm = base.getConnectionManager();

		SchemeRegistry sr = ccm.getSchemeRegistry();

		// This replaces any https scheme in this client's registry. sslPort becomes the port used
		// for https URLs that name none.
		sr.register(new Scheme("https", ssf, sslPort));
	}

	/**
	 * 服務地址
	 */
	private String serviceUrl = null;

	/**
	 * 用戶名
	 */
	private String user = null;

	/**
	 * 密碼
	 */
	private String password = null;

	/**
	 * SSL端口
	 */
	private int sslPort = -1;

	/**
	 * SSL類型
	 */
	private String sslType = "SSL";

	/**
	 * 設置SSL類型
	 * @param sslType ssl類型
	 */
	public void setSSLType(String sslType) {
		this.sslType = sslType;
	}

	/**
	 * 設置SSL端口
	 * @param sslPort 端口號
	 */
	public void setSSLPort(int sslPort) {
		this.sslPort = sslPort;
	}

	/**
	 * 設置SSL端口為 443
	 */
	public void setSSL() {
		this.sslPort = 443;
	}

	/**
	 * 注冊
	 * @param serviceUrl 地址
	 * @param user 用戶名
	 * @param password 密碼
	 * @throws ServiceException 服務異常
	 */
	public void register(String serviceUrl, String user, String password) throws ServiceException {
		this.serviceUrl = serviceUrl;
		this.user = user;
		this.password = password;
		// Builds the shared client once, using the proxy and SSL settings as they are now; later
		// changes do not reach it. Call this before the short rpc overloads or close, both of
		// which use httpClient. A client registered before is shut down first.
		if (this.httpClient != null)
			close();
		this.httpClient = getClient();
	}

	/**
	 * 關閉
	 */
	public void close() {
		// Only the shared client is shut down. Calls that pass their own URL create and close a
		// separate client.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Rpc 調用
	 * @param serviceName 服務名
	 * @param method 調用方法
	 * @param params 調用參數
	 * @return 調用結果
	 * @throws ServiceException 服務異常
	 */
	public Object rpc(String serviceName, String method, Object... params) throws ServiceException {
		// Falls back to the instance timeout.
		return rpc(serviceName, method, timeOut, params);
	}

	/**
	 * Rpc 調用
	 * @param serviceName 服務名
	 * @param method 調用方法
	 * @param params 調用參數
	 * @param timeOut 超時時間
	 * @return 調用結果
	 * @throws ServiceException 服務異常
	 */
	public Object rpc(String serviceName, String method, int timeOut, Object... params) throws ServiceException {
		// Reuses the registered URL, credentials and shared client. The connection stays open
		// across calls until close.
		return rpc(httpClient, charsetName, serviceUrl, timeOut, user, password, serviceName, method, params);
	}

	/**
	 * Rpc 調用
	 * @param serviceUrl 地址
	 * @param user 用戶名
	 * @param password 密碼
	 * @param serviceName 服務名
	 * @param method 調用方法
	 * @param params 調用參數
	 * @return 調用結果
	 * @throws ServiceException 服務異常
	 */
	public Object rpc(String serviceUrl,String user,String password, String serviceName, String method, Object... params) throws ServiceException {
		return rpc(serviceUrl,user,password,serviceName, method, timeOut, params);
	}

	/**
	 * Rpc 調用
	 * @param serviceUrl 調用地址
	 * @param user 用戶名
	 * @param password 密碼
	 * @param serviceName 服務名
	 * @param method 調用方法
	 * @param params 調用參數
	 * @param timeOut 超時時間
	 * @return 調用結果
	 * @throws ServiceException 服務異常
	 */
	public Object rpc(String serviceUrl,String user,String password, String serviceName, String method, int timeOut, Object... params) throws ServiceException {
		// A new client for each call, shut down in finally whether the call returns or throws.
		DefaultHttpClient httpClient = getClient();
		try {
			return rpc(httpClient, charsetName, serviceUrl, timeOut, user, password, serviceName, method, params);
	
		} finally{
			httpClient.getConnectionManager().shutdown();
		}
	}


	/**
	 * Rpc 調用
	 * @param httpClient HttpClient物件
	 * @param charsetName 編碼
	 * @param serviceUrl 調用地址
	 * @param timeOut 超時時間
	 * @param user 用戶名
	 * @param password 密碼
	 * @param serviceName 服務名
	 * @param method 調用方法
	 * @param params 調用參數
	 * @return 調用結果
	 * @throws ServiceException 服務異常
	 */
	private static Object rpc(DefaultHttpClient httpClient,String charsetName,String serviceUrl,int timeOut,String user,String password,
			String serviceName, String method, Object... params)
			throws ServiceException {

		// Sends everything as a URL-encoded form POST. The reply is read into an array of two
		// strings: a marker or class name, then the body.
		Object rtn = null;
		// 創建httpPost
		HttpPost httpPost = new HttpPost(serviceUrl);
		// 創建參數列表
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 會話號
		nvps.add(new BasicNameValuePair("openHandX-unreal_requestId", UUID.randomUUID().toString()));
		// 結果類型
		nvps.add(new BasicNameValuePair("openHandX-unreal_result", "xml"));
		// 用戶名
		nvps.add(new BasicNameValuePair("openHandX-unreal_name", user));
		// 密碼
		nvps.add(new BasicNameValuePair("openHandX-unreal_password", password));
		// 服務
		nvps.add(new BasicNameValuePair("openHandX-unreal_service", serviceName));
		// 方法
		nvps.add(new BasicNameValuePair("openHandX-unreal_method", method));
		// 參數
		if (params == null || params.length == 0) {
			// 參數數量
			nvps.add(new BasicNameValuePair("openHandX-unreal_paramCount", "0"));
		} else {
			// 參數數量
			nvps.add(new BasicNameValuePair("openHandX-unreal_paramCount", String.valueOf(params.length)));
			
			// Parameter i goes out as params+i, with paramTypes+i only when it is non-null. A null
			// is sent as the text "null" with no type. For example, (5, null) sends paramCount 2,
			// paramTypes0 java.lang.Integer, params0 as the converted 5, and params1 "null".
			for (int i = 0; i < params.length; i++) {
				if (params[i] == null) {
					// 設值
					nvps.add(new BasicNameValuePair("openHandX-unreal_params" + i, "null"));
				} else {
					// 設定類型
					nvps.add(new BasicNameValuePair("openHandX-unreal_paramTypes" + i, params[i].getClass().getName()));
					try {
						// 設值
						nvps.add(new BasicNameValuePair("openHandX-unreal_params" + i, ClientConvert.toString(params[i])));
					} catch (Exception e) {
						// A conversion failure aborts before anything is sent.
						throw new ServiceException("Character data conversion errors", e);
					}
				}
			}
		}

		// 輸入流
		InputStream in = null;
		// 結果
		String[] result = null;
		try {
			// 有設定超時時間
			if (timeOut > 0) {
				HttpConnectionParams.setSoTimeout(httpPost.getParams(), timeOut);
			}

			// 設置參數
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, charsetName));

		} catch (Exception e) {
			// An unsupported charsetName, for example, ends up here as a RequestException.
			throw new RequestException("Request failed", e);
		}

		// A ServiceException from the reader passes through unchanged. A timeout becomes
		// ResponsionException, a refused or unreachable host becomes RequestException, and
		// anything else becomes ServiceException.
		try {

			// 執行
			HttpResponse response = httpClient.execute(httpPost);
			// 響應實體
			HttpEntity entity = response.getEntity();
			// 從實體取得輸入流
			in = entity.getContent();
			// 取讀取結果
			result = Reader.readConvert(in);

		} catch (ServiceException e) {
			// 服務異常直接丟出
			throw e;
		} catch (SocketTimeoutException e) {
			throw new ResponsionException("Response time out", e);
		} catch (ConnectException e) {
			throw new RequestException("Request refused", e);
		} catch (NoRouteToHostException e) {
			throw new RequestException("Request refused", e);
		} catch (Exception e) {
			throw new ServiceException("Request error", e);
		} finally {
			try {
				// Close errors are ignored, including the case where in was never set, so they
				// cannot replace the exception already in flight.
				in.close();
			} catch (Exception e) {
			}
		}

		// 解析結果
		if ("null".equals(result[0])) {
			// A first element of "null" means a null result. "error" raises ExecuteException with
			// the second element as its message. Any other value names the class used to decode
			// the second element.
			rtn = null;

		} else if ("error".equals(result[0])) {
			throw new ExecuteException(result[1]);
		} else {
			try {
				rtn = ClientConvert.stringToObject(result[0], result[1]);
			} catch (Exception e) {
				throw new ServiceException("Character conversion data error", e);
			}

		}
		return rtn;
	}



}
