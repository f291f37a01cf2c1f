/*
 * One routing entry pairing a short name with the package or class path it stands for; getPackage
 * reads the field named pack.
 */
package open.unreal.web.config.config;

/**
 * 包
 */
public class Pack {
	private String name = null;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	private String pack = null;
	public String getPackage() {
		return pack;
	}
	public void setPackage(String pack) {
		this.pack = pack;
	}
	@Override
	public String toString() {
		String s = "name=" + name + ";package=" + pack;
		return s;
	}

}
