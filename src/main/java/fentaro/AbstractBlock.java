/*
 * Holds the per-vertex bookkeeping that the layering code fills in: the block (layer) the vertex
 * sits in, its position inside that block, an associated node and an extra layout node. The
 * edge-related and graph-related operations of Node4 and NodeView are stubbed here. They return
 * null or 0, or they throw UnsupportedOperationException, and subclasses override the non-final
 * ones they support.
 */
package fentaro;

abstract class AbstractBlock implements Node4 {
	Node3 block;
	/**
	 * Position of the vertex in its block's member list; BlockNode.setVertex, setLayerInfo and
	 * setVertexRef keep it in step with that list's order.
	 */
	int index;
	/**
	 * Final and null, so getLabelInfo returns null for every instance.
	 */
	final LabelSettings props = null;
	LayoutNode extra = null;
	Node2 key;
	@Override
	public TypeCode getKind() {
		return TypeCode.UNSET_KIND;
	}
	@Override
	public final LayoutNode getLabel() {
		return this.extra;
	}
	@Override
	public final LabelSettings getLabelInfo() {
		return this.props;
	}
	@Override
	public final Edge getPort() {
		throw new UnsupportedOperationException();
	}
	@Override
	public final Node2 getSource() {
		throw new UnsupportedOperationException();
	}
	@Override
	public final int getDegree() {
		return this.block.getIndex();
	}
	@Override
	public final Node2 getTarget() {
		return null;
	}
	@Override
	public final int getIndex() {
		return this.index;
	}
	@SuppressWarnings("unused")
	private static void rejectOp() {
		throw new UnsupportedOperationException();
	}
	@SuppressWarnings("unused")
	private static void rejectOp2() {
		throw new UnsupportedOperationException();
	}
	@Override
	public final void setBlock(final Node3 block) {
		this.block = block;
	}
	@Override
	public final void setIndex(final int index) {
		this.index = index;
	}
	@Override
	public final LayerList getGraph() {
		return null;
	}
	@Override
	public final Object getValue() {
		return null;
	}
	@Override
	public final Node2 getNode() {
		return this.key;
	}
	@Override
	public final void setKey(final Node2 key) {
		this.key = key;
	}
	@Override
	public ListNode2 getFirstEdge() {
		return null;
	}
	@Override
	public ListNode2 addLink(final Edge edge) {
		throw new UnsupportedOperationException();
	}
	@Override
	public void setLink(final ListNode2 e) {
		throw new UnsupportedOperationException();
	}
	@Override
	public int getEdgeCount() {
		return 0;
	}
	@Override
	public Interval getSegment(final int index) {
		return null;
	}
	@Override
	public Interval getOrCreateSegment(final int index, final Bounds4 bounds) {
		throw new UnsupportedOperationException();
	}
	@Override
	public final void setExtra(final LayoutNode node) {
		this.extra = node;
	}
	// MutableNode names of setBlock, setKey and setExtra.
	public final void setOwner(final Node3 block) {
		this.block = block;
	}
	public final void addEdge(final Node2 key) {
		this.key = key;
	}
	public final void setLabel(final LayoutNode node) {
		this.extra = node;
	}
}
