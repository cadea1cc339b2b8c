/*
 * Holds the state of one layer entry behind the EdgeLayoutItem interface: the setters store lane,
 * block, index and group, and the getters return them unchanged. Layout entries live in a linked
 * list that is made on the first getLayout call. getFirstEdge and getEdgeCount read that same
 * list, so both pairs of names see one state. No segments are kept: getSegment gives null and
 * getOrCreateSegment throws.
 */
package fentaro;

/**
 * Base of the layer items: label settings, swimlane node, owning layer, position in it, group node
 * and a list of layout entries. Items that stand for no edge report null for the edge ends.
 */
abstract class AbstractNodeElement implements EdgeLayoutItem {
	final LabelSettings labelInfo;
	LayoutNode lane;
	Node3 block;
	int index;
	Node2 group;
	LinkedNodeList layouts;

	AbstractNodeElement(final LabelSettings labelInfo, final LayoutNode lane) {
		this.labelInfo = labelInfo;
		this.lane = lane;
	}
	@Override
	public TypeCode getKind() {
		return TypeCode.UNSET_KIND;
	}
	@Override
	public LabelSettings getLabelInfo() {
		return this.labelInfo;
	}
	@Override
	public LayoutNode getLabel() {
		return this.lane;
	}
	@Override
	public void addBend(final LayoutNode lane) {
		this.lane = lane;
	}
	@Override
	public void add(final Node3 block) {
		this.block = block;
	}
	@Override
	public int getDegree() {
		// The degree reported is the index of the block, so add must have been called first.
		return this.block.getIndex();
	}
	@Override
	public void addAt(final int index) {
		this.index = index;
	}
	@Override
	public int getIndex() {
		return this.index;
	}
	@Override
	public void addNode(final Node2 group) {
		this.group = group;
	}
	@Override
	public Node2 getNode() {
		return this.group;
	}
	@Override
	public Edge getPort() {
		return null;
	}
	@Override
	public Node2 getSource() {
		return null;
	}
	@Override
	public Node2 getTarget() {
		return null;
	}
	@Override
	public Object getValue() {
		return null;
	}
	@Override
	public LayerList getGraph() {
		return null;
	}
	public ListNode2 getFirstLayout() {
		// Before the first getLayout call there is no list, so the item reports no first entry and
		// a count of zero.
		if (this.layouts != null) {
			return this.layouts.head;
		} else {
			return null;
		}
	}
	public int getLayoutCount() {
		if (this.layouts != null) {
			return this.layouts.size();
		} else {
			return 0;
		}
	}
	@Override
	public ListNode2 getLayout(final Edge edge) {
		if (this.layouts == null) {
			this.layouts = new LinkedNodeList();
		}
		// Each call appends a new entry, so calling twice with one edge gives two entries; the
		// returned entry is what setLayout takes to unlink it.
		return this.layouts.addLast(edge);
	}
	@Override
	public void setLayout(final ListNode2 entry) {
		this.layouts.unlink(entry);
	}
	@Override
	public ListNode2 getFirstEdge() {
		return getFirstLayout();
	}
	@Override
	public int getEdgeCount() {
		return getLayoutCount();
	}
	@Override
	public Interval getSegment(final int index) {
		return null;
	}
	@Override
	public Interval getOrCreateSegment(final int index, final Bounds4 bounds) {
		throw new UnsupportedOperationException();
	}
}
