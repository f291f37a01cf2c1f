/*
 * Front servlet that maps a request path to an action, runs it through ActionDispatch, and turns
 * the outcome into either a forward or a small HTML page. init applies servlet init parameters to
 * the shared ConfigManager and UploadSuppport settings, and GET is handled exactly like POST.
 * doPost strips the leading separator and the extension from the servlet path, registers the
 * servlet context, request and response with UnrealContext for the call, and hands a
 * RequestSupport to dispatch. A returned String is a forward target; null or any other type
 * produces a message page.
 */
package open.unreal.web.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import open.tools.convert.DataFormat;
import open.unreal.context.UnrealContext;
import open.unreal.web.RequestSupport;
import open.unreal.web.config.ConfigManager;
import open.unreal.web.dispatch.ActionDispatch;
import open.unreal.web.upload.UploadSuppport;
import open.xml.XmlException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UnrealAction类实现来自WEB的V层和C层之间的业务逻辑调用功能。<br>
 * 该类可调用VO、PO、DAO、JSTL等资源。<br>
 */
public class UnrealAction extends HttpServlet {
	protected static Log log = LogFactory.getLog(UnrealAction.class);

	@Override
	public void init() throws ServletException {
		try {
			// The file parameter is optional; without it ConfigManager.init is not called here.
			// When present, it is resolved against the real path of WEB-INF.
			String file = getServletConfig().getInitParameter("file");
			if (file != null)
				ConfigManager.init(getServletContext().getRealPath("WEB-INF"), file);
			// spring and protect are compared case-insensitively, and each switches its setting in
			// one direction only: spring to true, protect to false. Any other value leaves the
			// current setting unchanged.
			if (getServletConfig().getInitParameter("spring") != null
					&& "true".equals(getServletConfig().getInitParameter("spring").toLowerCase())) {
				ConfigManager.setSpringManager(true);
			}
			if (getServletConfig().getInitParameter("protect") != null
					&& "false".equals(getServletConfig().getInitParameter("protect").toLowerCase())) {
				ConfigManager.setProtect(false);
			}
			// maxsize must be a decimal integer for Integer.parseInt; a NumberFormatException is
			// not among the exceptions handled by the XmlException catch.
			if (getServletConfig().getInitParameter("maxsize") != null)
				UploadSuppport.setMaxSize(Integer.parseInt(getServletConfig().getInitParameter("maxsize")));
			if (getServletConfig().getInitParameter("tempfile") != null)
				UploadSuppport.setTempFile(getServletConfig().getInitParameter("tempfile"));
		} catch (XmlException e) {
			throw new ServletException("UnrealAction initialization error", e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String servletPath = request.getServletPath();
		// Only one leading slash or backslash is removed.
		if (servletPath.startsWith("/") || servletPath.startsWith("\\"))
			servletPath = servletPath.substring(1);
		RequestSupport req;
		try {
			UnrealContext.setServletContext(getServletContext());
			UnrealContext.setRequest(request);
			UnrealContext.setResponse(response);
			// The action path is the servlet path up to its last dot, looking only at the part
			// before any ?, so user/list.do gives user/list. A path with no dot makes substring
			// throw, which surfaces as a ServletException.
			if (servletPath.indexOf("?") >= 0) {
				req = new RequestSupport(this.getServletContext(), request, response, servletPath.substring(0,
						servletPath.substring(0, servletPath.indexOf("?")).lastIndexOf(".")));
			} else {
				req = new RequestSupport(this.getServletContext(), request, response, servletPath.substring(0,
						servletPath.lastIndexOf(".")));
			}
			UnrealAction.dispatch(req);
		} catch (Exception e) {
			throw new ServletException(e);
		} finally {
			// Runs on every outcome, so each call that set UnrealContext values ends by calling
			// remove, even when path parsing or dispatch throws.
			UnrealContext.remove();
		}
	}

	/**
	 * Catches every Throwable itself, so failures inside it never reach doPost; errors are written
	 * back to the client as an HTML page instead.
	 */
	public static void dispatch(RequestSupport req) {
		try {
			Object rtn = ActionDispatch.invokeAction(req);
			if (rtn == null) {
				log.error("'" + req.getRequest().getServletPath() + "' url to return the page for the null steering.");
				req.getResponse().setContentType("text/html");
				PrintWriter out = req.getResponse().getWriter();
				out.println("<HTML>");
				out.println("  <HEAD><TITLE>" + DataFormat.formatToHtml(req.getRequest().getServletPath()) + "</TITLE></HEAD>");
				out.println("  <BODY>");
				out.println("'" + DataFormat.formatToHtml(req.getRequest().getServletPath()) + "' url to return the page for the null steering.");
				out.println("  </BODY>");
				out.println("</HTML>");
				out.flush();
				out.close();
			} else if (rtn instanceof String) {
				// A String result is used as the path for RequestDispatcher.forward.
				req.getRequest().getRequestDispatcher((String) rtn).forward(req.getRequest(), req.getResponse());
			} else {
				// Results that are neither null nor String are not rendered; only a notice page is
				// written.
				req.getResponse().setContentType("text/html");
				PrintWriter out = req.getResponse().getWriter();
				out.println("<HTML>");
				out.println("  <HEAD><TITLE>" + DataFormat.formatToHtml(req.getRequest().getServletPath()) + "</TITLE></HEAD>");
				out.println("  <BODY>");
				out.println("'" + DataFormat.formatToHtml(req.getRequest().getServletPath()) + "' url to return the page for illegal data type.");
				out.println("  </BODY>");
				out.println("</HTML>");
				out.flush();
				out.close();
				log.error("'" + req.getRequest().getServletPath() + "' url to return the page for the null steering.");
			}
		} catch (InvocationTargetException e) {
			// Exceptions thrown by the action itself are reported by the class and message of the
			// wrapped target exception and are not logged. The servlet path and message pass
			// through DataFormat.formatToHtml before going into the page.
			try {
				req.getResponse().setContentType("text/html");
				PrintWriter out = req.getResponse().getWriter();
				out.println("<HTML>");
				out.println("  <HEAD><TITLE>" + DataFormat.formatToHtml(req.getRequest().getServletPath()) + "</TITLE></HEAD>");
				out.println("  <BODY>");
				out.println("\tError Dispatch of '" + DataFormat.formatToHtml(req.getRequest().getServletPath()) + "' action.");
				out.println("<br>Exception : " + e.getTargetException().getClass().getName());
				out.println("<br>cause : " + DataFormat.formatToHtml(e.getTargetException().getMessage()));
				out.println("  </BODY>");
				out.println("</HTML>");
				out.flush();
				out.close();
			} catch (Throwable t) {
				log.error(t);
			}
		} catch (Throwable e) {
			// Every other failure, including one raised while forwarding, is logged with its stack
			// trace before the page is written.
			log.error("Error Dispatch of '" + req.getRequest().getServletPath() + "' url.", e);
			try {
				req.getResponse().setContentType("text/html");
				PrintWriter out = req.getResponse().getWriter();
				out.println("<HTML>");
				out.println("  <HEAD><TITLE>" + DataFormat.formatToHtml(req.getRequest().getServletPath()) + "</TITLE></HEAD>");
				out.println("  <BODY>");
				out.println("\tError Dispatch of '" + DataFormat.formatToHtml(req.getRequest().getServletPath()) + "' action.");
				out.println("<br>Exception : " + e.getClass().getName());
				out.println("<br>cause : " + DataFormat.formatToHtml(e.getMessage()));
				out.println("  </BODY>");
				out.println("</HTML>");
				out.flush();
				out.close();
			} catch (Throwable t) {
				// If the error page itself cannot be written, that failure is only logged.
				log.error(t);
			}
		}
	}
}
