/*
 * A sweep-line event for one vertical side of a node's bounds. SIDE_EAST gives type 1 with the
 * right edge running from top-right to bottom-right. SIDE_WEST gives type 2 with the left edge. In
 * both cases the position is that edge's x.
 */
package fentaro;

final class NodeSideEvent extends SweepLineEvent {

	NodeSideEvent(Node2 node, byte side) {
		// The type and position passed here are overwritten below for either recognised side.
		super((byte) 1, 0.0);
		this.node = node;
		Bounds4 bounds = ((LayoutGraph) node.graph).getBounds((Object) node);
		Point topLeft = new Point(bounds.getX(), bounds.getY());
		Point topRight = new Point(bounds.getX() + bounds.getWidth(), bounds.getY());
		Point bottomLeft = new Point(bounds.getX(), bounds.getY() + bounds.getHeight());
		Point bottomRight = new Point(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight());
		// A side value other than the two constants leaves segment null and keeps the type and
		// position given to super.
		if(side == SIDE_EAST) {
			type = 1;
			segment = new Line3(topRight, bottomRight);
			position = segment.start.x;
		}
		else if(side == SIDE_WEST) {	
			type = 2;
			segment = new Line3(topLeft, bottomLeft);
			position = segment.start.x;
		}
	}

	private Node2 getNode() {
		return node;
	}
	
	private Line3 getSegment() {
		return segment;
	}

	@Override
	public final String toString() {
		// Any type other than 1 is labelled WEST.
		return new StringBuilder("Node: ").append(node).append(", Side: ").append(type == 1 ? "EAST" : "WEST").toString();
	}

	Line3 segment;
	private Node2 node;
	
	/**
	 * The side constants 0 and 1 differ from the event types 1 and 2 that they produce.
	 */
	static final byte SIDE_EAST = 0;
	static final byte SIDE_WEST = 1;

}
