/*
 * Orders segments by their distance from a fixed origin, measured across each segment: x for
 * vertical ones, y for horizontal ones.
 */
package fentaro;

import java.util.Comparator;

final class PointDistanceComparator implements Comparator {
	private Point origin;

	public PointDistanceComparator(Point point) {
		origin = point;
	}

	// set location
	private void setOrigin(Point point) {
		origin = point;
	}

	public final int compare(Object obj1, Object obj2) {
		double d1;
		double d2;

		Segment4 seg1 = (Segment4) obj1;
		Segment4 seg2 = (Segment4) obj2;

        // trivial cases
		if ((seg1 == null) && (seg2 == null)) {
			return (0);
		}
		// A null segment sorts before any real one, and two nulls compare equal.
		if (seg1 == null) {
			return (-1);
		}

		if (seg2 == null) {
			return (1);
		}

		// Example: origin y=5 and a horizontal segment from (0,20) to (8,20) give distance 15.
		if (seg1.isVertical()) {
			d1 = Math.abs(seg1.getCenterX() - origin.x);
		} else {
			d1 = Math.abs(seg1.getCenterY() - origin.y);
		}

		if (seg2.isVertical()) {
			d2 = Math.abs(seg2.getCenterX() - origin.x);
		} else {
			d2 = Math.abs(seg2.getCenterY() - origin.y);
		}

		if (d1 < d2) {
			return (-1);
		} else if (d1 > d2) {
			return (1);
		}
		return (0);
	}
}
