/*
 * Gives the RPC tests one method per case: a sum of primitives, echo and null checks, a thrown
 * exception, a sleep for timeouts, and a readout of what UnrealContext holds during a call.
 */
package open.unreal.testapp;

import open.unreal.context.UnrealContext;
import open.unreal.service.server.config.User;

/** A service called through OpenService. */
public class EchoService {

	public Integer add(int a, int b) {
		return a + b;
	}

	public Object echo(Object value) {
		return value;
	}

	public Boolean isNull(Object value) {
		return value == null;
	}

	public void fail(String message) {
		throw new IllegalStateException(message);
	}

	public String slow(Integer millis) throws InterruptedException {
		// The sleep runs on the server thread, so a client timeout shorter than millis fails while
		// the server still finishes.
		Thread.sleep(millis);
		return "late";
	}

	/** What UnrealContext holds inside a call. */
	public String context() {
		return ((User) UnrealContext.getData("user")).getName() + "," + UnrealContext.getRequest().getServletPath() + ","
				+ (UnrealContext.getResponse() != null) + "," + UnrealContext.getServletContext().getContextPath();
	}
}
