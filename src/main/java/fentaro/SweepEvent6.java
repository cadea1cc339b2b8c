package fentaro;

/**
 * A class for describing events in a simple sweep line algorithm.
 */
final class SweepEvent6 implements Comparable
{
	/**
	 * These values also order events at the same position: starts, then points, then ends.
	 */
	static final private int START_TYPE = 0;
	static final private int POINT_TYPE = 1;
	static final private int END_TYPE = 2;

	final Point point;
	final int type;
	final boolean horizontal;
	final boolean fixed;
	private final Point otherPoint;


	/**
	 * Point events carry no other point and are never fixed.
	 */
	private SweepEvent6(final Point point, final boolean horizontal)
	{
		this(point, null, POINT_TYPE, horizontal, false);
	}


	private SweepEvent6(
		final Point point,
		final Point otherPoint,
		final int type,
		final boolean horizontal,
		final boolean fixed)
	{
		this.otherPoint = otherPoint;
		this.type = type;
		this.point = point;
		this.horizontal = horizontal;
		this.fixed = fixed;
	}


	/**
	 * Get the event type.
	 * <ul>
	 * <li>{@code 0}: start event</li>
	 * <li>{@code 1}: point event</li>
	 * <li>{@code 2}: end event</li>
	 * </ul>
	 *
	 * @return
	 * 		The type of this event.
	 */
	private int getType()
	{
		return this.type;
	}


	private double getPosition()
	{
		return BusRouter2.coordOf(this.point, this.horizontal);
	}


	/**
	 * Returns the point where this event occured.
	 *
	 * @return the point
	 */
	private Point getPoint()
	{
		return this.point;
	}


	/**
	 * Returns true if this event is horizontal.
	 *
	 * @return true if this event is horizontal
	 */
	private boolean isHorizontal()
	{
		return this.horizontal;
	}


	/**
	 * Returns true if this event is fixed.
	 *
	 * @return true if this event is fixed
	 */
	private boolean isFixed()
	{
		return this.fixed;
	}


	@Override
	public final int compareTo(final Object o)
	{
		final SweepEvent6 other = (SweepEvent6)o;
		final int pos;

		// Positions that compareCoords treats as equal fall back to type order. Events equal in
		// both compare as 0 even for different points, so a sorted set keeps only one of them.
		if ((pos = BusRouter2.compareDoubles(getPosition(), other.getPosition())) == 0)
		{
			return Comparisons.compareInts(this.type, other.type);
		}
		else
		{
			return pos;
		}
	}


	@Override
	public final String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder
			.append("SweepEvent [")
			.append(typeName(this.type))
			.append(", horizontal=")
			.append(this.horizontal)
			.append(", fixed=")
			.append(this.fixed)
			.append(", ")
			.append(this.point)
			.append(']');

		return builder.toString();
	}


	private static String typeName(final int type)
	{
		switch (type)
		{
			case START_TYPE:
				return "START";

			case POINT_TYPE:
				return "POINT";

			case END_TYPE:
				return "END";

			default:
				// Unknown type values print as NONE rather than failing.
				return "NONE";
		}
	}
}
