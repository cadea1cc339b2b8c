/*
 * A binary tree node with a mutable double key, a value object and left and right links that start
 * as null. It also holds a fixed reference to its OrthogonalSweepline.
 */
package fentaro;

final class TreeNode2 {

	public TreeNode2(OrthogonalSweepline sweep, double xkey, Object obj) {
		tree = sweep;
		left = null;
		right = null;
		key = xkey;
		value = obj;
	}

	@SuppressWarnings("unused")
	private static double getKey(TreeNode2 p) {
		return p.key;
	}

	@SuppressWarnings("unused")
	private static TreeNode2 getLeft(TreeNode2 p) {
		return p.left;
	}
	
	@SuppressWarnings("unused")
	private static TreeNode2 getRight(TreeNode2 p) {
		return p.right;
	}
	
	@SuppressWarnings("unused")
	private static TreeNode2 setLeft(TreeNode2 p, TreeNode2 l) {
		return p.left = l;
	}

	@SuppressWarnings("unused")
	private static TreeNode2 setRight(TreeNode2 p, TreeNode2 l) {
		return p.right = l;
	}
	
	@SuppressWarnings("unused")
	private static Object getValue(TreeNode2 p) {
		return p.value;
	}

	double key;
	Object value;

	TreeNode2 left;
	TreeNode2 right;

	/**
	 * The owning sweep is fixed at construction, while the key, value and links can be reassigned.
	 */
	final OrthogonalSweepline tree;
	
}
