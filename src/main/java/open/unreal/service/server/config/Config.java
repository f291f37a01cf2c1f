/*
 * Holds a list of user entries and a Spring-management flag, and prints the users as indented
 * lines below the word config.
 */
package open.unreal.service.server.config;

import java.util.List;

public class Config {
	private List<User> user = null;
	public List<User> getUser(){
		return user;
	}
	public void setUser(List<User> user){
		this.user = user;
	}
	boolean springManager = false;
	public boolean isSpringManager() {
		return springManager;
	}
	public void setSpringManager(boolean springManager) {
		this.springManager = springManager;
	}
	@Override
	public String toString() {
		// With a null user list the result is just config; each user adds a newline and three
		// spaces before its own text.
		String s = "config";
		if (user != null)
			for (User u:user) {
				s += "\n   " + u.toString();
			}
		return s;
	}
}
