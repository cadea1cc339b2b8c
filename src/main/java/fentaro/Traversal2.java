/*
 * Uses an explicit stack instead of recursion, so deep trees do not overflow the call stack.
 * Children are pushed in reverse so that the first child is popped first.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Visits the nodes of a rooted tree in preorder: a node before its children, the children in
 * their order.
 */
public final class Traversal2
{
	private Traversal2()
	{
	}

	public static void traverse(final EdgeVisitor visitor, final RootedTree tree)
	{
		TreeNode root = tree.getRoot();
		// An empty tree visits nothing.
		if (root != null)
		{
			traverse(visitor, root);
		}
	}

	public static void traverse(final EdgeVisitor visitor, final TreeNode root)
	{
		ArrayList stack = new ArrayList();
		stack.add(root);
		while (!stack.isEmpty())
		{
			TreeNode n = (TreeNode) stack.remove(stack.size() - 1);
			visitor.visit(n);
			ArrayList children = new ArrayList();
			for (ListCursor c = n.childIterator(); c.hasCurrent(); c.advance())
			{
				children.add(c.current());
			}
			for (int i = children.size() - 1; i >= 0; i--)
			{
				stack.add(children.get(i));
			}
		}
	}

	/**
	 * Same as traverse from a node: the whole subtree under root is visited.
	 */
	public static void traverseFrom(final EdgeVisitor visitor, final TreeNode root)
	{
		traverse(visitor, root);
	}
}
