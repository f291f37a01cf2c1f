/*
 * Extends OpenClient so that each client returned by getClient also carries a request interceptor
 * and a response interceptor, added after the parent has built it. The constructors store the
 * proxy host, port and optional credentials in inherited fields.
 */
package open.unreal.service.client;

import open.unreal.service.ServiceException;

import org.apache.http.impl.client.DefaultHttpClient;

public class OpenGzipClient extends OpenClient{
	public OpenGzipClient(){}
	/**
	 * 构造方法，设置代理服务器
	 * @param proxyHostName
	 * @param proxyPort
	*/
	public OpenGzipClient(String proxyHostName,int proxyPort){
		this.proxyHostName=proxyHostName;
		this.proxyPort=proxyPort;
	}
	/**
	 * 构造方法，设置代理服务器及用户、密码信息
	 * @param proxyHostName
	 * @param proxyPort
	 * @param proxyUserName
	 * @param proxyPassword
	*/
	public OpenGzipClient(String proxyHostName,int proxyPort,String proxyUserName,String proxyPassword){
		this.proxyHostName=proxyHostName;
		this.proxyPort=proxyPort;
		this.proxyUserName=proxyUserName;
		this.proxyPassword=proxyPassword;
	}
	@Override
	protected DefaultHttpClient getClient() throws ServiceException{
		DefaultHttpClient client = super.getClient();
		this.initClient(client);
		return client;
	}
	/**
	 * Runs once per built client; both interceptors then apply to every request and response that
	 * client executes.
	 */
	private void initClient(DefaultHttpClient httpClient){
		// 请求内容使用gzip压缩的拦截器   
		httpClient.addRequestInterceptor(new OpenHttpRequestInterceptor());   
		// 使用gzip解压的响应拦截器   
		httpClient.addResponseInterceptor(new OpenHttpResponseInterceptor());   
	}
}
