/*
 * Candidates are built only through the static factories, which fix the offsets, mask and cost;
 * only enabled and blocked can change later. The offset factories mark a candidate fixed, while
 * the mask-only factories leave it free with zero offsets. The orientation methods map the stored
 * offsets and side bits into top-to-bottom coordinates: xOf and yOf rotate the offset, sideOf
 * turns each side bit through turn, and toConstraint and weight build on these.
 */
package fentaro;

/**
 * A port candidate of an edge end: the sides of the node the edge may attach to (a mask of
 * Constraint.NORTH, SOUTH, EAST and WEST), optionally a fixed offset from the node center, and the
 * cost of using it. The edge ends' candidates are collections stored under SOURCE_KEY and
 * TARGET_KEY. Layout orientations (mode): 0 top to bottom, 1 left to right, 2 bottom to top,
 * 3 right to left; the *Of methods turn real coordinates into those of a top to bottom layout.
 */
public class PortSide
{
	public static final Object SOURCE_KEY = "PortSide.SOURCE_KEY";
	public static final Object TARGET_KEY = "PortSide.TARGET_KEY";
	/**
	 * Every other key name here is an alias of SOURCE_KEY or TARGET_KEY (PORT_KEY excepted), so
	 * any of them reads the same data.
	 */
	public static final Object SOURCE_PORTS_KEY = SOURCE_KEY;
	public static final Object TARGET_PORTS_KEY = TARGET_KEY;
	public static final Object SOURCE_PORT_KEY = SOURCE_KEY;
	public static final Object TARGET_PORT_KEY = TARGET_KEY;
	public static final Object SOURCE_SIDE_KEY = SOURCE_KEY;
	public static final Object TARGET_SIDE_KEY = TARGET_KEY;
	public static final Object OUTGOING_KEY = SOURCE_KEY;
	public static final Object INCOMING_KEY = TARGET_KEY;
	public static final Object outPortKey = SOURCE_KEY;
	public static final Object inPortKey = TARGET_KEY;
	// port layouts of the nodes
	public static final Object PORT_KEY = "PortSide.PORT_KEY";

	public final int mask;
	public final int side;
	public final boolean fixed;
	public final boolean hasOffset;
	public final double offsetX;
	public final double offsetY;
	// cost of using this candidate
	public final double distance;
	public final double extra;
	public boolean enabled = true;
	// set for candidates that are taken
	public boolean blocked;

	private PortSide(final double offsetX, final double offsetY, final int mask, final double cost, final boolean fixed)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.mask = mask;
		// side and extra are copies of mask and cost, and hasOffset always equals fixed.
		this.side = mask;
		this.distance = cost;
		this.extra = cost;
		this.fixed = fixed;
		this.hasOffset = fixed;
	}

	// A fixed candidate at the given offset from the node center.
	public static PortSide create(final double offsetX, final double offsetY, final int mask)
	{
		return new PortSide(offsetX, offsetY, mask, 0d, true);
	}

	public static PortSide create(final double offsetX, final double offsetY, final int mask, final double cost)
	{
		return new PortSide(offsetX, offsetY, mask, cost, true);
	}

	// A free candidate anywhere on the given sides.
	public static PortSide create(final int mask, final double cost)
	{
		return new PortSide(0d, 0d, mask, cost, false);
	}

	public static PortSide ofDirection(final int mask)
	{
		return new PortSide(0d, 0d, mask, 0d, false);
	}

	public static PortSide fromMask(final int mask)
	{
		return ofDirection(mask);
	}

	// The candidate of a port constraint: its side (all sides if none), fixed if it is strong.
	public static PortSide fromConstraint(final Constraint c)
	{
		// 15 sets all four side bits that sideOf visits.
		int mask = c.side == Constraint.ANY ? 15 : c.side;
		return new PortSide(0d, 0d, mask, 0d, c.strong);
	}

	public final boolean hasSide(final int dir)
	{
		return (mask & dir) != 0;
	}

	public final double xOf(final byte mode)
	{
		// Mode 1 rotates the offset so that x becomes -offsetY and y becomes offsetX, e.g. (3, 5)
		// turns into (-5, 3). Mode 2 keeps x and negates y, and mode 3 gives (offsetY, -offsetX).
		switch (mode)
		{
		case 1:
			return -offsetY;
		case 3:
			return offsetY;
		default:
			return offsetX;
		}
	}

	public final double yOf(final byte mode)
	{
		switch (mode)
		{
		case 1:
			return offsetX;
		case 2:
			return -offsetY;
		case 3:
			return -offsetX;
		default:
			return offsetY;
		}
	}

	public final double offsetX(final byte mode)
	{
		return xOf(mode);
	}

	public final double offsetY(final byte mode)
	{
		return yOf(mode);
	}

	// Order key along the layer: the x offset in layout coordinates, scaled by factor.
	public final int keyOf(final byte mode, final int factor)
	{
		// The cast truncates toward zero, e.g. an x offset of 2.7 with factor 10 gives 27, and
		// -0.35 gives -3.
		return (int) (xOf(mode) * factor);
	}

	// The y offset in layout coordinates, as an int.
	public final int extentOf(final byte mode)
	{
		return (int) yOf(mode);
	}

	// The side in the coordinates of a top to bottom layout.
	public static int sideOf(final int side, final byte mode)
	{
		int result = 0;
		// Visits the four single-bit sides 1, 2, 4 and 8 and turns each set bit on its own, so a
		// mask with several sides keeps several sides; higher bits are dropped.
		for (int s = 1; s <= 8; s <<= 1)
		{
			if ((side & s) != 0)
			{
				result |= turn(s, mode);
			}
		}
		return result;
	}

	private static int turn(final int s, final byte mode)
	{
		// clockwise order north, east, south, west
		int[] order = { Constraint.NORTH, Constraint.EAST, Constraint.SOUTH, Constraint.WEST };
		// Any value that is not NORTH, EAST or SOUTH is treated as WEST.
		int i = s == Constraint.NORTH ? 0 : s == Constraint.EAST ? 1 : s == Constraint.SOUTH ? 2 : 3;
		switch (mode)
		{
		case 1:
			// Mode 1 moves each side one step clockwise and mode 3 one step counter-clockwise,
			// e.g. NORTH becomes EAST in mode 1 and WEST in mode 3. Mode 2 only swaps north and
			// south.
			return order[(i + 1) % 4];
		case 2:
			return s == Constraint.NORTH ? Constraint.SOUTH : s == Constraint.SOUTH ? Constraint.NORTH : s;
		case 3:
			return order[(i + 3) % 4];
		default:
			return s;
		}
	}

	/**
	 * The port constraint of this candidate in the coordinates of the layout orientation: its side
	 * if it has exactly one, else any side; strong if fixed.
	 */
	public final Constraint toConstraint(final byte mode)
	{
		int s = sideOf(mask & 15, mode);
		// A single set bit keeps its side; two or more bits, or none, become ANY.
		byte side = (s == 1 || s == 2 || s == 4 || s == 8) ? (byte) s : Constraint.ANY;
		return Constraint.create(side, fixed);
	}

	/**
	 * Position weight for ordering edges along a layer: the x offset of a fixed candidate,
	 * otherwise -depth for the west side, depth for the east side and 0 for the others.
	 */
	public final double weight(final byte mode, final int depth)
	{
		if (fixed)
		{
			// Fixed candidates ignore depth and are weighted by their turned x offset.
			return xOf(mode);
		}
		// The turned side is compared as a whole, so a mask of WEST together with another side
		// weighs 0.
		int s = sideOf(mask & 15, mode);
		if (s == Constraint.WEST)
		{
			return -depth;
		}
		if (s == Constraint.EAST)
		{
			return depth;
		}
		return 0d;
	}

	public String toString()
	{
		return "PortSide[mask=" + mask + (fixed ? ", offset=" + offsetX + "," + offsetY : "") + ", cost=" + distance + "]";
	}
}
