/*
 * Servlet that runs an action through AjaxDispatch and writes the result back as the response
 * body, converted by JsonConvert. Its init parameters and path handling follow the same rules as
 * the other servlets in this package, and GET is treated as POST. Instead of HTML pages or
 * forwards, failures are written as plain text beginning with Error:, and the UnrealContext values
 * set for each call are followed by remove in every outcome.
 */
package open.unreal.web.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import open.unreal.context.UnrealContext;
import open.unreal.web.RequestSupport;
import open.unreal.web.config.ConfigManager;
import open.unreal.web.convert.JsonConvert;
import open.unreal.web.dispatch.AjaxDispatch;
import open.unreal.web.upload.UploadSuppport;
import open.xml.XmlException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UnrealAjax是一个实现HttpServlet接口的类，主要实现AJAX等远程调用功能联系在一起
 */
public class UnrealAjax extends HttpServlet {
	protected static Log log = LogFactory.getLog(UnrealAjax.class);

	@Override
	public void init() throws ServletException {
		try {
			String file = getServletConfig().getInitParameter("file");
			if (file != null)
				ConfigManager.init(getServletContext().getRealPath("WEB-INF"), file);
			if (getServletConfig().getInitParameter("spring") != null
					&& "true".equals(getServletConfig().getInitParameter("spring").toLowerCase())) {
				ConfigManager.setSpringManager(true);
			}
			if (getServletConfig().getInitParameter("protect") != null
					&& "false".equals(getServletConfig().getInitParameter("protect").toLowerCase())) {
				ConfigManager.setProtect(false);
			}
			if (getServletConfig().getInitParameter("maxsize") != null)
				UploadSuppport.setMaxSize(Integer.parseInt(getServletConfig().getInitParameter("maxsize")));
			if (getServletConfig().getInitParameter("tempfile") != null)
				UploadSuppport.setTempFile(getServletConfig().getInitParameter("tempfile"));
		} catch (XmlException e) {
			throw new ServletException("UnrealDo initialization error", e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String servletPath = request.getServletPath();
		if (servletPath.startsWith("/") || servletPath.startsWith("\\"))
			servletPath = servletPath.substring(1);
		RequestSupport req;
		try {
			UnrealContext.setServletContext(getServletContext());
			UnrealContext.setRequest(request);
			UnrealContext.setResponse(response);
			// Strips the extension the same way as the page servlet, so a/b.json gives a/b. A path
			// with no dot throws here and lands in the catch below.
			if (servletPath.indexOf("?") >= 0)
				req = new RequestSupport(this.getServletContext(), request, response, servletPath.substring(0,
						servletPath.substring(0, servletPath.indexOf("?")).lastIndexOf(".")));
			else
				req = new RequestSupport(this.getServletContext(), request, response, servletPath.substring(0,
						servletPath.lastIndexOf(".")));
			this.dispatch(req);
		} catch (Exception e) {
			// Failures outside dispatch are neither rethrown nor logged; the client receives
			// Error:action:<path>,cause:<message> as the body.
			try {
				PrintWriter pw = response.getWriter();
				pw.write("Error:action:" + servletPath + ",cause:" + e.getMessage());
				pw.flush();
				pw.close();
			} catch (Throwable ex) {
				log.error(ex);
			}
		} finally {
			UnrealContext.remove();
		}
	}

	/**
	 * 执行处理结果
	 * 
	 * @param req
	 *            请求参数
	 */
	public void dispatch(RequestSupport req) {
		// Stays null only if JsonConvert.toJson returns null, in which case nothing is written.
		String rtnJson = null;
		try {
			rtnJson = JsonConvert.toJson(AjaxDispatch.invokeAction(req));
		} catch (InvocationTargetException e) {
			// For exceptions from the action method itself, only the target's message follows
			// Error:, with no class name and no log entry.
			rtnJson = "Error:" + e.getTargetException().getMessage();
		} catch (Throwable e) {
			// Other failures name the exception class, add the message only when one exists, and
			// end with the action class path and method, each part on its own line.
			if (e.getMessage() != null)
				rtnJson = "Error:" + e.getClass().getName() + "\ncause:" + e.getMessage() + "\naction:" + req.getClassPath()
						+ ",method:" + req.getMethod();
			else
				rtnJson = "Error:" + e.getClass().getName() + "\naction:" + req.getClassPath() + ",method:" + req.getMethod();
			log.error("UnrealAjax error", e);
		}
		try {
			if (rtnJson != null) {
				PrintWriter pw = req.getResponse().getWriter();
				pw.write(rtnJson);
				pw.flush();
				// Closing the writer ends the response body after the single write.
				pw.close();
			}
		} catch (Throwable e) {
			log.error(e);
		}
	}
}
