/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.tools.classmethod;

import java.lang.reflect.Method;

/** A setter and the property name it writes. */
public class ClassMethodDefine {
	private final String name;
	private final Method method;

	ClassMethodDefine(String name, Method method) {
		this.name = name;
		this.method = method;
	}

	public String getName() {
		return name;
	}

	public Method getMethod() {
		return method;
	}
}
