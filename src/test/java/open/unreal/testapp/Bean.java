/*
 * A bean that is not Serializable, holding a String, a primitive int, a Date and a list of
 * strings. The RPC tests use it to check that a non-serializable bean comes back with its int and
 * its list.
 */
package open.unreal.testapp;

import java.util.Date;
import java.util.List;

/** A plain bean (not Serializable), sent as XML. */
public class Bean {
	private String name;
	private int count;
	private Date when;
	private List<String> tags;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Date getWhen() {
		return when;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
