/*
 * Starts one Jetty with Spring's ContextLoaderListener, plus OpenService and the ajax dispatcher
 * both given spring=true. It then checks that a service call and an action call each reach beans
 * of the root context. The listener is registered before the server starts, so the root context is
 * up before any request arrives.
 */
package open.unreal;

import static org.junit.Assert.assertEquals;

import open.unreal.service.client.OpenClient;
import open.unreal.service.server.OpenService;
import open.unreal.testapp.Jetty;
import open.unreal.web.servlet.UnrealAjax;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.ContextLoaderListener;

/** Spring mode: services and actions are beans of the webapp's root Spring context. */
public class SpringModeTest {
	static Jetty jetty;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Jetty();
		jetty.context.addEventListener(new ContextLoaderListener());
		jetty.context.addServlet(OpenService.class, "/service").setInitParameter("spring", "true");
		ServletHolder ajax = Jetty.dispatcher(UnrealAjax.class);
		ajax.setInitParameter("spring", "true");
		jetty.context.addServlet(ajax, "*.ajax");
		base = jetty.start() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.server.stop();
	}

	@Test
	public void servicesAreBeansByClassNameOrName() throws Exception {
		OpenClient client = new OpenClient();
		// Under Spring both "echo" and "bean" resolve, giving 2+3=5 and 3+4=7. Without Spring,
		// "bean" fails with "class is null".
		assertEquals(5, client.rpc(base + "service", "demo", "secret", "echo", "add", new Object[] { 2, 3 }));
		assertEquals(7, client.rpc(base + "service", "demo", "secret", "bean", "add", new Object[] { 3, 4 }));
	}

	@Test
	public void actionsAreBeansNamedByTheClassPath() throws Exception {
		// A fresh Shop has a null name, so "from spring" can only come from a bean configured in
		// the Spring context.
		assertEquals("from spring", net.sf.json.JSONObject.fromObject(Jetty.post(base + "demo.Shop.info.ajax")).get("name"));
	}
}
