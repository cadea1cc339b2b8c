/*
 * Holds a line segment that carries an integer priority and an optional parent line. Equality and
 * hashing both combine the priority with the start and end points, so the two stay consistent.
 * PRIORITY_ORDER is a single shared comparator that can be used to sort these edges.
 */
package fentaro;

import java.util.Comparator;

final class PriorityEdge extends Line3 {
	/**
	 * Shared by all edges; the instance holds no state.
	 */
	static final Comparator PRIORITY_ORDER = new PriorityEdgeComparator();

	final Line3 parent;
	final int priority;

	PriorityEdge(final Point first, final Point second, final int priority) {
		super(first, second);
		// The constructor without a parent leaves it null.
		this.parent = null;
		this.priority = priority;
	}

	PriorityEdge(final Point first, final Point second, final int priority, final Line3 parent) {
		super(first, second);
		this.priority = priority;
		this.parent = parent;
	}

	/** Find if the line is horizontal */
	public final boolean isHorizontal() {
		boolean result;
		if (start.y == end.y) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}

	private int getSlope() {
		return this.priority;
	}

	private Line3 getReversedEndY() {
		return this.parent;
	}

	@Override
	public final String toString() {
		return start + " " + end + " priority: " + this.priority;
	}

	@Override
	public final boolean equals(Object o) {
		boolean result;
		PriorityEdge line;

		if (this == o) {
			result = true;
		}
		else {
			// getClass requires the exact class; since this class is final, that means another
			// PriorityEdge.
			if (o == null || getClass() != o.getClass()) {
				result = false;
			}
			else {
				line = (PriorityEdge) o;
				if (this.priority != line.priority) {
					result = false;
				}
				else {
					// Direction matters: an edge from A to B is not equal to one from B to A with
					// the same priority.
					if (start.equals(line.start) && end.equals(line.end)) {
						result = true;
					}
					else {
						result = false;
					}
				}
			}

		}
		return result;
	}

	@Override
	public final int hashCode() {
		int result;

		result = this.priority;
		// Start and end are mixed in with the usual factor of 31, matching the three fields that
		// equals compares.
		result = 31 * result + start.hashCode();
		result = 31 * result + end.hashCode();
		return result;
	}
}
