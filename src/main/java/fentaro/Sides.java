/*
 * Maps port constraint sides to clockwise indices through one static method; the private
 * constructor keeps the class from being instantiated.
 */
package fentaro;

/**
 * Node sides in clockwise order: north 0, east 1, south 2, west 3.
 */
public final class Sides
{
	private Sides()
	{
	}

	/**
	 * Clockwise index of a port constraint side (Constraint.NORTH, EAST, SOUTH or WEST); any other
	 * side (no constraint) gives dflt.
	 */
	public static int rotate(final int side, final int dflt)
	{
		switch (side)
		{
		case Constraint.NORTH:
			return 0;
		case Constraint.EAST:
			return 1;
		case Constraint.SOUTH:
			return 2;
		case Constraint.WEST:
			return 3;
		default:
			// Example: rotate(s, -1) gives -1 for any side that matches no constraint.
			return dflt;
		}
	}
}
