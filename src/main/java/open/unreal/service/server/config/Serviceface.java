/*
 * Pairs a service name with a class name, both null until set; toString prints them as
 * serviceface:name=...;className=....
 */
package open.unreal.service.server.config;

public class Serviceface {
	private String name = null;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	private String className = null;
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	@Override
	public String toString() {
		return "serviceface:name=" + name + ";className=" + className;
	}

}
