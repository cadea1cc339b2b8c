/*
 * Orders nodes by ascending top position as the layerer computes it, so measure can sweep them
 * from top to bottom.
 */
package fentaro;

import java.util.Comparator;

/**
 * Sorts the nodes according to increasing vertical order.
 */
final class PositionComparator2 implements Comparator
{
	final LayoutGraph graph;
	final BoundedLayerer layerer;
	
	PositionComparator2(final BoundedLayerer pLayerer, final LayoutGraph prevGraph) {
		this.layerer = pLayerer;
		this.graph = prevGraph;
	}
	
	@Override
	public final int compare( Object o1, Object o2)
	{
		// Uses the layerer's scaled extent, not the raw bounds.
		return Comparisons.compare(
				this.layerer.getTopPosition(graph, (Node2) o1),
				this.layerer.getTopPosition(graph, (Node2) o2));
	}
}
