/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.context;

import open.arithmetic.tree.deftree.TreeNode;

/** Gives each thread a context tree of its own. */
public class ContextManager {
	private static final ThreadLocal<TreeNode> CONTEXT = new ThreadLocal<TreeNode>() {
		@Override
		protected TreeNode initialValue() {
			return new TreeNode(null);
		}
	};

	private ContextManager() {
	}

	public static TreeNode getContext() {
		return CONTEXT.get();
	}
}
