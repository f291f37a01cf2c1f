/*
 * An action whose properties the dispatchers fill from request parameters before calling the
 * method named in the URL. Its methods return a page path, null, a number, the action itself, an
 * exception, or session and request details. They also list upload parts and offer an overload
 * chosen by parameter names. toString joins every property, so tests can check how each was
 * filled.
 */
package open.unreal.testapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;

import open.tools.classmethod.GenericType;
import open.unreal.context.UnrealContext;

/** An action called by URL through the three dispatchers. */
public class Shop {
	private String name;
	private Integer count;
	private Date when;
	private String[] tags;
	private List<Integer> ids;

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

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public List<Integer> getIds() {
		return ids;
	}

	/**
	 * The annotation names Integer as the element type of the list.
	 */
	@GenericType(type = Integer.class)
	public void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	public String show() {
		return "/page";
	}

	public Object nothing() {
		return null;
	}

	public Integer number() {
		return 5;
	}

	public Shop info() {
		return this;
	}

	public String broken() {
		throw new IllegalStateException("broken <b>");
	}

	public String login() {
		UnrealContext.getSession().setAttribute("user", name);
		// Gives the servlet path, whether a response exists, and the context path, so a test sees
		// the context set during the call.
		return "in " + UnrealContext.getRequest().getServletPath() + " " + (UnrealContext.getResponse() != null) + " "
				+ UnrealContext.getServletContext().getContextPath();
	}

	/** Each field and file of a multipart post, and where a file on disk was stored. */
	public List<String> upload() throws Exception {
		List<String> rtn = new ArrayList<String>();
		for (FileItem item : UnrealContext.getUploadSuppport().getFileItems()) {
			// A part kept in memory shows its field and text. A part written to disk also shows
			// the directory of its store file.
			rtn.add(item.getFieldName() + "=" + item.getString() + (item.isInMemory() ? "" : " in " + ((DiskFileItem) item).getStoreLocation().getParent()));
		}
		return rtn;
	}

	public String find(String name) {
		return "name " + name;
	}

	/**
	 * Chosen over find(String) when a count parameter is also sent.
	 */
	public String find(String name, int count) {
		return "name " + name + " x" + count;
	}

	@Override
	public String toString() {
		// The date is printed as milliseconds, or null when unset. For example: n,4,null,[x],[1,
		// 2].
		return name + "," + count + "," + (when == null ? null : when.getTime()) + "," + Arrays.toString(tags) + "," + ids;
	}
}
