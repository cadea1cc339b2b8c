/*
 * Tree node tagged with a graph node; its string form gives that node and the depth.
 */
package fentaro;

public final class LabeledTreeNode extends BasicTreeNode {

	protected Node2 node;

	/**
	 * Builds a root with no parent and no graph node.
	 */
	public LabeledTreeNode() {
		this(null, null);
	}

	public LabeledTreeNode(LabeledTreeNode parent, Node2 node) {
		super(parent);
		this.node = node;
	}

	public final Node2 getNode() {
		return node;
	}

	private void setNode(Node2 n) {
		node = n;
	}
	
	@Override
	public final String toString() {
        return "\n\nNode: " + node + "\n" + "Depth: " + this.depth;
    }
}
