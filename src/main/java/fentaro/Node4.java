/*
 * Mutating side of a per-vertex layout record, through which BlockNode sets a vertex's block and
 * position.
 */
package fentaro;

interface Node4 extends NodeView {
	void setKey(Node2 owner);
	void setBlock(Node3 block);
	void setIndex(int pos);
	void setExtra(LayoutNode node);
	ListNode2 addLink(Edge entry);
	void setLink(ListNode2 entry);
}
