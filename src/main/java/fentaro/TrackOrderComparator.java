/*
 * compare ranks each segment by its edge's index into one of the owner's two arrays, picked by the
 * segment's direction, and sorts by that rank in ascending order.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders the segments of SegmentDistributionStage from left to right by the combined sequence
 * computeSegmentOrder found: xOrder ranks the segments that run toward smaller y (or have zero
 * length), yOrder the ones that run toward greater y, both by edge index.
 */
final class TrackOrderComparator implements Comparator {
	final SegmentDistributionStage owner;

	TrackOrderComparator(SegmentDistributionStage owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return Comparisons.compare(rankOf((EdgeSegment) o1), rankOf((EdgeSegment) o2));
	}

	private int rankOf(EdgeSegment s) {
		// Without a computed order every segment ranks equal.
		if (owner.xOrder == null) {
			return 0;
		}
		// Example: a segment from y 5 to y 2 is ranked by xOrder.
		return s.line.start.y >= s.line.end.y ? owner.xOrder[s.edge.index()] : owner.yOrder[s.edge.index()];
	}
}
