/*
 * Visitor contract for tree nodes: whichever of the two methods an implementation overrides, a
 * call to the other one reaches it through the default.
 */
package fentaro;

/**
 * Visitor of the nodes of a rooted tree, see Traversal2. A visitor implements one of the two
 * methods; each one passes on to the other.
 */
public interface EdgeVisitor
{
	default void visit(final TreeNode node)
	{
		visitNode(node);
	}

	default void visitNode(final TreeNode node)
	{
		visit(node);
	}
}
