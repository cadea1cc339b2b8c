/*
 * Scans a linked list of candidate cells once and keeps the cell whose shape anchor has the
 * smallest Euclidean distance to a target anchor.
 */
package fentaro;

/**
 * Picks among the candidate places of a label the one that moves the label least.
 */
final class PlacementSelector
{
	private PlacementSelector()
	{
	}

	/**
	 * The candidate (Cell) whose box anchor lies nearest to the given anchor; of equally near ones
	 * the first. Null for an empty list.
	 */
	static Cell select(final LinkedNodeList candidates, final Point anchor)
	{
		Cell best = null;
		double bestDist = Double.MAX_VALUE;
		for (ListNode2 c = candidates.head; c != null; c = c.next)
		{
			Cell cell = (Cell) c.value;
			double d = Point.distance(cell.shape.getAnchor(), anchor);
			// The null check takes the first cell even when its distance is NaN or infinite.
			// Strict less-than keeps the earlier of two equally near cells.
			if (best == null || d < bestDist)
			{
				best = cell;
				bestDist = d;
			}
		}
		return best;
	}
}
