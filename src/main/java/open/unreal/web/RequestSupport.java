/*
 * Turns a request URL into a target class path and method name, then creates the target object on
 * demand. The constructor splits the URL at its last dot and maps the class part through
 * ConfigManager's name table. When protection is on, it rejects names the table does not cover.
 * getInstance later builds the object once, from Spring or by reflection, and keeps it in this
 * object.
 */
package open.unreal.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import open.unreal.utils.ClassUtil;
import open.unreal.web.config.ConfigManager;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 请求服务支持
 */
public class RequestSupport {
	/**
	 * 构造请求处理支持实体
	 * @param servletContext Servlet上下文
	 * @param request HTTP请求
	 * @param response HTTP应答
	 * @param url 请求地址
	 * @throws WebException 类路径无访问权限时抛此异常
	 */
	public RequestSupport(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response,
			String url) throws WebException {
		this.servletContext = servletContext;
		this.request = request;
		this.response = response;
		// Examples: a.b.save gives class a.b and method save; .x gives class x and method process;
		// a name without a dot stays whole with method process.
		int index = url.lastIndexOf(".");
		if (index > 0) {
			this.classPath = url.substring(0, index);
			this.method = url.substring(index + 1, url.length());
		} else if (index == 0) {
			this.classPath = url.substring(1);
			this.method = "process";
		} else {
			this.classPath = url;
			this.method = "process";
		}
		if (ConfigManager.isInited()) {
			// With no exact entry, shorter dotted prefixes are tried, longest first. The first
			// configured prefix is replaced by its value and only the text after that prefix is
			// kept. Example: with a mapped to p, a.b.C becomes p.b.C.
			if (ConfigManager.getPackage(this.classPath) == null) {
				index = this.classPath.lastIndexOf(".");
				boolean unmapped = true;
				while (index > 0) {
					String key = this.classPath.substring(0, index);
					if (ConfigManager.getPackage(key) != null) {
						unmapped = false;
						this.classPath = ConfigManager.getPackage(key) + "."
								+ this.classPath.substring(index + 1, this.classPath.length());
						break;
					}
					index = key.lastIndexOf(".");
				}
				if (unmapped && ConfigManager.isProtect()) {
					throw new WebException("'" + this.getClassPath() + "' class path does not have permission");
				}
			} else {
				// An exact match replaces the whole class path with the configured value.
				this.classPath = ConfigManager.getPackage(this.classPath);
			}
		} else if (ConfigManager.isProtect()) {
			throw new WebException("'" + this.getClassPath() + "' class path does not have permission");
		}
	}
	
	private Object instance = null;
	/**
	 * 取类的实例
	 * @return 类实例
	 * @throws WebException 获取类失败抛本异常
	 */
	public Object getInstance() throws WebException {
		try {
			// Built once per RequestSupport; later calls return the same object.
			if (instance == null) {
				// With Spring management on, the class path is used as a bean name in the web
				// application context; otherwise it is a class name instantiated through its
				// no-argument constructor.
				if (ConfigManager.isInited() && ConfigManager.isSpringManager()) {
					WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
					instance = context.getBean(this.getClassPath());
				} else {
					Class<?> svr = ClassUtil.getClass(this.getClassPath());
					if (svr == null)
						throw new WebException("Illegal class path '" + this.getClassPath() + "'");
					instance = svr.newInstance();
				}
			}
			return instance;
		} catch (WebException e) {
			throw e;
		} catch (Exception e) {
			throw new WebException(e.getMessage(), e);
		}
	}
	private ServletContext servletContext = null;

	/**
	 * 取Servlet上下文
	 * @return Servlet上下文
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}
	
	private HttpServletRequest request = null;
	/**
	 * 取HTTP请求对象
	 * 
	 * @return HTTP请求对象
	 */
	public HttpServletRequest getRequest() {
		return this.request;
	}
	
	private HttpServletResponse response = null;
	/**
	 * 取HTTP应答对象
	 * 
	 * @return HTTP应答对象
	 */
	public HttpServletResponse getResponse() {
		return this.response;
	}
	
	private String classPath = null;
	/**
	 * 取请求的类地址
	 * @return 请求的类地址
	 */
	public String getClassPath() {
		return classPath;
	}
	
	private String method = null;
	/**
	 * 取请求的类方法
	 * @return 请求的类方法
	 */
	public String getMethod() {
		return method;
	}
}
