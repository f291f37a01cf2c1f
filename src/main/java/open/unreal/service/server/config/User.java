/*
 * Describes one user entry: a request id, a name, a password and a list of service entries, with a
 * lookup of a service entry by name and a multi-line text form.
 */
package open.unreal.service.server.config;

import java.util.List;

public class User {
	private String requestId = null;
	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	private String name = null;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	private String password = null;
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	private List<Serviceface> serviceface = null;
	public List<Serviceface> getServiceface() {
		return serviceface;
	}
	public void setServiceface(List<Serviceface> serviceface) {
		this.serviceface = serviceface;
	}
	/**
	 * Scans the list in order and returns the first entry whose name equals serviceName, so with
	 * duplicate names the earliest wins; a null list or no match gives null.
	 */
	public Serviceface getServiceface(String serviceName) {
		if (serviceface == null)
			return null;
		for(Serviceface sf:serviceface) {
			if (sf.getName().equals(serviceName))
				return sf;
		}
		return null;
	}
	@Override
	public String toString() {
		String s = "user:name=" + name + ";password=" + password;
		if (serviceface != null)
			for (Serviceface sf:serviceface) {
				s += "\n   " + sf.toString();
			}
		return s;
	}

}
