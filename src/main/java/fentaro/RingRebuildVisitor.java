/*
 * Visitor adapter that hands each visited tree node straight to its RingRebuilder.
 */
package fentaro;

/**
 * Walks the borders tree for a RingRebuilder, rebuilding the ring of every node it visits; a
 * parent is done before its children.
 */
public final class RingRebuildVisitor implements EdgeVisitor
{
  final RingRebuilder rebuilder;

  public RingRebuildVisitor(RingRebuilder rebuilder)
  {
    this.rebuilder = rebuilder;
  }

  @Override public final void visit(TreeNode treeNode)
  {
    // Tree nodes that are not labeled or carry no node are skipped inside rebuild.
    rebuilder.rebuild(treeNode);
  }
}
