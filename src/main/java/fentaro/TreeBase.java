/*
 * Holds a root node and builds TreeWalker and TreeDumper objects over this tree, some with a
 * filter or a name.
 */
package fentaro;

public class TreeBase implements RootedTree {

	/**
	 * Null until a subclass sets it, as SpanningTree's createRoot does.
	 */
	protected BasicTreeNode root;

	public TreeBase() {}

	private TreeBase(BasicTreeNode r) {
		root = r;
	}

	@Override
	public final TreeNode getRoot() {
		return root;
	}

	private void setRoot(BasicTreeNode r) {
		root = r;
	}

	private static void detachNode(BasicTreeNode child) {
		child.removeFromParent();
	}

	private TreeWalker newWalker() {
		return new TreeWalker(this);
	}

	private TreeWalker newFilteredWalker(ValueSource filter) {
		TreeWalker navigator = new TreeWalker(this);
		navigator.setFilter(filter);
		return navigator;
	}

	private TreeDumper newDumper() {
		return new TreeDumper(this);
	}

	private TreeDumper newNamedDumper(String treeName) {
		TreeDumper dumper = new TreeDumper(this);
		dumper.setName(treeName);
		return dumper;
	}

	private TreeDumper newDumperFor(ValueSource value) {
		TreeDumper dumper = new TreeDumper(this);
		dumper.setFilter(value);
		return dumper;
	}

	/**
	 * Clears only the walker's cache; the walker itself stays usable.
	 */
	private static void clearWalker(TreeWalker walker) {
		walker.cache.clear();
	}
}
