package example.service;

import open.unreal.context.UnrealContext;
import open.unreal.service.server.config.User;

/**
 * A service of the example, called through OpenService as "hello".
 */
public class HelloService {

	public Integer add(int a, int b) {
		return a + b;
	}

	public String hello(String name) {
		return "Hello " + name + ", from user " + ((User) UnrealContext.getData("user")).getName();
	}

	/** Gives back what it is sent: a Date, a Timestamp, a RecordVO, a bean, null... */
	public Object echo(Object value) {
		return value;
	}

	public void fail(String message) {
		throw new IllegalStateException(message);
	}
}
