/*
 * Runs OpenService in two embedded Jettys: a plain one, and one whose GzipHandler inflates request
 * bodies. It calls the service through OpenClient, OpenClientXmlSrc, OpenGzipClient and a bare
 * form post. The shared client is registered once with the plain URL, user and password, so its
 * calls name only a service and method; other calls pass all five each time. Results are checked
 * for type and value, and failures for the exception class and message.
 */
package open.unreal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import open.model.Field.DataType;
import open.model.RecordSetVO;
import open.model.RecordVO;
import open.model.RowVO;
import open.unreal.service.client.OpenClient;
import open.unreal.service.client.OpenClientXmlSrc;
import open.unreal.service.client.OpenGzipClient;
import open.unreal.service.server.OpenService;
import open.unreal.testapp.Bean;
import open.unreal.testapp.Jetty;
import open.unreal.testapp.Point;

import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The RPC jobs: OpenService in Jetty, called by the three clients. */
public class OpenServiceTest {
	static Jetty jetty;
	static Jetty gzipJetty;
	static String url;
	static String gzipUrl;
	/**
	 * Shared by every test. It is registered in start and closed in stop, so its short calls work
	 * only after start.
	 */
	static OpenClient client = new OpenClient();

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Jetty();
		jetty.context.addServlet(OpenService.class, "/service");
		url = jetty.start() + "/service";
		client.register(url, "demo", "secret");
		gzipJetty = new Jetty();
		gzipJetty.context.addServlet(OpenService.class, "/service");
		GzipHandler gzip = new GzipHandler();
		// A zero minimum size compresses even the shortest answer. The nonzero inflate buffer
		// makes the handler unzip gzip request bodies, which the gzip client needs.
		gzip.setIncludedMethods("GET", "POST");
		gzip.setInflateBufferSize(4096);
		gzip.setMinGzipSize(0);
		gzipJetty.context.setGzipHandler(gzip);
		gzipUrl = gzipJetty.start() + "/service";
	}

	@AfterClass
	public static void stop() throws Exception {
		// The client is closed before the servers stop.
		client.close();
		jetty.server.stop();
		gzipJetty.server.stop();
	}

	@Test
	public void registeredCallsGiveTypedResults() throws Exception {
		assertEquals(5, client.rpc("echo", "add", new Object[] { 2, 3 }));
		// Markup characters in a string survive the XML transport unchanged.
		assertEquals("a&<b>", client.rpc("echo", "echo", "a&<b>"));
		Date date = new Date(1700000000000L);
		assertEquals(date, client.rpc("echo", "echo", date));
		Timestamp time = new Timestamp(1700000000123L);
		assertEquals(time, client.rpc("echo", "echo", time));
		// Point is Serializable, and its equals compares x and y, so the copy that comes back
		// equals the one sent.
		assertEquals(new Point(1, 2), client.rpc("echo", "echo", new Point(1, 2)));
		// Casting to Object makes the varargs a one-element array holding null rather than a null
		// array, so isNull receives null and returns true.
		assertEquals(Boolean.TRUE, client.rpc("echo", "isNull", (Object) null));
		assertNull(client.rpc("echo", "echo", (Object) null));

		// Bean is not Serializable, so this checks the bean path: an int, a String and a List all
		// come back.
		Bean bean = new Bean();
		bean.setName("n");
		bean.setCount(4);
		bean.setTags(Arrays.asList("x", "y"));
		Bean back = (Bean) client.rpc("echo", "echo", bean);
		assertEquals("n", back.getName());
		assertEquals(4, back.getCount());
		assertEquals(Arrays.asList("x", "y"), back.getTags());
	}

	@Test
	public void recordVOsRoundTrip() throws Exception {
		RecordVO record = new RecordVO();
		record.add("id", 7, DataType.INTEGER);
		record.add("name", "Ann", DataType.STRING);
		RecordVO recordBack = (RecordVO) client.rpc("echo", "echo", record);
		assertEquals(7, recordBack.getValue(0));
		assertEquals("name", recordBack.getField(1).getName());

		// The set starts from the XML of an empty set, then gets one LONG field and one row. The
		// Long 9 must come back as a Long.
		RecordSetVO set = RecordSetVO.toInstance(new RecordSetVO().toXml());
		set.addField(new open.model.Field("id", DataType.LONG));
		RowVO row = new RowVO(set);
		row.setValue("id", 9L);
		set.add(row);
		RecordSetVO setBack = (RecordSetVO) client.rpc("echo", "echo", set);
		assertEquals(1, setBack.size());
		assertEquals(9L, setBack.getRowVO(0).getValue(0));
	}

	@Test
	public void perCallFormGivesTheSame() throws Exception {
		// The registered short form and the five-argument form on a fresh client must give the
		// same answer.
		assertEquals(client.rpc("echo", "add", new Object[] { 2, 3 }), new OpenClient().rpc(url, "demo", "secret", "echo", "add", new Object[] { 2, 3 }));
	}

	@Test
	public void errorsComeBackAsExecuteException() throws Exception {
		// Each case fails at a different step: unknown user, wrong password, unknown service,
		// unknown method, a service with no class, and an exception thrown by the method. All of
		// them arrive as ExecuteException.
		assertError("'nobody' user does not have permission", new OpenClient(), url, "nobody", "secret", "echo", "add");
		assertError("password is incorrect", new OpenClient(), url, "demo", "wrong", "echo", "add");
		assertError("'missing' service does not exist", new OpenClient(), url, "demo", "secret", "missing", "add");
		assertError("Not found 'open.unreal.testapp.EchoService' services 'nope' method", new OpenClient(), url, "demo", "secret", "echo", "nope");
		assertError("class is null", new OpenClient(), url, "demo", "secret", "bean", "add");
		assertError("IllegalStateException: broken", new OpenClient(), url, "demo", "secret", "echo", "fail", "broken");
	}

	/**
	 * Passes only if rpc throws an ExecuteException whose message contains the given text. A
	 * RequestException or another ServiceException escapes and fails the test. The AssertionError
	 * from fail is not caught.
	 */
	static void assertError(String message, OpenClient client, String url, String user, String password, String service, String method,
			Object... params) throws ServiceException {
		try {
			client.rpc(url, user, password, service, method, params);
			fail("no error");
		} catch (ExecuteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test(expected = RequestException.class)
	public void aClosedPortIsRefused() throws Exception {
		// Binding port 0 takes a free port, and closing it leaves nothing listening there. The
		// connection is refused, which the client reports as RequestException.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		new OpenClient().rpc("http://127.0.0.1:" + port + "/service", "demo", "secret", "echo", "add", new Object[] { 1, 2 });
	}

	@Test(expected = ResponsionException.class)
	public void aSlowAnswerTimesOut() throws Exception {
		OpenClient slow = new OpenClient();
		// A 200 ms timeout against a 2000 ms sleep makes the read time out, which the client
		// reports as ResponsionException.
		slow.setTimeOut(200);
		slow.rpc(url, "demo", "secret", "echo", "slow", new Object[] { 2000 });
	}

	@Test
	public void aPlainFormPostGetsTypeAndValue() throws Exception {
		// The form gives user, password, service, method and parameter count, then a type and
		// value for each index from 0. The answer is the plain type,value text rather than XML.
		assertEquals("java.lang.Integer,5", Jetty.post(url, "openHandX-unreal_name", "demo", "openHandX-unreal_password", "secret",
				"openHandX-unreal_service", "echo", "openHandX-unreal_method", "add", "openHandX-unreal_paramCount", "2",
				"openHandX-unreal_paramTypes0", "java.lang.Integer", "openHandX-unreal_params0", "2",
				"openHandX-unreal_paramTypes1", "java.lang.Integer", "openHandX-unreal_params1", "3"));
	}

	@Test
	public void xmlSrcClientGivesTheAnswerText() throws Exception {
		String xml = new OpenClientXmlSrc().rpc(url, "demo", "secret", "echo", "add", new Object[] { 2, 3 });
		assertTrue(xml, xml.endsWith("<result><type>java.lang.Integer</type><data><![CDATA[5]]></data></result>"));
		// Characters of several bytes that straddle the reader's 1 KB chunks come through whole.
		String text = new String(new char[700]).replace('\0', '\u4e2d');
		xml = new OpenClientXmlSrc().rpc(url, "demo", "secret", "echo", "echo", text);
		assertTrue(xml, xml.contains("<![CDATA[" + text + "]]>"));
	}

	@Test
	public void gzipClientNeedsAGzipServerAndGivesTheSame() throws Exception {
		OpenGzipClient gzip = new OpenGzipClient();
		// Against the inflating server, the gzip client gives the same 5 as the plain client.
		assertEquals(client.rpc("echo", "add", new Object[] { 2, 3 }), gzip.rpc(gzipUrl, "demo", "secret", "echo", "add", new Object[] { 2, 3 }));
		try {
			// The plain server does not inflate, so it cannot read the zipped body, and the client
			// rejects the answer as badly formed.
			gzip.rpc(url, "demo", "secret", "echo", "add", new Object[] { 2, 3 });
			fail("a server that does not inflate gzip took the request");
		} catch (ServiceException e) {
			assertEquals("Returned data format is incorrect.", e.getMessage());
		}
	}

	@Test
	public void theServiceSeesItsContext() throws Exception {
		// The expected answer is user demo, servlet path /service, a response present, and an
		// empty context path because the context sits at /.
		assertEquals("demo,/service,true,", client.rpc("echo", "context"));
	}
}
