/*
 * Root of the routing XML, holding the list of name-to-package entries and printing them one per
 * indented line.
 */
package open.unreal.web.config.config;

import java.util.List;

/**
 * 配置
 */
public class Config {
	private List<Pack> pack = null;

	public List<Pack> getPack() {
		return pack;
	}

	public void setPack(List<Pack> pack) {
		this.pack = pack;
	}

	@Override
	public String toString() {
		String s = "config";
		if (pack != null)
			for (Pack u : pack) {
				s += "\n   " + u.toString();
			}
		return s;
	}
}
