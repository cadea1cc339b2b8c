/*
 * Acts as a callback that is handed pairs of PriorityEdge objects. For each pair that intersects
 * it appends a Junction to pairs.
 */
package fentaro;

final class PairCollector2 implements PairCallback {
	LinkedNodeList pairs;
	final Board owner;

	PairCollector2(final Board owner) {
		this.owner = owner;
		this.pairs = new LinkedNodeList();
	}

	// Records a junction where the two edges intersect
	@Override
	public final void visit(final Object o1, final Object o2) {
		final PriorityEdge edge1, edge2;

		edge1 = (PriorityEdge) o1;
		edge2 = (PriorityEdge) o2;
		final int order1 = edge1.priority;
		final int order2 = edge2.priority;
		final Point position;

		// A null result means the edges do not cross, and then nothing is added. When they do
		// cross, the junction's order is the sum of both priorities, e.g. 2 + 3 gives 5.
		if ((position = Line3.intersection(edge1, edge2)) != null) {
			this.pairs.add(new Junction(position, order1 + order2, edge1, edge2));
		}
	}

	private LinkedNodeList getPairs() {
		return this.pairs;
	}
}
