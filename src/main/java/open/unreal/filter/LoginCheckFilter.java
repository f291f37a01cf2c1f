/*
 * Lets a request through only if its session holds the configured loginFlag attribute or its path
 * ends with one of the ignored entries. Otherwise it answers with an error text or forwards, and
 * stops the chain. When no loginFlag parameter is given, every request passes.
 */
package open.unreal.filter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 登錄驗證過濾器
 */
public class LoginCheckFilter implements Filter {

	/**
	 * 登錄標示
	 */
	protected String loginFlag = null;

	/**
	 * 忽略的地址
	 */
	protected String ignoreUrls = null;

	/**
	 * 錯誤信息
	 */
	protected String errorMessage = null;
	
	/**
	 * 錯誤返回地址
	 */
	protected String errorForwardUrl = null;

	/**
	 * 忽略關鍵字
	 */
	protected String[] urls = null;

	public LoginCheckFilter() {

	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		if (req instanceof HttpServletRequest) {
			if (loginFlag != null) {
				// getSession() below creates a session for a visitor who has none, so the check
				// itself starts sessions.
				HttpServletRequest httpReq = (HttpServletRequest) req;
				// 未登入
				if (httpReq.getSession().getAttribute(loginFlag) == null) {
					boolean blocked = true;
					// 是否需登錄驗證
					if (urls != null) {
						// Ignore entries match by suffix of the decoded path the servlets see, so
						// "login.do" exempts "/app/login.do". Entries are not trimmed, so a space
						// after a comma becomes part of the suffix.
						String path = httpReq.getServletPath() + (httpReq.getPathInfo() == null ? "" : httpReq.getPathInfo());
						for (String url : urls) {
							if (path.endsWith(url)) {
								blocked = false;
								break;
							}
						}
					}
					// errorMessage wins when both are set. When neither is set, the request still
					// stops here, and the response gets no body from this filter.
					if (blocked) {
						if(errorMessage != null) {
							PrintWriter pw = res.getWriter();
							// 要登錄
							pw.write("Error:" + errorMessage);
							pw.flush();							
						}else if (errorForwardUrl != null){
							req.getRequestDispatcher(errorForwardUrl).forward(req, res);
						}

						return;
					}
				}
			}
		}
		chain.doFilter(req, res);
	}


	public void init(FilterConfig filterConfig) throws ServletException {
		// 相關參數
		loginFlag = filterConfig.getInitParameter("loginFlag");
		ignoreUrls = filterConfig.getInitParameter("ignoreUrls");
		// A missing or whitespace-only parameter leaves urls null, so no path is exempt.
		if (ignoreUrls != null && !ignoreUrls.trim().equals(""))
			urls = ignoreUrls.split(",");

		errorMessage = filterConfig.getInitParameter("errorMessage");
		errorForwardUrl = filterConfig.getInitParameter("errorForwardUrl");
	}

	public void destroy() {
		loginFlag = null;
		ignoreUrls = null;
		errorMessage = null;
		errorForwardUrl = null;
	}

}
