/*
 * Finds the convex hull of a point list and reorders the list in place so that the hull corners
 * come first. computeHull sorts a copy with BY_X_THEN_Y and builds the lower and upper chains with
 * the cross test. It then writes the corners back into the caller's list, followed by all
 * remaining points. Only the order of the list changes; set never alters its size.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Convex hull of a list of points, worked out in place: computeHull reorders the list so that its
 * first entries are the hull's corners in order around the hull, and returns how many they are.
 * Points inside the hull, points on its edges and repeats follow after them.
 */
public final class ConvexHull2
{
	private static final Comparator<MutablePoint> BY_X_THEN_Y = new Comparator<MutablePoint>()
	{
		public int compare(MutablePoint a, MutablePoint b)
		{
			// Float.compare gives a total order even for -0.0 and NaN, so the sort is well defined
			// on such values.
			int c = Float.compare(a.x, b.x);
			return (c != 0) ? c : Float.compare(a.y, b.y);
		}
	};

	/**
	 * Monotone chain: the points are sorted by x, then y, and the lower and upper chains are built
	 * by dropping every corner that does not turn the same way. Fewer than three distinct points
	 * give all of them (one or two).
	 */
	public int computeHull(List<MutablePoint> points)
	{
		int n = points.size();
		if (n < 3)
		{
			// With fewer than three points the list is left as it is and every point counts as a
			// corner.
			return n;
		}
		List<MutablePoint> sorted = new ArrayList<MutablePoint>(points);
		Collections.sort(sorted, BY_X_THEN_Y);

		// 2n slots are enough: the lower chain holds at most n points and the upper loop adds at
		// most n - 1 more.
		MutablePoint[] hull = new MutablePoint[2 * n];
		int k = 0;
		// lower chain, left to right
		for (int i = 0; i < n; i++)
		{
			// Using <= 0 also drops collinear points, so points in the middle of a hull edge end
			// up among the remaining points, not as corners.
			while ((k >= 2) && (cross(hull[k - 2], hull[k - 1], sorted.get(i)) <= 0))
			{
				k--;
			}
			hull[k++] = sorted.get(i);
		}
		// upper chain, right to left
		for (int i = n - 2, lower = k + 1; i >= 0; i--)
		{
			while ((k >= lower) && (cross(hull[k - 2], hull[k - 1], sorted.get(i)) <= 0))
			{
				k--;
			}
			hull[k++] = sorted.get(i);
		}
		// the last corner repeats the first
		int len = k - 1;
		// Example: for (0,0), (2,0), (2,2), (0,2), (1,1) the chains end with k = 5, the last entry
		// repeating (0,0), so len = 4. The list then starts with (0,0), (2,0), (2,2), (0,2),
		// counter-clockwise, and (1,1) sits at index 4.
		if (len < 1)
		{
			len = 1;
		}

		// rest starts with every point and loses one equal entry per corner, which leaves interior
		// points, edge points and repeats in x-then-y order.
		List<MutablePoint> rest = new ArrayList<MutablePoint>(sorted);
		for (int i = 0; i < len; i++)
		{
			rest.remove(hull[i]);
		}
		for (int i = 0; i < len; i++)
		{
			points.set(i, hull[i]);
		}
		for (int i = 0; i < rest.size(); i++)
		{
			points.set(len + i, rest.get(i));
		}
		return len;
	}

	/**
	 * Positive when o, a, b turn counter-clockwise (in y-up coordinates), 0 when they are in line.
	 */
	private static float cross(MutablePoint o, MutablePoint a, MutablePoint b)
	{
		return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
	}
}
