/*
 * Orders edges that share the group node by how far the segment mapped to each edge's other end
 * lies from a fixed origin, for use as a sort comparator.
 */
package fentaro;

import java.util.Comparator;

final class EdgeDistanceComparator implements Comparator {
	private Point origin;
	/**
	 * Node that every compared edge must touch; opposite() takes each edge's far end from it, so
	 * it has to be assigned before any compare call.
	 */
	Node2 group;
	private PropertyReader segmentMap;

	public EdgeDistanceComparator(Point point, PropertyReader smap) {
		origin = point;
		segmentMap = smap;
	}

	// set location
	private void setOrigin(Point point) {
		origin = point;
	}

	// set group
	private void setGroup(Node2 nodeGroup) {
		group = nodeGroup;
	}

	// set segment map
	private void setSegmentMap(PropertyReader smap) {
		segmentMap = smap;
	}

	public final int compare(Object obj1, Object obj2) {
		double d1;
		double d2;

		Edge edge1 = (Edge) obj1;
		Edge edge2 = (Edge) obj2;

		Segment4 seg1 = (Segment4) segmentMap.get(edge1.opposite(group));
		Segment4 seg2 = (Segment4) segmentMap.get(edge2.opposite(group));

		// trivial cases
		if ((seg1 == null) && (seg2 == null)) {
			return (0);
		}
		// An edge with no mapped segment sorts before all others, and two such edges tie.
		if (seg1 == null) {
			return (-1);
		}

		if (seg2 == null) {
			return (1);
		}

		// A vertical segment's distance is taken along x only and a horizontal one's along y; e.g.
		// a vertical segment centred at x=40 with origin x=10 gives 30, whatever its y.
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
