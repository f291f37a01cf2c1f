/*
 * Starts one embedded Jetty server for the whole class and maps the three dispatcher servlets to
 * the *.do, *.ajax and *.ss suffixes, plus a plain /page servlet. Each test posts form fields, or
 * an OpenUnrealParam JSON text, to a URL whose path names a class, a method and the suffix, and
 * compares the raw answer. For .do that answer is the text Page prints from the request attributes
 * after the forward. For .ajax and .ss it is the JSON or "Error:" text the dispatcher writes
 * itself. start sets the static fields once, every test reads base, and stop shuts the server down
 * after the last test.
 */
package open.unreal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import open.unreal.testapp.Jetty;
import open.unreal.web.servlet.UnrealAction;
import open.unreal.web.servlet.UnrealAjax;
import open.unreal.web.servlet.UnrealSs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The dispatch jobs: actions called by URL through UnrealAction, UnrealAjax and UnrealSs, with unreal.xml and protect left on. */
public class DispatchTest {
	/**
	 * Shared by start and stop, so one server serves every test in the class.
	 */
	static Jetty jetty;
	/**
	 * The server root with a trailing slash, so a test appends the action path directly, e.g. base
	 * + "demo.Shop.show.do".
	 */
	static String base;

	/** The page an action forwards to: what the dispatcher put in the request. */
	public static class Page extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("form=" + req.getAttribute("OpenUnrealForm") + ";result=" + req.getAttribute("OpenUnrealResult"));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Jetty();
		jetty.context.addServlet(Jetty.dispatcher(UnrealAction.class), "*.do");
		jetty.context.addServlet(Jetty.dispatcher(UnrealAjax.class), "*.ajax");
		jetty.context.addServlet(Jetty.dispatcher(UnrealSs.class), "*.ss");
		jetty.context.addServlet(Page.class, "/page");
		// jetty.start() gives the root URL that every test posts to.
		base = jetty.start() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.server.stop();
	}

	/**
	 * Expects the empty count to arrive as null, when to arrive as its epoch millis, and the
	 * repeated tags and ids fields to arrive as two-element lists. result=/page shows the action's
	 * result was left in the request before the forward.
	 */
	@Test
	public void actionIsFilledFromTheRequestAndForwardsToItsPage() throws Exception {
		String page = Jetty.post(base + "demo.Shop.show.do", "name", "Ann", "count", "", "when", "2024-05-06 10:11:12", "tags", "a",
				"tags", "b", "ids", "1", "ids", "2");
		// The expected millis come from Timestamp.valueOf in the same JVM as the embedded server,
		// so both sides use the same default time zone.
		assertEquals("form=Ann,null," + java.sql.Timestamp.valueOf("2024-05-06 10:11:12").getTime() + ",[a, b],[1, 2];result=/page",
				page);
	}

	@Test
	public void formPropertyIsFilledInsteadOfTheAction() throws Exception {
		String page = Jetty.post(base + "demo.Forms$BeanForm.save.do", "name", "Bo", "count", "3");
		assertTrue(page, page.startsWith("form=open.unreal.testapp.Bean@"));
		// Both sides are parsed into JSONObject so the comparison ignores key order.
		assertEquals(JSONObject.fromObject("{\"count\":3,\"name\":\"Bo\",\"tags\":[],\"when\":null}"),
				JSONObject.fromObject(Jetty.post(base + "demo.Forms$BeanForm.echo.ajax", "OpenUnrealParam", "{name:\"Bo\",count:3}")));
	}

	@Test
	public void otherResultsGiveTheCodesPages() throws Exception {
		assertTrue(Jetty.post(base + "demo.Shop.nothing.do").contains("url to return the page for the null steering."));
		assertTrue(Jetty.post(base + "demo.Shop.number.do").contains("url to return the page for illegal data type."));
		String page = Jetty.post(base + "demo.Shop.broken.do");
		assertTrue(page, page.contains("<br>Exception : java.lang.IllegalStateException") && page.contains("broken &lt;b&gt;"));
		// %3Cb%3E is the URL-encoded <b>. The unknown method's path must appear in the title only
		// in escaped form, and no raw <b> may reach the page.
		page = Jetty.post(base + "demo.Shop.%3Cb%3E.do");
		assertTrue(page, page.contains("<TITLE>/demo.Shop.&lt;b&gt;.do</TITLE>") && !page.contains("<b>"));
	}

	@Test
	public void packsMapNamesAndProtectRefusesTheRest() throws Exception {
		assertEquals("form=null,null,null,null,null;result=/page", Jetty.post(base + "shop.show.do"));
		assertTrue(Jetty.post(base + "open.unreal.testapp.Shop.show.do").contains("HTTP ERROR 500"));
		assertEquals("Error:action:open.unreal.testapp.Shop.number.ajax,cause:'open.unreal.testapp.Shop' class path does not have permission",
				Jetty.post(base + "open.unreal.testapp.Shop.number.ajax"));
	}

	@Test
	public void ajaxFillsTheActionFromJsonAndAnswersJson() throws Exception {
		assertEquals("{UNREAL_VALUE:5}", Jetty.post(base + "demo.Shop.number.ajax"));
		assertEquals(JSONObject.fromObject("{\"count\":2,\"ids\":[7,null,8],\"name\":\"Cy\",\"tags\":[\"x\",null],\"when\":\"2024-05-06 10:11:12\"}"),
				JSONObject.fromObject(Jetty.post(base + "demo.Shop.info.ajax", "OpenUnrealParam",
						"{name:\"Cy\",count:2,when:\"2024-05-06 10:11:12\",tags:[\"x\",null],ids:[7,null,8]}")));
		assertEquals("Error:broken <b>", Jetty.post(base + "demo.Shop.broken.ajax"));
	}

	@Test
	public void ajaxFillsVoForms() throws Exception {
		String record = "{type:\"RecordVO\",field:[{name:\"id\",type:\"LONG\"},{name:\"name\",type:\"STRING\"},{name:\"extra\",type:\"STRING\"}],value:{id:4,name:\"Di\",extra:\"e\"}}";
		// With the annotation the VOFactory shape keeps only its own fields.
		assertEquals("{type:\"RecordVO\",field:[{name:\"id\",type:\"LONG\"},{name:\"name\",type:\"STRING\"}],value:{\"id\":4,\"name\":\"Di\"}}",
				Jetty.post(base + "demo.Forms$Record.typed.ajax", "OpenUnrealParam", record));
		// The expected echo is the sent text with only the value keys quoted, so the type, field
		// and name parts must come back exactly as sent.
		assertEquals(record.replace("id:4,name:\"Di\",extra:\"e\"", "\"id\":4,\"name\":\"Di\",\"extra\":\"e\""),
				Jetty.post(base + "demo.Forms$Record.echo.ajax", "OpenUnrealParam", record));

		String set = "{type:\"RecordSetVO\",name:\"s\",field:[{name:\"id\",type:\"LONG\"}],value:[{id:1},{id:2}]}";
		String setJson = "{type:\"RecordSetVO\",name:\"s\",field:[{name:\"id\",type:\"LONG\"}],value:[{\"id\":1},{\"id\":2}]}";
		assertEquals(setJson, Jetty.post(base + "demo.Forms$RecordSet.typed.ajax", "OpenUnrealParam", set));
		assertEquals(setJson, Jetty.post(base + "demo.Forms$RecordSet.echo.ajax", "OpenUnrealParam", set));

		String mulriple = "{type:\"MulripleVO\",recordVO:{type:\"RecordVO\",field:[{name:\"id\",type:\"LONG\"}],value:{id:9}},recordSets:["
				+ "{type:\"RecordSetVO\",name:\"lines\",field:[{name:\"qty\",type:\"INTEGER\"}],value:[{qty:3}]}]}";
		// Only the keys inside value come back quoted: {id:9} becomes {"id":9} and {qty:3} becomes
		// {"qty":3}.
		String mulripleJson = mulriple.replace("{id:9}", "{\"id\":9}").replace("{qty:3}", "{\"qty\":3}");
		assertEquals(mulripleJson, Jetty.post(base + "demo.Forms$Mulriple.typed.ajax", "OpenUnrealParam", mulriple));
		assertEquals(mulripleJson, Jetty.post(base + "demo.Forms$Mulriple.echo.ajax", "OpenUnrealParam", mulriple));
		// Without record sets the key is left out, and the text still reads back.
		mulriple = mulriple.substring(0, mulriple.indexOf(",recordSets")) + "}";
		assertEquals(mulriple.replace("{id:9}", "{\"id\":9}"), Jetty.post(base + "demo.Forms$Mulriple.echo.ajax", "OpenUnrealParam", mulriple));
		// With the sets cut off, typed still answers with the lines record set: its field list is
		// intact and its value is the empty [].
		assertEquals(mulripleJson.replace("{\"qty\":3}", ""), Jetty.post(base + "demo.Forms$Mulriple.typed.ajax", "OpenUnrealParam", mulriple));
	}

	@Test
	public void ssCallsTheOverloadNamedByTheRequest() throws Exception {
		assertEquals("{UNREAL_VALUE:\"name Ed\"}", Jetty.post(base + "demo.Shop.find.ss", "name", "Ed"));
		assertEquals("{UNREAL_VALUE:\"name Ed x3\"}", Jetty.post(base + "demo.Shop.find.ss", "name", "Ed", "count", "3"));
		assertEquals("{UNREAL_VALUE:\"name Fa x2\"}", Jetty.post(base + "demo.Shop.find.ss", "OpenUnrealParam", "{name:\"Fa\",count:2}"));
		String missing = Jetty.post(base + "demo.Shop.lost.ss");
		assertTrue(missing, missing.startsWith("Error:") && missing.contains("Not found 'open.unreal.testapp.Shop' class 'lost' method"));
		missing = Jetty.post(base + "demo.Shop.find.ss", "other", "1");
		assertTrue(missing, missing.contains("'find(other)' method"));
	}
}
