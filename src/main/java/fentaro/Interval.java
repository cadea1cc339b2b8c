/*
 * Stores a border line as a sorted list of {from, to, value} segments and edits it by rebuilding
 * that list: apply splits the range at every segment end, evaluates each piece at its midpoint,
 * combines old and new values, and fuses neighbours with equal values. distanceTo uses the same
 * breakpoint and midpoint scheme to compare two lines. The Vertex view built by first is cached in
 * vertices and dropped by every edit, so next and last rebuild it afterwards.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Border line of a shape: a step function that gives a value (a coordinate) for each position of
 * its range, made of segments [from, to] with one value each. The top and bottom lines of a
 * shape run along x and hold y values, the left and right lines run along y and hold x values.
 * Positions outside all segments have no value.
 */
public class Interval
{
	/**
	 * Combination modes for apply: keep the smaller, keep the larger, or overwrite.
	 */
	private static final int MIN = 0;
	private static final int MAX = 1;
	private static final int SET = 2;

	// Sorted, non-overlapping segments {from, to, value}.
	private ArrayList segments = new ArrayList();
	// Vertex views of the segments (x = from, y = value), built by first().
	private ArrayList vertices;

	// A line over the whole double range with the given value.
	public Interval(final double value)
	{
		// The ends ±Double.MAX_VALUE are treated by shifted as open and never move.
		this(-Double.MAX_VALUE, Double.MAX_VALUE, value);
	}

	public Interval(final double from, final double to, final double value)
	{
		segments.add(new double[] { Math.min(from, to), Math.max(from, to), value });
	}

	private Interval()
	{
	}

	// Position where the line starts.
	public final double getStart()
	{
		// A line always holds at least one segment: constructors add one, mirrored copies every
		// segment, and apply keeps the old list when its result would be empty.
		return ((double[]) segments.get(0))[0];
	}

	// Position where the line ends.
	public final double getEnd()
	{
		return ((double[]) segments.get(segments.size() - 1))[1];
	}

	public final double getMinValue()
	{
		double min = Double.MAX_VALUE;
		for (int i = 0; i < segments.size(); i++)
		{
			min = Math.min(min, ((double[]) segments.get(i))[2]);
		}
		return min;
	}

	public final double getMaxValue()
	{
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < segments.size(); i++)
		{
			max = Math.max(max, ((double[]) segments.get(i))[2]);
		}
		return max;
	}

	// Value at the position, NaN where the line has none. A shared border takes the later segment.
	public final double getValueAt(final double pos)
	{
		// Example: with [0, 5]:1 and [5, 9]:2, position 5 gives 2.
		for (int i = segments.size() - 1; i >= 0; i--)
		{
			double[] s = (double[]) segments.get(i);
			if (s[0] <= pos && pos <= s[1])
			{
				return s[2];
			}
		}
		return Double.NaN;
	}

	// On [from, to] the value becomes the smaller of the old and the given one.
	public final void mergeMin(final double from, final double to, final double value)
	{
		apply(from, to, value, MIN);
	}

	// On [from, to] the value becomes the larger of the old and the given one.
	public final void mergeMax(final double from, final double to, final double value)
	{
		apply(from, to, value, MAX);
	}

	// On [from, to] the value becomes the given one.
	public final void set(final double from, final double to, final double value)
	{
		apply(from, to, value, SET);
	}

	/**
	 * setStart, reserveMin and restrict only ever lower values via mergeMin; setEnd, reserveMax
	 * and the ranged extend only raise them via mergeMax.
	 */
	public final void setStart(final double from, final double to, final double value)
	{
		mergeMin(from, to, value);
	}

	public final void setEnd(final double from, final double to, final double value)
	{
		mergeMax(from, to, value);
	}

	public final void reserveMin(final double from, final double to, final double value)
	{
		mergeMin(from, to, value);
	}

	public final void reserveMax(final double from, final double to, final double value)
	{
		mergeMax(from, to, value);
	}

	public final void restrict(final double from, final double to, final double value)
	{
		mergeMin(from, to, value);
	}

	// Moves the whole line by delta, as shiftValue.
	public final void extend(final double delta)
	{
		shiftValue(delta);
	}

	public final void extend(final double from, final double to, final double value)
	{
		mergeMax(from, to, value);
	}

	/**
	 * Merges each segment of the other line into this one: by maximum if max is set, else by
	 * minimum. With replace set, the other line's values overwrite this line's on its range.
	 */
	public final void merge(final Interval other, final boolean max, final boolean replace)
	{
		for (int i = 0; i < other.segments.size(); i++)
		{
			double[] s = (double[]) other.segments.get(i);
			// replace takes precedence over max; places where this line had no value take the
			// other's value in every mode, because apply fills NaN places with the new value.
			apply(s[0], s[1], s[2], replace ? SET : (max ? MAX : MIN));
		}
	}

	/**
	 * Smallest difference other value - this value over the positions where both lines have a
	 * value; Double.MAX_VALUE if they share no range. E.g. the distance from a bottom line at 10
	 * to a top line at 25 is 15.
	 */
	public final double distanceTo(final Interval other)
	{
		// NaN bounds add no extra breakpoints, so only the two lines' own segment ends split the
		// range.
		double[] b = breakpoints(other.segments, Double.NaN, Double.NaN);
		double min = Double.MAX_VALUE;
		for (int i = 0; i + 1 < b.length; i++)
		{
			if (b[i] >= b[i + 1])
			{
				continue;
			}
			// Halving each end before adding keeps the midpoint finite when the ends are
			// ±Double.MAX_VALUE; (a + b) / 2 would overflow to infinity.
			double mid = b[i] / 2d + b[i + 1] / 2d;
			double v1 = valueInside(segments, mid);
			double v2 = valueInside(other.segments, mid);
			if (!Double.isNaN(v1) && !Double.isNaN(v2))
			{
				// Example: this line at 10 on [0, 20], the other at 25 on [5, 30]; breakpoints 0,
				// 5, 20, 30 leave only [5, 20] shared, giving 15. A result below zero means the
				// other line lies below this one.
				min = Math.min(min, v2 - v1);
			}
		}
		return min;
	}

	public final double gapTo(final Interval other)
	{
		return distanceTo(other);
	}

	// Moves the line along its range.
	public final void shiftRange(final double delta)
	{
		for (int i = 0; i < segments.size(); i++)
		{
			double[] s = (double[]) segments.get(i);
			// Both ends go through shifted, so an unbounded line keeps covering the whole range.
			s[0] = shifted(s[0], delta);
			s[1] = shifted(s[1], delta);
		}
		vertices = null;
	}

	// Adds delta to every value.
	public final void shiftValue(final double delta)
	{
		for (int i = 0; i < segments.size(); i++)
		{
			((double[]) segments.get(i))[2] += delta;
		}
		vertices = null;
	}

	public final void shift(final double delta)
	{
		shiftValue(delta);
	}

	/**
	 * A copy with the values negated if flipValues is set and the range reversed (positions
	 * negated) if flipRange is set.
	 */
	public final Interval mirrored(final boolean flipValues, final boolean flipRange)
	{
		Interval copy = new Interval();
		for (int i = 0; i < segments.size(); i++)
		{
			double[] s = (double[]) segments.get(i);
			double v = flipValues ? -s[2] : s[2];
			if (flipRange)
			{
				// With flipRange the negated segments come out in reverse order, so prepending
				// keeps the list sorted: [0, 2], [3, 5] become [-5, -3], [-2, 0].
				copy.segments.add(0, new double[] { -s[1], -s[0], v });
			}
			else
			{
				copy.segments.add(new double[] { s[0], s[1], v });
			}
		}
		return copy;
	}

	// First segment, seen as a Vertex (x = start position, y = value).
	public final Vertex first()
	{
		// Always rebuilds the view, so Vertex objects from earlier calls no longer belong to it.
		vertices = new ArrayList();
		for (int i = 0; i < segments.size(); i++)
		{
			double[] s = (double[]) segments.get(i);
			vertices.add(Vertex.of(s[0], s[2]));
		}
		return vertices.isEmpty() ? null : (Vertex) vertices.get(0);
	}

	public final Vertex last()
	{
		if (vertices == null)
		{
			first();
		}
		return vertices.isEmpty() ? null : (Vertex) vertices.get(vertices.size() - 1);
	}

	// The segment after v, null after the last one.
	public final Vertex next(final Vertex v)
	{
		if (vertices == null)
		{
			first();
		}
		for (int i = 0; i < vertices.size() - 1; i++)
		{
			// Matches by identity, so v must come from the current view: after an edit drops
			// vertices, an older Vertex yields null.
			if (vertices.get(i) == v)
			{
				return (Vertex) vertices.get(i + 1);
			}
		}
		return null;
	}

	public final double getPosition(final Vertex v)
	{
		return v.x;
	}

	public final double getBound(final Vertex v)
	{
		return v.y;
	}

	private static double shifted(final double pos, final double delta)
	{
		// the open ends of the range stay open
		if (pos == Double.MAX_VALUE || pos == -Double.MAX_VALUE)
		{
			return pos;
		}
		return pos + delta;
	}

	private void apply(double from, double to, final double value, final int mode)
	{
		if (from > to)
		{
			double t = from;
			from = to;
			to = t;
		}
		// Pieces come from all current segment ends plus from and to, so the edited range always
		// starts and ends at a breakpoint.
		double[] b = breakpoints(segments, from, to);
		ArrayList result = new ArrayList();
		for (int i = 0; i + 1 < b.length; i++)
		{
			if (b[i] >= b[i + 1])
			{
				continue;
			}
			// The midpoint lies strictly inside the piece, so it decides on which side of from and
			// to the piece falls without hitting a shared border.
			double mid = b[i] / 2d + b[i + 1] / 2d;
			double old = valueInside(segments, mid);
			double v = old;
			// Pieces outside [from, to] keep their old value; inside, an empty place (NaN) takes
			// value in every mode.
			if (from <= mid && mid <= to)
			{
				if (Double.isNaN(old) || mode == SET)
				{
					v = value;
				}
				else
				{
					v = mode == MIN ? Math.min(old, value) : Math.max(old, value);
				}
			}
			// Places that had no value and lie outside the range stay gaps and are left out.
			if (Double.isNaN(v))
			{
				continue;
			}
			double[] last = result.isEmpty() ? null : (double[]) result.get(result.size() - 1);
			// Neighbouring pieces with the same value fuse: mergeMax(2, 4, 1) on a line at 3 over
			// [0, 10] splits at 0, 2, 4, 10 and fuses back to the single segment [0, 10]:3.
			if (last != null && last[1] == b[i] && last[2] == v)
			{
				last[1] = b[i + 1];
			}
			else
			{
				result.add(new double[] { b[i], b[i + 1], v });
			}
		}
		// An empty result leaves segments untouched, so a line never loses its last segment.
		if (!result.isEmpty())
		{
			segments = result;
		}
		vertices = null;
	}

	// Sorted positions of all segment ends of this line and of the given segments, plus from and to.
	private double[] breakpoints(final ArrayList other, final double from, final double to)
	{
		ArrayList all = new ArrayList();
		for (int i = 0; i < segments.size(); i++)
		{
			double[] s = (double[]) segments.get(i);
			all.add(s[0]);
			all.add(s[1]);
		}
		for (int i = 0; i < other.size(); i++)
		{
			double[] s = (double[]) other.get(i);
			all.add(s[0]);
			all.add(s[1]);
		}
		// NaN as from means no extra bounds; only from is tested, so to is added together with it.
		if (!Double.isNaN(from))
		{
			all.add(from);
			all.add(to);
		}
		double[] b = new double[all.size()];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = ((Double) all.get(i)).doubleValue();
		}
		java.util.Arrays.sort(b);
		return b;
	}

	private static double valueInside(final ArrayList segs, final double pos)
	{
		for (int i = 0; i < segs.size(); i++)
		{
			double[] s = (double[]) segs.get(i);
			// Inclusive ends: at a shared border the earlier segment answers here, unlike
			// getValueAt; callers only ask at midpoints, where the two agree.
			if (s[0] <= pos && pos <= s[1])
			{
				return s[2];
			}
		}
		return Double.NaN;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer("Interval[");
		for (int i = 0; i < segments.size(); i++)
		{
			double[] s = (double[]) segments.get(i);
			buf.append("(" + s[0] + "," + s[1] + ":" + s[2] + ")");
		}
		return buf.append("]").toString();
	}
}
