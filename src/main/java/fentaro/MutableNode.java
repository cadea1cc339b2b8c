package fentaro;

/**
 * Write side of NodeView, used by a layer to set a vertex's owner and position and to add or
 * remove its edges.
 */
interface MutableNode extends NodeView {
	void setOwner(Node3 partition);
	void setIndex(int index);
	void addEdge(Node2 port);
	ListNode2 addPort(Edge edge);
	void removeEdge(ListNode2 edge);
	void setLabel(LayoutNode label);
}
