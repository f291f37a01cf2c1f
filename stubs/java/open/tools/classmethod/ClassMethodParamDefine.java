/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.tools.classmethod;

import java.lang.reflect.Method;

/** A method with the parameter names read from its class file. */
public class ClassMethodParamDefine {
	private final Method method;
	private final String[] parameterNames;

	ClassMethodParamDefine(Method method, String[] parameterNames) {
		this.method = method;
		this.parameterNames = parameterNames;
	}

	public Method getMethod() {
		return method;
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public Class<?>[] getParameterTypes() {
		return method.getParameterTypes();
	}
}
