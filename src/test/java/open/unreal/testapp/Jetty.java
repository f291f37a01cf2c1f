package open.unreal.testapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import javax.servlet.Servlet;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Embedded Jetty on a free loopback port, serving src/test/resources/webapp, and a small HTTP caller that keeps cookies.
 */
public class Jetty {
	public final Server server = new Server();
	public final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
	private final ServerConnector connector = new ServerConnector(server);

	public Jetty() {
		// No port is set, so the connector binds a free one, which start reads back.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		context.setContextPath("/");
		// getResource is null when /webapp is not on the test classpath, so the constructor then
		// fails.
		context.setResourceBase(Jetty.class.getResource("/webapp").getFile());
		server.setHandler(context);
		// The cookie handler is JVM-wide. Every later HttpURLConnection, including send, keeps
		// session cookies, and each new Jetty replaces the store and drops the old cookies.
		CookieHandler.setDefault(new CookieManager());
	}

	public String start() throws Exception {
		server.start();
		// The local port is known only once the server has started.
		return "http://127.0.0.1:" + connector.getLocalPort();
	}

	/** A dispatcher servlet reading WEB-INF/unreal.xml. */
	public static ServletHolder dispatcher(Class<? extends Servlet> servlet) {
		ServletHolder holder = new ServletHolder(servlet);
		// Points the dispatcher at its config file name.
		holder.setInitParameter("file", "unreal.xml");
		return holder;
	}

	/** Posts the name, value pairs as a form and gives the answer's text. */
	public static String post(String url, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		// pairs alternates name and value, and only values are URL-encoded: ("a", "x y") becomes
		// a=x+y. An odd count throws on the last name.
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		return send(url, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
	}

	public static String send(String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", contentType);
		OutputStream out = con.getOutputStream();
		out.write(body);
		out.close();
		// For status 400 and above the error stream is read, so a failing answer's text is
		// returned instead of an IOException.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1, then decodes the whole body as UTF-8.
		for (int n; (n = in.read(buffer)) > 0;) {
			text.write(buffer, 0, n);
		}
		in.close();
		return new String(text.toByteArray(), "UTF-8");
	}
}
