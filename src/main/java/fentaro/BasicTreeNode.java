/*
 * Tree node with a parent link, a child list created on first use, and a depth fixed at
 * construction as the parent's depth plus one; the root has no parent and depth 0.
 */
package fentaro;

public class BasicTreeNode implements TreeNode {

	protected BasicTreeNode	parent;
	protected LinkedNodeList children;
	protected int			depth;

	public BasicTreeNode() {
		this((byte) 0);
	}

	/**
	 * Reached only from the no-argument constructor; the byte value is unused, and passing a null
	 * parent makes the node a root.
	 */
	private BasicTreeNode(byte dummy) {
		this(null);
	}

	public BasicTreeNode(BasicTreeNode parent) {
		this.parent = parent;
		children = null;
		if (this.isRoot()) {
			depth = 0;
		} else {
			// Computed once here and never updated, so a child of a depth-2 parent stays at depth
			// 3.
			depth = this.parent.depth + 1;
		}
	}

	private BasicTreeNode(BasicTreeNode parent, LinkedNodeList children,
						   int depth) {
		this.parent = parent;
		this.children = children;
		this.depth = depth;
	}

	@Override
	public final ListCursor childIterator() {
		// A missing or empty child list is replaced by a fresh empty list, so a leaf returns a
		// cursor with no entries.
		if (this.isLeaf()) {
			this.children = new LinkedNodeList();
		}
		return this.children.cursor();
	}

	private void setChildren(LinkedNodeList children) {
		this.children = children;
	}

	@Override
	public final int getDepth() {
		return this.depth;
	}

	private void setDepth(int depth_p) {
		this.depth = depth_p;
	}

	@Override
	public final TreeNode getParent() {
		return parent;
	}

	private void setParent(BasicTreeNode p) {
		parent = p;
	}

	@Override
	public final boolean isLeaf() {
		if (children == null) {
			return true;
		} else if (children.size() == 0) {
			return true;
		} else {
			return false;
		}
    }

	@Override
	public final boolean isRoot() {
		if (parent == null) {
			return true;
		}
		return false;
	}

    /**
     * Only appends to the list; the child's parent link and depth come from its own constructor,
     * so both steps are needed to attach a node.
     */
    public final void addChild(BasicTreeNode node) {
		if (children == null) {
			children = new LinkedNodeList();
		}
		children.add(node);
	}

    /**
     * Only the parent's child list changes; this node keeps its parent field and depth.
     */
    public final void removeFromParent() {
		if (this.isRoot() == false) {
			parent.children.remove(this);
		}
	}
}
