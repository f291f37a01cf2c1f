/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.arithmetic.tree.deftree;

import java.util.LinkedHashMap;
import java.util.Map;

import open.arithmetic.tree.TreeException;

/** A node holding a value and named children. */
public class TreeNode {
	private final Object value;
	private final Map<String, TreeNode> children = new LinkedHashMap<String, TreeNode>();

	public TreeNode(Object value) {
		this.value = value;
	}

	public boolean containsKey(String key) {
		return children.containsKey(key);
	}

	/** Adds a child, or gives an existing child of that key the new value (its own children are dropped). */
	public void addChild(String key, Object value) throws TreeException {
		if (key == null) {
			throw new TreeException("A child needs a key");
		}
		children.put(key, new TreeNode(value));
	}

	public TreeNode getChild(String key) {
		return children.get(key);
	}

	public Object getChildValue(String key) {
		TreeNode child = children.get(key);
		return child == null ? null : child.value;
	}

	public void removeChild(String key) {
		children.remove(key);
	}
}
