/*
 * Contract for geometric tests on opaque point and segment objects. An implementation supplies a
 * point order, a point orientation and segment endpoints, and the default methods build
 * collinearity, on-segment and sweep-side tests from those. The coordinate form of orientation is
 * a ready helper for implementations that work on doubles.
 */
package fentaro;

import java.util.Comparator;

/**
 * Geometric predicates on the points of a point factory: their order and the orientation of
 * three points (1 counter-clockwise, i.e. left turn in a y-up system, -1 clockwise, 0 collinear).
 */
public interface GeometryKernel
{
	Comparator pointComparator();

	int orientation(Object p1, Object p2, Object p3);

	// Sign of the cross product (p2 - p1) x (p3 - p1).
	default int orientation(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3)
	{
		// Example: (0,0), (1,0), (0,1) gives d = 1·1 − 0·0 = 1, so the result is 1. The comparison
		// with zero is exact, with no tolerance.
		double d = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
		return d > 0d ? 1 : (d < 0d ? -1 : 0);
	}

	default boolean isCollinear(final Object p1, final Object p2, final Object p3)
	{
		return orientation(p1, p2, p3) == 0;
	}

	// Whether q lies on the segment from p1 to p2, ends included.
	default boolean isBetween(final Object p1, final Object p2, final Object q)
	{
		if (orientation(p1, p2, q) != 0)
		{
			return false;
		}
		Comparator c = pointComparator();
		// The test is tried in both directions because p1 may come after p2 in the comparator's
		// order.
		return (c.compare(p1, q) <= 0 && c.compare(q, p2) <= 0) || (c.compare(p2, q) <= 0 && c.compare(q, p1) <= 0);
	}

	default boolean isOnSegment(final Object p1, final Object p2, final Object q)
	{
		return isBetween(p1, p2, q);
	}

	Object firstEndpoint(Object segment);

	Object secondEndpoint(Object segment);

	// Side of the point against the segment's line, as orientation(start, end, point).
	default int compareSweep(final Object segment, final Object point)
	{
		// A positive result means the point lies to the left of the segment taken from its first
		// to its second endpoint.
		return orientation(firstEndpoint(segment), secondEndpoint(segment), point);
	}
}
