/*
 * Forwards depth, leaf and root queries straight to the wrapped BasicTreeNode, while the parent
 * and each child are passed through the TreeWalker cache's wrap, so callers get cached wrappers
 * instead of raw nodes. setCache must be called before getParent or before reading a child
 * cursor's current node.
 */
package fentaro;

public abstract class AbstractTreeNode implements TreeNode {

	public BasicTreeNode	wrapped;
	protected TreeWalker		cache;

	private BasicTreeNode getWrapped() {
		return wrapped;
	}

	private void setWrapped(BasicTreeNode w) {
		wrapped = w;
	}

	private TreeWalker getCache() {
		return cache;
	}

	public final void setCache(TreeWalker cache) {
		this.cache = cache;
	}

	@Override
	public final ListCursor childIterator() {
        ListCursor cursor = wrapped.childIterator();
		return new MappedChildIterator(this, cursor);
	}

	@Override
	public final int getDepth() {
		return wrapped.getDepth();
	}

	@Override
	public final TreeNode getParent() {
        BasicTreeNode basicTreeNode = (BasicTreeNode) wrapped.getParent();
        return (TreeNode) cache.wrap(basicTreeNode);
	}

	@Override
	public final boolean isLeaf() {
		return wrapped.isLeaf();
	}

	@Override
	public final boolean isRoot() {
		return wrapped.isRoot();
	}

}
