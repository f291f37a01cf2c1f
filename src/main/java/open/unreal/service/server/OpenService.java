/*
 * Servlet that serves remote service calls over HTTP. init loads the user configuration through
 * ConfigManager and reads static switches for Spring lookup and response encoding. Each request
 * names a user, password, service, method and indexed typed arguments. doPost checks these with
 * login, finds the user's Serviceface and runs the method through SpringServiceSupport or Execute.
 * It then writes the result, or any Throwable raised on the way, as text or XML through
 * ServerConvert. Per-request data is put in UnrealContext for the call and removed in a finally
 * block.
 */
package open.unreal.service.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import open.intern.International;
import open.unreal.context.UnrealContext;
import open.unreal.service.ServiceException;
import open.unreal.service.server.config.Serviceface;
import open.unreal.service.server.config.User;
import open.unreal.utils.ClassUtil;
import open.xml.XmlException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 *  UNREAL openService
 */
public class OpenService extends HttpServlet {
	
	protected Log log = LogFactory.getLog(getClass());
	/**
	 * Static, so the setting from init is shared by every instance of this servlet.
	 */
	private static boolean springManager = false;
	/**
	 * Defaults to International.ENCODING unless a non-blank encoding init parameter is given.
	 */
	private static String encoding = International.ENCODING;
	
	/** KEY */
	public static final String KEY = "openHandX-unreal";
	/** KEY_REQUESTID */
	public static final String KEY_REQUESTID = KEY + "_requestId";
	/** KEY_USERNAME */
	public static final String KEY_USERNAME = KEY + "_name";
	/** KEY_PASSWORD */
	public static final String KEY_PASSWORD = KEY + "_password";
	/** KEY_SERVICE */
	public static final String KEY_SERVICE = KEY + "_service";
	/** KEY_METHOD */
	public static final String KEY_METHOD = KEY + "_method";
	/** KEY_PARAMCOUNT */
	public static final String KEY_PARAMCOUNT = KEY + "_paramCount";
	/** KEY_PARAMTYPES */
	public static final String KEY_PARAMTYPES = KEY + "_paramTypes";
	/** KEY_PARAMS */
	public static final String KEY_PARAMS = KEY + "_params";
	/** KEY_RESULTTYPE */
	public static final String KEY_RESULTTYPE = KEY + "_result";
	
	
	/* (非 Javadoc)
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
		try {
			String init = getServletConfig().getInitParameter("init");
			// Only the value "false", in any case, skips loading. In that case the spring and
			// encoding parameters are also ignored, and the table must be supplied through
			// ConfigManager.setConfig.
			if (!"false".equalsIgnoreCase(init)) {
				String file = getServletConfig().getInitParameter("file");
				if (file == null) {
					// Configuration paths are resolved against the WEB-INF directory of the
					// deployed application.
					ConfigManager.init(getServletContext().getRealPath("WEB-INF"));
				} else {
					ConfigManager.init(getServletContext().getRealPath("WEB-INF"), file);
				}
				String springStr = getServletConfig().getInitParameter("spring");
				// Only the exact lower-case "true" turns on Spring bean lookup.
				if ("true".equals(springStr)) {
					springManager = true;
				}
				if (getServletConfig().getInitParameter("encoding") != null && !getServletConfig().getInitParameter("encoding").trim().equals("")) {
					encoding = getServletConfig().getInitParameter("encoding");
				}
			}
		} catch (XmlException e) {
			throw new ServletException("OpenService initialization error", e);
		}
		
	}
	
	/**
	 * 
	 *  get请求
	 * @param request request
	 * @param response  response
	 * @throws ServletException ServletException
	 * @throws IOException  IOException
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so parameters may come in the query string.
		doPost(request, response);
	}
	
	/**
	 * 
	 *  登陆服务
	 * @param name name
	 * @param password password
	 * @return 安全服务
	 * @throws ServiceException ServiceException
	 */
	private User login(String name, String password) throws ServiceException {
		User user = null;
		// A request without a user name is rejected with a session-expired message.
		if (name == null) {
			throw new ServiceException("session expired, please login again");
		} else {
			user = ConfigManager.getServiceface(name);
			if (user == null) {
				throw new ServiceException(new StringBuilder("'").append(name).append("' user does not have permission to access the web Service").toString());
			} else if (user.getPassword() == null && password != null) {
				throw new ServiceException("Your password is incorrect, you can not access the web Service");
			} else if (user.getPassword() != null && !user.getPassword().equals(password)) {
				throw new ServiceException("Your password is incorrect, you can not access the web Service");
			}
		}
		return user;
	}
	
	/**
	 * 
	 *  post 请求
	 * @param request request
	 * @param response response
	 * @throws ServletException ServletException
	 * @throws IOException IOException
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Object rtn = null;
		String requestId = request.getParameter(KEY_REQUESTID);
		String name = request.getParameter(KEY_USERNAME);
		String password = request.getParameter(KEY_PASSWORD);
		String service = request.getParameter(KEY_SERVICE);
		String method = request.getParameter(KEY_METHOD);
		// A missing count means no arguments; a non-numeric count throws NumberFormatException
		// before the try block, so no result body is written.
		int paramCount = request.getParameter(KEY_PARAMCOUNT) == null ? 0 : Integer.parseInt(request.getParameter(KEY_PARAMCOUNT));
		String[] paramTypes = null;
		String[] params = null;
		// Arguments arrive as numbered parameters, for example _paramTypes0/_params0 and
		// _paramTypes1/_params1 for a count of 2.
		if (paramCount > 0) {
			paramTypes = new String[paramCount];
			params = new String[paramCount];
			for (int i = 0; i < paramCount; i++) {
				// A null argument comes without a type and is known by ClassUtil.NullKey
				paramTypes[i] = request.getParameter(KEY_PARAMTYPES + i) == null ? ClassUtil.NullKey : request.getParameter(KEY_PARAMTYPES + i);
				params[i] = request.getParameter(KEY_PARAMS + i);
			}
		}
		try {
			UnrealContext.setRequest(request);
			User user = login(name, password);
			// The request id is stored on the shared User object from the configuration table, not
			// on a copy.
			user.setRequestId(requestId);
			UnrealContext.setData("user", user);
			UnrealContext.setRequest(request);
			UnrealContext.setResponse(response);
			UnrealContext.setServletContext(getServletContext());
			// Only services listed for this user can be reached; any other name is refused here.
			Serviceface face = user.getServiceface(service);
			if (face == null) {
				throw new ServiceException(new StringBuilder("Visit the web Service Time '").append(service).append("' service does not exist").toString());
			}
			if (springManager) {
				rtn = SpringServiceSupport.execute(getServletContext(), face, method, paramTypes, params);
			} else {
				// Without Spring a class name is required; the Spring path falls back to the
				// service name as the bean name.
				if (face.getClassName() == null) {
					throw new ServiceException(new StringBuilder("Web Service '").append(face.getName()).append("' class is null").toString());
				}
				rtn = Execute.execute(face.getClassName(), method, paramTypes, params);
			}
		} catch (Throwable e) {
			// Any failure, including login errors, becomes the result and is sent back to the
			// caller as an error.
			rtn = e;
			log.error(new StringBuilder("Method of execution errors '").append(service).append("' services '").append(method).append("'").toString(), e);
		} finally {
			// Clears the context even on failure, so data from this call does not remain on the
			// thread.
			UnrealContext.remove();
		}
		
		if (encoding != null) {
			response.setCharacterEncoding(encoding);
			response.setContentType(new StringBuilder("text/html;charset=").append(encoding).toString());
		}
		PrintWriter pw = response.getWriter();
		try {
			// The result parameter "xml" selects the XML envelope; any other value gives
			// "type,data" text.
			if ("xml".equals(request.getParameter(KEY_RESULTTYPE))) {
				pw.print(ServerConvert.toXml(rtn, encoding));
			} else {
				pw.print(ServerConvert.toString(rtn));
			}
		} finally {
			// Closing the writer ends the response body.
			pw.close();
		}
	}
}
