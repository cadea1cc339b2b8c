/*
 * Comparable so that event lists can be sorted. At equal position the lower type comes first, so
 * an edge segment event precedes node sides and span events at the same coordinate.
 */
package fentaro;

/**
 * An event of the sweep of SegmentDistributionStage along one axis: position is the coordinate
 * on the sweep axis, type tells what the event stands for (0 an edge segment, 1 the east side
 * and 2 the west side of a node, 3 and 4 the start and end of a segment span). Events are
 * ordered by position, then by type.
 */
class SweepLineEvent implements Comparable {
	byte type;
	double position;

	SweepLineEvent(byte type, double position) {
		this.type = type;
		this.position = position;
	}

	@Override
	public int compareTo(Object o) {
		SweepLineEvent e = (SweepLineEvent) o;
		int r;
		if ((r = Comparisons.compare(position, e.position)) != 0) {
			return r;
		}
		return Comparisons.compare(type, e.type);
	}

	@Override
	public String toString() {
		// Debug text, for example position = 2.5, type = 1.
		return new StringBuilder("position = ").append(position).append(", type = ").append(type).toString();
	}
}
