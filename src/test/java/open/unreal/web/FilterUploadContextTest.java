/*
 * Runs the .ajax and .do dispatchers behind two LoginCheckFilter instances that differ only in how
 * they refuse: .ajax answers with a message, .do forwards to /denied. The ajax dispatcher also
 * gets a maxsize of 16 and the fresh temp directory as tempfile, and the upload test checks both
 * settings. The last test drives an UnrealAjax directly on Spring mocks, with no server and no
 * filter.
 */
package open.unreal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import open.unreal.context.UnrealContext;
import open.unreal.filter.LoginCheckFilter;
import open.unreal.testapp.Jetty;
import open.unreal.web.servlet.UnrealAction;
import open.unreal.web.servlet.UnrealAjax;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/** LoginCheckFilter in front of the dispatchers, uploads, and UnrealContext inside an action. */
public class FilterUploadContextTest {
	static Jetty jetty;
	static String base;
	/**
	 * A fresh upload directory passed as tempfile; the upload answer is expected to name its path.
	 */
	static File temp;

	/**
	 * The target of the .do filter's errorForwardUrl; its fixed text lets a test tell a refusal
	 * from an action page.
	 */
	public static class Denied extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("denied");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		temp = Files.createTempDirectory("upload").toFile();
		jetty = new Jetty();
		ServletHolder ajax = Jetty.dispatcher(UnrealAjax.class);
		// The upload test expects a 40-character file to pass with this setting and a body over 16
		// * 1024 characters to be refused.
		ajax.setInitParameter("maxsize", "16");
		ajax.setInitParameter("tempfile", temp.getPath());
		jetty.context.addServlet(ajax, "*.ajax");
		jetty.context.addServlet(Jetty.dispatcher(UnrealAction.class), "*.do");
		jetty.context.addServlet(Denied.class, "/denied");
		// EnumSet.of(DispatcherType.REQUEST) applies the filter only to client requests, not to
		// forwards, so the forward to /denied is not filtered again.
		jetty.context.addFilter(filter("errorMessage", "please log in"), "*.ajax", EnumSet.of(DispatcherType.REQUEST));
		jetty.context.addFilter(filter("errorForwardUrl", "/denied"), "*.do", EnumSet.of(DispatcherType.REQUEST));
		base = jetty.start() + "/";
	}

	/**
	 * Both filters share loginFlag user and the same ignoreUrls list, which the tests expect to
	 * let the login and upload ajax URLs through unchecked. Only the refusal setting passed in
	 * differs.
	 */
	static FilterHolder filter(String name, String value) {
		FilterHolder filter = new FilterHolder(LoginCheckFilter.class);
		filter.setInitParameter("loginFlag", "user");
		filter.setInitParameter("ignoreUrls", ".login.ajax,.upload.ajax");
		filter.setInitParameter(name, value);
		return filter;
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.server.stop();
	}

	@Test
	public void filterRefusesUntilAnActionLogsTheSessionIn() throws Exception {
		assertEquals("Error:please log in", Jetty.post(base + "demo.Shop.number.ajax"));
		// The ;.login.ajax path parameter ends with an ignored suffix, yet the request is still
		// refused.
		assertEquals("Error:please log in", Jetty.post(base + "demo.Shop.number.ajax;.login.ajax"));
		assertEquals("denied", Jetty.post(base + "demo.Shop.number.do"));
		// The login action answers with the request URI and true; after it, both dispatchers let
		// the number action through.
		assertEquals("{UNREAL_VALUE:\"in /demo.Shop.login.ajax true \"}",
				Jetty.post(base + "demo.Shop.login.ajax", "OpenUnrealParam", "{name:\"Gus\"}"));
		assertEquals("{UNREAL_VALUE:5}", Jetty.post(base + "demo.Shop.number.ajax"));
		assertTrue(Jetty.post(base + "demo.Shop.number.do").contains("illegal data type"));
	}

	@Test
	public void uploadGivesFieldsAndFilesWithTheSettings() throws Exception {
		String big = "0123456789012345678901234567890123456789";
		assertEquals("[\"note=hi\",\"file=" + big + " in " + temp.getPath() + "\"]", upload(big));
		StringBuilder tooBig = new StringBuilder();
		// The loop stops once the text passes 16 * 1024 = 16,384 characters, which takes 410
		// copies of the 40-character block, or 16,400 characters.
		while (tooBig.length() <= 16 * 1024) {
			tooBig.append(big);
		}
		assertTrue(upload(tooBig.toString()).startsWith("Error:the request was rejected because its size"));
	}

	static String upload(String content) throws Exception {
		// A hand-built multipart body with boundary XX, holding a note field of hi and a file
		// a.txt with the given content. The CRLF line ends and the closing --XX-- follow the
		// multipart format.
		String body = "--XX\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n"
				+ "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\n" + content
				+ "\r\n--XX--\r\n";
		return Jetty.send(base + "demo.Shop.upload.ajax", "multipart/form-data; boundary=XX", body.getBytes("UTF-8"));
	}

	@Test
	public void contextIsClearedWhenTheRequestEnds() throws Exception {
		UnrealAjax servlet = new UnrealAjax();
		MockServletConfig config = new MockServletConfig();
		// protect=false lets a dispatcher call a class path that no pack names.
		config.addInitParameter("protect", "false");
		servlet.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/open.unreal.testapp.Shop.login.ajax");
		// The Spring mock's servlet path stays empty unless set, so it is given the same path as
		// the URI.
		request.setServletPath("/open.unreal.testapp.Shop.login.ajax");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertEquals("{UNREAL_VALUE:\"in /open.unreal.testapp.Shop.login.ajax true \"}", response.getContentAsString());
		assertNull(UnrealContext.getRequest());
		assertNull(UnrealContext.getServletContext());
	}
}
