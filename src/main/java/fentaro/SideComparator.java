/*
 * Sorts edges by the first point of their route as read from graph: the first bend if the edge has
 * one, else its absolute source point. Both graph and side must be set before sorting, since
 * compare reads them.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders edges leaving one side of a node along that side by their first bend: by x on the top
 * (0) and bottom (2) side, by y on the left (1) and right (3) side.
 */
final class SideComparator implements Comparator
{
	final FixedSizeNodeSplitterStage stage;

	LayoutGraph graph;

	/** The side the compared edges leave, set before each sort. */
	int side;

	SideComparator(final FixedSizeNodeSplitterStage stage)
	{
		this.stage = stage;
	}

	@Override
	public final int compare(final Object o1, final Object o2)
	{
		final Point p1 = firstBend((Edge) o1);
		final Point p2 = firstBend((Edge) o2);
		// Sides 1 and 3, and any value other than 0 or 2, compare by y.
		return side == 0 || side == 2 ? Double.compare(p1.x, p2.x) : Double.compare(p1.y, p2.y);
	}

	private Point firstBend(final Edge e)
	{
		final BendList bends = graph.getEdgeLayout(e);
		return bends.size() > 0 ? bends.getPoint(0) : graph.getSourcePointAbs(e);
	}
}
