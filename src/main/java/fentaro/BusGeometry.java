/*
 * Static point and segment helpers for the bus router: key copies, coordinates along an
 * axis-parallel segment, where two segments meet, and flagging chosen edges.
 */
package fentaro;

/**
 * Geometry of the bus router: points as keys, coordinates along a bus segment, where two bus
 * segments meet, and the choice of the edges that join the segments.
 */
final class BusGeometry
{
	private BusGeometry()
	{
	}

	// A copy of the point, safe to use as a map key.
	static Point toPoint(final Point p)
	{
		return new Point(p.x, p.y);
	}

	// The coordinate along a segment: x for a horizontal one, y for a vertical one.
	static double sideCoord(final Point p, final boolean horizontal)
	{
		return horizontal ? p.x : p.y;
	}

	/**
	 * The first point the two axis-parallel segments share (the crossing point of a horizontal and
	 * a vertical one, the start of the overlap of two collinear ones), null when they do not meet.
	 */
	static Point offsetBetween(final Segment2D a, final Segment2D b)
	{
		// The shared box of the two segments is taken; e.g. (0,5)-(10,5) and (3,0)-(3,8) give x
		// 3..3 and y 5..5, so the result is (3,5). This needs min to hold the smaller and max the
		// larger coordinates.
		double x1 = Math.max(a.min.x, b.min.x);
		double x2 = Math.min(a.max.x, b.max.x);
		double y1 = Math.max(a.min.y, b.min.y);
		double y2 = Math.min(a.max.y, b.max.y);
		if (x1 > x2 || y1 > y2)
		{
			return null;
		}
		return new Point(x1, y1);
	}

	// Flags the chosen edges in the map.
	static void applyOrder(final PropertyStore orderMap, final EdgeList chosen)
	{
		for (EdgeCursor ec = chosen.edges(); ec.hasCurrent(); ec.advance())
		{
			// Only true is ever written, so edges that were flagged before stay flagged.
			orderMap.setBool(ec.edge(), true);
		}
	}
}
