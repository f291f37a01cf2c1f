/*
 * Drives a WriteTag by hand on one shared Spring MockPageContext and returns only the text each
 * call printed. The test fills the request attributes OpenUnrealForm and OpenUnrealResult, plus a
 * list and a session attribute. It then reads properties by scope, dotted path and format.
 */
package open.unreal.web;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;

import open.unreal.testapp.Bean;
import open.unreal.web.taglib.WriteTag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/** The write tag prints what an action left in the request or session. */
public class WriteTagTest {
	final MockPageContext page = new MockPageContext();

	/**
	 * The response length before the call is kept so the result holds only this call's output; the
	 * flush moves the page writer's text into the response first.
	 */
	String write(String property, String scope, String format, String option) throws Exception {
		WriteTag tag = new WriteTag();
		tag.setPageContext(page);
		tag.setProperty(property);
		if (scope != null) {
			tag.setScope(scope);
		}
		tag.setFormat(format);
		if (option != null) {
			tag.setOption(option);
		}
		MockHttpServletResponse response = (MockHttpServletResponse) page.getResponse();
		int before = response.getContentAsString().length();
		tag.doStartTag();
		page.getOut().flush();
		return response.getContentAsString().substring(before);
	}

	@Test
	public void writesPropertiesOfEachScopeEscaped() throws Exception {
		Bean form = new Bean();
		form.setName("<Ann & 'Bo'>");
		form.setCount(12345);
		form.setWhen(Timestamp.valueOf("2024-05-06 10:11:12"));
		form.setTags(Arrays.asList("x", "y"));
		page.getRequest().setAttribute("OpenUnrealForm", form);
		page.getRequest().setAttribute("OpenUnrealResult", Collections.singletonMap("total", 7));
		page.getRequest().setAttribute("list", Arrays.asList(form));
		page.getSession().setAttribute("user", "Cy");

		assertEquals("&lt;Ann &amp; &#39;Bo&#39;&gt;", write("name", null, null, null));
		assertEquals("<Ann & \\'Bo\\'>".replace("<", "\\x3c"), write("name", null, null, "script"));
		assertEquals("12,345", write("count", "form", "#,##0", null));
		assertEquals("2024/05/06", write("when", "form", "yyyy/MM/dd", null));
		assertEquals("y", write("tags.1", "form", null, null));
		assertEquals("7", write("total", "result", null, null));
		// list.0.tags.1 steps into the list's first element, then into its tags list, giving y.
		assertEquals("y", write("list.0.tags.1", "request", null, null));
		assertEquals("Cy", write("user", "session", null, null));
		assertEquals("", write("missing", "session", null, null));
	}
}
