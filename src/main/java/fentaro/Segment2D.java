/*
 * Immutable segment that keeps its ends both as given and sorted, so callers can use either view.
 */
package fentaro;

/**
 * Straight line segment from start to end.
 */
public class Segment2D
{
	public final Point start;
	public final Point end;
	// the end with the smaller x (then y) and the other one
	public final Point min;
	public final Point max;

	public Segment2D(final Point start, final Point end)
	{
		this.start = start;
		this.end = end;
		// Ends that compare equal keep their given order, and start becomes min.
		boolean ordered = start.compareTo(end) <= 0;
		this.min = ordered ? start : end;
		this.max = ordered ? end : start;
	}

	public Segment2D(final double x1, final double y1, final double x2, final double y2)
	{
		this(new Point(x1, y1), new Point(x2, y2));
	}

	public final double length()
	{
		// Length is the distance from start to end; the sorting does not affect it.
		return start.distanceTo(end);
	}

	public String toString()
	{
		return "Segment2D[" + start + " -> " + end + "]";
	}
}
