/*
 * Holds the mesh and its borders tree, and sorts the edges of the node of each labeled tree node,
 * one call per node.
 */
package fentaro;

/**
 * Rebuilds the edge rings of a mesh after its edges were split along the borders tree: context
 * is the mesh, settings its borders tree. RingRebuildVisitor does the work per tree node.
 */
public final class RingRebuilder
{
  final MeshAttributes context;
  final SpanningTree settings;

  public RingRebuilder(MeshAttributes context)
  {
    this.context = context;
    // The tree is read once here; a later change to context.borders is not seen by this rebuilder.
    this.settings = context.borders;
  }

  /**
   * Puts the out-edges of the node of a tree node back in ring order: the edges into its children
   * (outer) first, then the others (inner). The edges must be partitioned first.
   */
  final void rebuild(TreeNode treeNode)
  {
    Node2 node;
    if (treeNode instanceof LabeledTreeNode && (node = ((LabeledTreeNode)treeNode).getNode()) != null)
      context.sortEdges(node);
  }
}
