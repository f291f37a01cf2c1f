/*
 * A custom JSP tag that finds an object and prints one of its values, escaped, into the page. It
 * looks the object up in the dispatcher's form or result request attribute, or in a named request
 * or session attribute. It then reads a nested property from that object by reflection through
 * ClassMethod, formats it with DataFormat and encodes it for output. The JSP container calls the
 * setters with the tag attributes before doStartTag, which does all the work and never evaluates a
 * body.
 */
package open.unreal.web.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import open.tools.classmethod.ClassMethod;
import open.tools.convert.DataFormat;
import open.unreal.web.dispatch.ActionDispatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表单数据写标签，会自动向客户端写入数据，并进行编码过滤<br>
 * <br>
 * 标签参数有<br>
 * property: 取值属性，如果为null，则不取值，如果为非null，通过反射取值，语法例如1.1.3.3.12.a.v.1.g,并使用toString输出该属性<br>
 * format: 数据格式化用的格式<br>
 * option:取值后要做的转码动作，必须填参数名为如下之一<br>
 * html: html转码，默认<br>
 * script:script脚本转码<br>
 * scripthtml:script脚本转码后，再进行html编码<br>
 * scope: 取值范围<br>
 * form: 全局form属性中取值, 体系中默认的生命周期为一次请求 默认<br>
 * result : 全局result属性中取值, 获取结果 <br>
 * request:request属性中取值, 体系中默认的生命周期为一次请求 <br>
 * session:session属性中取值<br>
 * <br>
 * 
 */
public class WriteTag extends TagSupport {


	// 输出使用html转码编码的数据
	public static final String OPTION_HTML = "html";
	// 输出使用script转码编码的数据
	public static final String OPTION_SCRIPT = "script";
	// 输出使用script+html转码编码的数据
	public static final String OPTION_SCRIPTHTML = "scripthtml";
	// 取值范围表单
	public static final String SCOPE_FORM = "form";
	/**
	 * Reads from the request attribute stored under ActionDispatch.resultKey instead of the form
	 * key.
	 */
	public static final String SCOPE_RESULT = "result";
	// 取值范围request
	public static final String SCOPE_REQUEST = "request";
	// 取值范围session
	public static final String SCOPE_SESSION = "session";
	private static final Log log = LogFactory.getLog(WriteTag.class);
	/**
	 * 数据格式化用的格式
	 * */
	protected String format = null;
	/**
	 * property: 取值属性，如果为null，则不取值，如果为非null，通过反射取值
	 * */
	protected String property = null;
	/**
	 * 输出编码 参见OPTION_HTML, OPTION_SCRIPT, OPTION_SCRIPTHTML
	 * */
	protected String option = OPTION_HTML;
	/**
	 * 取值范围 参见SCOPE_FORM, SCOPE_RESULT, SCOPE_REQUEST, SCOPE_SESSION
	 * */
	protected String scope = SCOPE_FORM;


	/**
	 * property: 取值属性，如果为null，则不取值，如果为非null，通过反射取值
	 * */
	public void setProperty(String property) {
		this.property = property;
	}


	/**
	 * 数据格式化用的格式
	 * */
	public void setFormat(String format) {
		this.format = format;
	}


	/**
	 * 输出编码<br>
	 * 参见OPTION_HTML, OPTION_SCRIPT, OPTION_SCRIPTHTML 默认为OPTION_HTML
	 * */
	public void setOption(String option) {
		this.option = option;
	}


	/**
	 * 取值范围 form:表单中获取,result:结果中获取,request:request属性中获取 session:用户session中获取
	 * 
	 * */
	public void setScope(String scope) {
		this.scope = scope;
	}


	/**
	 * 写取的值
	 * */
	@Override
	public int doStartTag() throws JspException {
		super.doStartTag();
		// 取值结果
		Object source = null;
		// 属性名称
		String method = null;
		// With no property, source and method both stay null and are still passed on to
		// getProperty and the formatting below.
		if (property != null) {
			// Form and result scopes use the whole property as a path inside the dispatcher's
			// object.
			if (SCOPE_FORM.equals(scope)) {
				source = pageContext.getRequest().getAttribute(ActionDispatch.FormKey);
				method = property;
			} else if (SCOPE_RESULT.equals(scope)) {
				source = pageContext.getRequest().getAttribute(ActionDispatch.resultKey);
				method = property;
			} else if (SCOPE_REQUEST.equals(scope)) {
				String key = null;
				// Request scope splits at the first dot. For user.name, indexOf gives 4, so key
				// becomes user and method becomes name. Without a dot, method stays null and the
				// attribute itself is the source.
				if (property.indexOf(".") >= 0) {
					key = property.substring(0, property.indexOf("."));
					method = property.substring(key.length() + 1);
				} else {
					key = property;
				}
				source = pageContext.getRequest().getAttribute(key);
			} else if (SCOPE_SESSION.equals(scope)) {
				String key = null;
				if (property.indexOf(".") >= 0) {
					key = property.substring(0, property.indexOf("."));
					method = property.substring(key.length() + 1);
				} else {
					key = property;
				}
				// Same split as request scope, but the key is looked up in the session.
				source = pageContext.getSession().getAttribute(key);
			}
		}
		try {
			// 取值并输出到输出流
			Object value = ClassMethod.getProperty(source, method);
			String out = DataFormat.format(value, format);
			// Any option other than html or script, including the null left by release, falls
			// through to the script-then-HTML encoding.
			if (OPTION_HTML.equals(option)) {
				out = DataFormat.formatToHtml(out);
			} else if (OPTION_SCRIPT.equals(option)) {
				out = DataFormat.formatToVar(out);
			} else {
				out = DataFormat.formatToVarHtml(out);
			}
			if (out != null) {
				pageContext.getOut().print(out);
			}
		} catch (Exception e) {
			// Failures in lookup, formatting or printing are only logged, so the tag writes
			// nothing and the page keeps rendering.
			log.error("WriteTag", e);
		}
		return SKIP_BODY;
	}


	/**
	 * 资源释放
	 * */
	@Override
	public void release() {
		// Clears every attribute, leaving option and scope null rather than their html and form
		// defaults.
		super.release();
		this.format = null;
		this.property = null;
		this.option = null;
		this.scope = null;
	}

}
