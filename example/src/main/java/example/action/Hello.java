package example.action;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

import open.unreal.context.UnrealContext;

/**
 * The action of the example, reached as demo.Hello.METHOD.do / .ajax / .ss (unreal.xml maps demo to example.action).
 */
public class Hello {
	private String name;
	private Integer count;
	private Date when;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Date getWhen() {
		return when;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	/** Logs the session in for LoginCheckFilter, then shows the page. */
	public String login() {
		UnrealContext.getSession().setAttribute("user", name == null ? "guest" : name);
		return say();
	}

	/** A page: forwards to the JSP that prints the form with the write tag. */
	public String say() {
		return "/hello.jsp";
	}

	/** JSON of this action as a bean. */
	public Hello info() {
		return this;
	}

	/** For .ss: the overload is chosen by the parameter names sent. */
	public String greet(String name) {
		return "Hello " + name;
	}

	public String greet(String name, int times) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++) {
			sb.append("Hello ").append(name).append(i + 1 < times ? ", " : "");
		}
		return sb.toString();
	}

	/** A multipart post: each field and file with its size. */
	public List<String> upload() throws Exception {
		List<String> rtn = new ArrayList<String>();
		for (FileItem item : UnrealContext.getUploadSuppport().getFileItems()) {
			rtn.add(item.getFieldName() + "=" + (item.isFormField() ? item.getString() : item.getName() + ":" + item.getSize()));
		}
		return rtn;
	}
}
