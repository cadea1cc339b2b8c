/*
 * Groups adjacent nodes of one layer so they move as a unit: averagePosition reads the owner's
 * offsets array, and shift translates every member horizontally by the same amount.
 */
package fentaro;

final class NodeBlock {

	LinkedNodeList nodes;
	LinkedNodeList left;
	LinkedNodeList right;
	int offset;
	int index;
	boolean merged;

	final PolylineDrawer owner;

	NodeBlock(PolylineDrawer place, Node2 node) {
		owner = place;
		nodes = new LinkedNodeList();
		nodes.addLast(node);
	}

	/**
	 * Mean desired offset of the members; for example, offsets 4 and -2 give 1.
	 */
	final double averagePosition() {
		double sum = 0.0;
		for (ListCursor it = nodes.cursor(); it.hasCurrent(); it.advance())
			sum += owner.offsets[((Node2) it.current()).index()];
		return sum / nodes.size();
	}

	final void shift(double shift) {
		for (ListCursor itNodes = nodes.cursor(); itNodes.hasCurrent(); itNodes
				.advance()) {
			Node2 node = (Node2) itNodes.current();
			owner.graph.setLocation(node, owner.graph.getLocation(node).translate(shift, 0.0));
		}
	}
}
