/*
 * Static helpers over TreeNode: parent climbing, sibling tests, lifting two nodes to a common
 * level, a breadth-first leaf search, and string dumps built with a StringVisitor through
 * Traversal2.
 */
package fentaro;

public final class TreeUtils {

	private static TreeNode findRoot(TreeNode start) {
		TreeNode node = start;
		do {
			if (node.isRoot()) {
				return node;
			}
			node = node.getParent();
		} while (true);
	}

	/**
	 * Roots have no parent, so a root is never a sibling of anything, even another root.
	 */
	public static boolean haveSameParent(TreeNode n1, TreeNode n2) {
		if (n1.isRoot() || n2.isRoot()) {
			return false;
		}
		return n1.getParent() == n2.getParent();
	}

	/**
	 * Brings both nodes to equal depth, then climbs both together until they are siblings. For two
	 * nodes in separate branches, the pair's shared parent is their lowest common ancestor; when
	 * n1 is an ancestor of n2, both entries are n1.
	 */
	public static TreeNode[] liftToCommonDepth(TreeNode n1, TreeNode n2) {
		if (n1.isRoot() || n2.isRoot()) throw new RuntimeException("Node is Root Node !!");

		TreeNode node1 = n1;
		TreeNode node2 = n2;

		while (node1.getDepth() > node2.getDepth()) {
			node1 = node1.getParent();
		}
		while (node1.getDepth() < node2.getDepth()) {
			node2 = node2.getParent();
		}
		while (haveSameParent(node1, node2) == false) {
			node1 = node1.getParent();
			node2 = node2.getParent();
		}
		return new TreeNode[] { node1, node2 };
	}

	private static TreeNode childOfLca(TreeNode v, TreeNode w) {
		TreeNode[] pair = liftToCommonDepth(v, w);
		return pair[0].getParent();
	}

	/**
	 * Returns a node only when one argument is an ancestor of the other or both are the same; for
	 * example, v at depth 3 below w at depth 1 climbs to w and w is returned. Nodes in separate
	 * branches give null.
	 */
	private static TreeNode lowestCommonAncestor(TreeNode v, TreeNode w) {
		if (v.isRoot() || w.isRoot()) throw new RuntimeException("Node is Root Node !!");

		TreeNode node1 = v;
		TreeNode node2 = w;

		while (node1.getDepth() > node2.getDepth()) {
			node1 = node1.getParent();
		}
		if (node1 == node2) {
			return node2;
		}
		while (node1.getDepth() < node2.getDepth()) {
			node2 = node2.getParent();
		}
		if (node1 == node2) {
			return node1;
		}
		return null;
	}

	/**
	 * Breadth-first, so the result is a leaf of least depth, the first one met in child order.
	 */
	public static TreeNode findFirstLeaf(TreeNode root) {

		TreeNode node = null;
		boolean found = false;
		LinkedNodeList queue = new LinkedNodeList();
		queue.addLast(root);
		while (found == false) {
			node = (TreeNode) queue.pollFirst();
			if (node.isLeaf()) {
				found = true;
			} else {
				ListCursor iter = node.childIterator();
				while (iter.hasCurrent()) {
					queue.addLast((TreeNode) iter.current());
					iter.advance();
				}
			}
		}
		return node;
	}

	private static String nodeToString(TreeNode node) {
		StringVisitor visitor = new StringVisitor();
		Traversal2.traverse(visitor, node);
		return visitor.toString();
	}

	/**
	 * Text order follows Traversal2's visit order from the root.
	 */
	public static String treeToString(RootedTree tree) {
		TreeNode node = tree.getRoot();
		StringVisitor visitor = new StringVisitor();
		Traversal2.traverse(visitor, node);
		return visitor.toString();
	}
}
