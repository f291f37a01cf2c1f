/*
 * Sends remote calls to a service URL as URL-encoded HTTP POST forms and returns the response body
 * as a string. The private static rpc builds the form from user, password, service, method and
 * parameters, posts it, and reads the body with Reader.readSource; a body of "null" becomes null
 * and a body starting with "<html>" becomes a ServiceException. Proxy, SSL, charset and timeout
 * fields are read by getClient when it builds a client. Overloads without a URL use what register
 * stored, so register must run first; overloads taking a URL build their own client and shut it
 * down afterwards.
 */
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

public class OpenClientXmlSrc implements IClient{
	protected String charsetName =International.ENCODING;
	protected String proxyHostName=null;
	protected int proxyPort = 80;
	protected String proxyUserName=null;
	protected String proxyPassword=null;
	protected DefaultHttpClient httpClient = null;
	/**
	 * Socket read timeout in milliseconds, passed to each post; 0 leaves the client's own timeout
	 * in place.
	 */
	protected int timeOut = 300000;//默认5分钟
	
	/**
	 * 设置编码
	 * @param charsetName
	*/
	public void setCharsetName(String charsetName){
		this.charsetName=charsetName;
	}
	
	public void setTimeOut(int timeOut){
		this.timeOut=timeOut;
	}
	
	public OpenClientXmlSrc(){}
	/**
	 * 构造方法，设置代理服务器
	 * @param proxyHostName
	 * @param proxyPort
	*/
	public OpenClientXmlSrc(String proxyHostName,int proxyPort){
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
	public OpenClientXmlSrc(String proxyHostName,int proxyPort,String proxyUserName,String proxyPassword){
		this.proxyHostName=proxyHostName;
		this.proxyPort=proxyPort;
		this.proxyUserName=proxyUserName;
		this.proxyPassword=proxyPassword;
	}
	/**
	 * With no proxy host it asks Client for a direct client, with a host but no user name for a
	 * plain proxy client, and otherwise for an authenticated proxy client. An https scheme is
	 * added only when sslPort is above zero, and any SSL setup failure is wrapped in a
	 * ServiceException.
	 */
	protected DefaultHttpClient getClient() throws ServiceException{
		DefaultHttpClient client = null;
		if(proxyHostName==null){
			client=Client.getClient();
		}else{
			if(proxyUserName==null){
				client=Client.getClient(proxyHostName,proxyPort);
			}else{
				client=Client.getClient(proxyHostName,proxyPort,proxyUserName,proxyPassword);
			}
		}
		try{
			if(sslPort>0){
				setSSL(client,sslType,sslPort);
			}
		}catch(Exception e){
			throw new ServiceException("Set ssl error",e);
		}
		return client;
	}
	/**
	 * 设置ssl
	 * @param base
	 * @param sslType
	 * @param sslPort
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 */
    private static void setSSL(HttpClient base,String sslType,int sslPort) 
    	throws NoSuchAlgorithmException, KeyManagementException { 
		SSLContext ctx = SSLContext.getInstance(sslType);
		ctx.init(null, null, null);
		SSLSocketFactory ssf = new SSLSocketFactory(ctx); 
		ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER); 
		ClientConnectionManager ccm = base.getConnectionManager();
		SchemeRegistry sr = ccm.getSchemeRegistry(); 
		// Requests with https URLs then go through this socket factory on sslPort.
		sr.register(new Scheme("https", ssf, sslPort));
    }
    private String serviceUrl=null;
    private String user=null;
    private String password=null;
    /**
     * At -1 no https scheme is added; setSSL() sets 443 and setSSLPort sets any port.
     */
    private int sslPort=-1;
    private String sslType="SSL";
    public void setSSLType(String sslType){
    	this.sslType=sslType;
    }
    public void setSSLPort(int sslPort){
    	this.sslPort=sslPort;
    }
    public void setSSL(){
    	sslPort=443;
    }
    /**
     * A client built earlier is shut down before a new one is made, so repeated calls drop the old
     * connections. Proxy and SSL settings must be set before this call to reach the shared client.
     */
    public void register(String serviceUrl,String user,String password) throws ServiceException{
    	this.serviceUrl=serviceUrl;
    	this.user=user;
    	this.password=password;
    	if(httpClient!=null) close();
    	httpClient = getClient();
    }
    public void close(){
    	httpClient.getConnectionManager().shutdown();
    }

    /**
     * rpc
     * @param serviceName
     * @param method
     * @param params
     * @return
     * @throws ServiceException
    */
	public String rpc(String serviceName,String method,Object... params) throws ServiceException{
		// Uses the instance timeOut; the overload below lets one call override it.
		return rpc(serviceName,method,timeOut,params);
	}
	public String rpc(String serviceName,String method,int timeOut,Object... params) throws ServiceException{
		return rpc(httpClient,charsetName,serviceUrl,timeOut,user,password,serviceName,method,params);
	}
	
	/**
	 * 
	 * @param serviceUrl
	 * @param user
	 * @param password
	 * @param serviceName
	 * @param method
	 * @param params
	 * @return
	 * @throws ServiceException
	*/
	public String rpc(String serviceUrl,String user,String password,String serviceName,String method,Object... params) 
			throws ServiceException{
		return rpc(serviceUrl,user,password,serviceName,method,this.timeOut,params);
	}
	public String rpc(String serviceUrl,String user,String password,String serviceName,String method,int timeOut,Object... params) 
			throws ServiceException{
		// A fresh client per call, so these overloads need no register and leave the shared client
		// untouched.
		DefaultHttpClient httpClient = getClient();
		try{
			return rpc(httpClient,charsetName,serviceUrl,timeOut,user,password,serviceName,method,params);
		}finally{
			// Shut down in finally so the connections are released whether the call returns or
			// throws.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	
	/**
	 * 
	 * @param httpClient
	 * @param charsetName
	 * @param serviceUrl
	 * @param timeOut
	 * @param user
	 * @param password
	 * @param serviceName
	 * @param method
	 * @param params
	 * @return
	 * @throws ServiceException
	*/
	private static String rpc(DefaultHttpClient httpClient,String charsetName,String serviceUrl,int timeOut,String user,String password,String serviceName,String method,Object... params) 
			throws ServiceException{
		String rtn= null;
		// Every call posts a random request id, the result format "xml", the credentials, the
		// service and method names, and the parameter count.
		HttpPost httpPost = new HttpPost(serviceUrl);
		List <NameValuePair> nvps = new ArrayList <NameValuePair>(); 
		nvps.add(new BasicNameValuePair("openHandX-unreal_requestId",UUID.randomUUID().toString()));
		nvps.add(new BasicNameValuePair("openHandX-unreal_result","xml"));
		nvps.add(new BasicNameValuePair("openHandX-unreal_name",user));
		nvps.add(new BasicNameValuePair("openHandX-unreal_password",password));
		
		nvps.add(new BasicNameValuePair("openHandX-unreal_service",serviceName));
		nvps.add(new BasicNameValuePair("openHandX-unreal_method",method)); 
		if((params==null)||(params.length==0)){
			nvps.add(new BasicNameValuePair("openHandX-unreal_paramCount","0"));
		}else{
			nvps.add(new BasicNameValuePair("openHandX-unreal_paramCount",String.valueOf(params.length)));
			// A null parameter i sends params{i} as "null" with no type field; any other sends
			// paramTypes{i} with its class name and params{i} from ClientConvert.toString. For
			// example ("a", null) gives paramCount 2, paramTypes0 java.lang.String, params0 and
			// params1 "null".
			for (int i=0;i<params.length;i++){
				if(params[i]==null){
					nvps.add(new BasicNameValuePair("openHandX-unreal_params"+i,"null"));	
				}else{
					nvps.add(new BasicNameValuePair("openHandX-unreal_paramTypes"+i,params[i].getClass().getName()));	
					try{
						nvps.add(new BasicNameValuePair("openHandX-unreal_params"+i,ClientConvert.toString(params[i])));
					}catch(Exception e){
						throw new ServiceException("Character data conversion errors",e);
					}	
				}                                     
			}
		}
		InputStream in = null;
		String[] result=null;
		try { 
			if(timeOut!=0){
				HttpConnectionParams.setSoTimeout(httpPost.getParams(), timeOut);
			}
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, charsetName)); 
		} catch (Exception e) { 
			throw new RequestException("Request failed",e);
		} 
		try{
			HttpResponse response = httpClient.execute(httpPost); 
			HttpEntity entity = response.getEntity(); 
			in = entity.getContent();
			result=Reader.readSource(in,charsetName);
		}catch(ServiceException e){
			throw e;
		}catch(SocketTimeoutException e){
			throw new ResponsionException("Response time out",e);
		}catch(ConnectException e){
			throw new RequestException("Request refused",e);
		}catch(NoRouteToHostException e){
			throw new RequestException("Request refused",e);
		}catch(Exception e){
			throw new ServiceException("Request error",e);
		}finally{
			try{   
				in.close();
			}catch(Exception ignore){}
		}
		// readSource returns one element holding the body, or "error" plus the body when it starts
		// with "<html>"; a body of exactly "null" maps to a null return.
		if("null".equals(result[0])){
			rtn= null;
		}else{
			if("error".equals(result[0])){
				throw new ServiceException(result[1]);
			}else{
				rtn= result[0];
			}
		}
		return rtn;
	}
	
}
