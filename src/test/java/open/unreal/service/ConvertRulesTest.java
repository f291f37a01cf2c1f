/*
 * Calls the static conversion and lookup helpers directly, without a server. Values go to text and
 * back by class name, answers are written as type,value text or XML, and Execute.getMethod picks a
 * method from the runtime argument types.
 */
package open.unreal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.util.Date;

import open.unreal.service.server.Convert;
import open.unreal.service.server.Execute;
import open.unreal.service.server.ServerConvert;

import org.apache.commons.lang.ObjectUtils;
import org.junit.Test;

/** The rules the RPC jobs rest on: values to text and back, and which service method a call finds. */
public class ConvertRulesTest {

	@Test
	public void valuesGoToTextAndBack() throws Exception {
		Object[] values = { new BigInteger("12345678901234567890"), new BigDecimal("1.50"), 5L, 2.5d, 1.5f, true, 'c', (short) 3,
				(byte) 4, java.sql.Date.valueOf("2024-05-06"), Time.valueOf("10:11:12"), new Date(1700000000000L) };
		for (Object value : values) {
			// Each value is written as text and read back by its class name. Equality shows that
			// type and precision survive: BigDecimal 1.50 keeps its scale of 2, and 'c' comes back
			// as a Character.
			String text = Convert.toStringBuffer(value).toString();
			assertEquals(text, value, Convert.stringToObject(value.getClass().getName(), text));
		}
		assertEquals("abc", Convert.stringToObject(StringBuilder.class.getName(), "abc").toString());
		// A String read from null comes back empty rather than null. The type name "null" or
		// ObjectUtils.Null yields null whatever the text.
		assertEquals("", Convert.stringToObject(String.class.getName(), null));
		assertNull(Convert.stringToObject("null", "null"));
		assertNull(Convert.stringToObject(ObjectUtils.Null.class.getName(), "x"));
	}

	@Test
	public void answersNameTheirTypeOrAnError() {
		// An answer is its type name, a comma, then the value. An exception becomes type "error"
		// with its cause chain joined by a newline and " Caused by: ".
		assertEquals("java.lang.Integer,5", ServerConvert.toString(5));
		assertEquals("null,null", ServerConvert.toString(null));
		assertEquals("error,java.lang.Exception: outer\n Caused by: java.lang.IllegalStateException: inner",
				ServerConvert.toString(new Exception("outer", new IllegalStateException("inner"))));
		// A null result gives an empty data element. An error's text is wrapped in CDATA.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><type>null</type><data></data></result>", ServerConvert.toXml(null, "UTF-8"));
		assertTrue(ServerConvert.toXml(new Exception("x"), "UTF-8").endsWith("<type>error</type><data><![CDATA[java.lang.Exception: x]]></data></result>"));
	}

	/**
	 * Its methods have a primitive pair, no parameters and one String, so getMethod can be checked
	 * for boxing, empty and null arguments.
	 */
	public static class Target {
		public int sum(int a, long b) {
			return a;
		}

		public String name() {
			return "";
		}

		public String text(String s) {
			return s;
		}
	}

	@Test
	public void methodsMatchByBoxedPrimitivesAndNull() throws Exception {
		// Integer and Long match int and long, and ObjectUtils.Null matches the String parameter
		// as a null argument. A Long where int is declared, or a differing argument count, gives
		// null instead of throwing.
		assertEquals("sum", Execute.getMethod(Target.class, "sum", new Class<?>[] { Integer.class, Long.class }).getName());
		assertEquals("text", Execute.getMethod(Target.class, "text", new Class<?>[] { ObjectUtils.Null.class }).getName());
		assertEquals("name", Execute.getMethod(Target.class, "name", new Class<?>[0]).getName());
		assertNull(Execute.getMethod(Target.class, "sum", new Class<?>[] { Long.class, Long.class }));
		assertNull(Execute.getMethod(Target.class, "text", new Class<?>[0]));
		assertNull(Execute.getMethod(Target.class, "name", new Class<?>[] { String.class }));
	}
}
