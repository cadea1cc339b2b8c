package fentaro;

/**
 * Read view of per-vertex layout info, with type codes 0..15 as returned by getType.
 */
public interface NodeView {	
	
	byte TYPE_0	= 0;
	byte TYPE_1 = 1;
	byte TYPE_2 = 2;
	byte TYPE_3 = 3;
	byte TYPE_4 = 4;
	byte TYPE_5 = 5;
	byte TYPE_6 = 6;
	byte TYPE_7 = 7;
	byte TYPE_8 = 8;
	byte TYPE_9 = 9;
	byte TYPE_10 = 10;
	byte TYPE_11 = 11;
	byte TYPE_12 = 12;
	byte TYPE_13 = 13;
	byte TYPE_14 = 14;
	byte TYPE_15 = 15;	

	byte getType();
	
	int getDegree();
	ListNode2 getFirstEdge();
	int getEdgeCount();
	
	int getIndex();

	Node2 getNode();
	
	Edge getPort();
	Node2 getSource();
	Node2 getTarget();
	
	LayoutNode getLabel();
	
	Object getValue();
	TypeCode getKind();
	LayerList getGraph();
	
	LabelSettings getLabelInfo();
	
	/**
	 * Sides are indexed 0..3. getOrCreateSegment builds a missing segment from the given geometry.
	 */
	Interval getSegment(int side);
	Interval getOrCreateSegment(int side, Bounds4 geometry);	

	/** The node this vertex stands for (a group, a long edge's end or a label's owner). */
	default Node2 getAssociatedNode() {
		return getNode();
	}
	/** The edge this vertex belongs to (a bend or label vertex), or null. */
	default Edge getAssociatedEdge() {
		return null;
	}
	/** The enclosing group node, or null. */
	default Node2 getParent() {
		return null;
	}

	/** The index of the layer (block) holding this vertex. */
	default int getLayer() {
		return getDegree();
	}
	/** The position of this vertex inside its layer. */
	default int getPosition() {
		return getIndex();
	}
	default int getRank() {
		return getLayer();
	}
	default double getWeight() {
		return 1.0;
	}

	/** The edges to nodes of the same layer; a plain vertex record holds none. */
	default ListNode2 getSameLayerEdges() {
		return null;
	}
	default int getSameLayerEdgeCount() {
		return 0;
	}

	default LaneSettings getLaneSettings() {
		return null;
	}
	default GroupInfo groupInfo() {
		return null;
	}
	default LayoutNode getLayoutNode() {
		return getLabel();
	}
	default Object getDefinitionKey() {
		return getValue();
	}

	default LabelSettings getLabelSettings() {
		return getLabelInfo();
	}

	default byte kind() {
		return getType();
	}

	default Node2 owner() {
		return getParent();
	}

	default int linkCount() {
		return getEdgeCount();
	}

	default int edgeCount() {
		return getEdgeCount();
	}

	default ListNode2 firstLink() {
		return getFirstEdge();
	}

	default ListNode2 firstEdgeCell() {
		return getFirstEdge();
	}
}
