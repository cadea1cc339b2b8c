/*
 * Vertex record that keeps a lazily created list of attached edges and up to four per-side
 * intervals sized from node bounds, and always reports type 0 and the UNSET_KIND kind. addPort
 * creates the edge list on first use. getOrCreateSegment fills a side slot only once, so later
 * calls return the stored interval whatever bounds they pass.
 */
package fentaro;

final class EdgeContainer extends AbstractBlock implements MutableNode {	
	
	public final TypeCode getKind() { return defaultKind; }
	public final byte getType() { return 0; }
	public final ListNode2 getFirstEdge() { return edgeList!=null?edgeList.head:null; }
	public final int getEdgeCount() { return edgeList!=null?edgeList.size():0; }
	
	public final ListNode2 addPort(Edge port) {
		if (edgeList==null) edgeList = new LinkedNodeList();
		return edgeList.addLast(port);
	}
	/**
	 * The list exists only after addPort has run at least once, so calling this earlier
	 * dereferences a null list.
	 */
	public final void removeEdge(ListNode2 port) {
		edgeList.unlink(port);
	}
	/**
	 * Sides 0 and 2 span the width at offsets 0 and height, sides 1 and 3 span the height at
	 * offsets width and 0; a side outside 0..3 fails on the array index.
	 */
	public final Interval getOrCreateSegment(int side,  Bounds4 bounds) {
		if (sideSegments==null) sideSegments = new Interval[4];
		if (sideSegments[side]==null) {
			switch (side) {
				case 0: sideSegments[side] = new Interval(0.0d, bounds.getWidth(), 0.0d);break;
				case 2: sideSegments[side] = new Interval(0.0d, bounds.getWidth(), bounds.getHeight());break;
				case 1: sideSegments[side] = new Interval(0.0d, bounds.getHeight(), bounds.getWidth());break;
				case 3: sideSegments[side] = new Interval(0.0d, bounds.getHeight(), 0.0d);break;
			}
		}
		return sideSegments[side];
	}
	public final Interval getSegment(int side) {
		return sideSegments==null?null:sideSegments[side];
	}

	final TypeCode defaultKind = TypeCode.UNSET_KIND;
	LinkedNodeList edgeList;
	Interval[] sideSegments;
}
