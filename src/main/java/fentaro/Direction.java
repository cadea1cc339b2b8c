/*
 * Two-dimensional vectors with shared instances for the compass directions and the centre. create
 * hands back the matching constant whenever the coordinates match one exactly, which is what lets
 * callers compare results of transform with ==. transform treats the two Direction rows of a
 * LayoutOption as a 2 by 2 matrix.
 */
package fentaro;

/**
 * A vector of the tree layouts in the plane, y pointing down: the four compass directions, the
 * centre, or any (x, y). transform applies a layout option's orientation; a result that is one
 * of the constants is that constant, so directions can be compared with ==.
 */
public final class Direction {
	public static final Direction NORTH = new Direction(0.0, -1.0);
	public static final Direction EAST = new Direction(1.0, 0.0);
	public static final Direction SOUTH = new Direction(0.0, 1.0);
	public static final Direction WEST = new Direction(-1.0, 0.0);
	public static final Direction CENTER = new Direction(0.0, 0.0);

	// the side of index i of a box: 0 top, 1 right, 2 bottom, 3 left
	private static final Direction[] SIDES = { NORTH, EAST, SOUTH, WEST };

	/**
	 * coords[0] holds x and coords[1] holds y.
	 */
	public final double[] coords;

	private Direction(final double x, final double y) {
		this.coords = new double[] { x, y };
	}

	/**
	 * Matching is exact double equality. (0, -1) returns NORTH, while (0, -0.9999) gets a new
	 * instance. The sides are checked first and CENTER only after them.
	 */
	public static Direction create(final double x, final double y) {
		for (int i = 0; i < SIDES.length; i++) {
			if (SIDES[i].coords[0] == x && SIDES[i].coords[1] == y) {
				return SIDES[i];
			}
		}
		if (x == 0.0 && y == 0.0) {
			return CENTER;
		}
		return new Direction(x, y);
	}

	public static Direction fromPoint(final Point p) {
		return create(p.x, p.y);
	}

	/**
	 * side & 3 wraps any int into 0 to 3. Side 5 gives EAST, and -1 gives WEST because -1 & 3 is
	 * 3.
	 */
	public static Direction forSide(final int side) {
		return SIDES[side & 3];
	}

	public final double getX() {
		return coords[0];
	}

	public final double getY() {
		return coords[1];
	}

	/** The vector times the option's matrix, whose rows are the option's two rows. */
	public final Direction transform(final LayoutOption option) {
		final Direction r0 = option.rows[0];
		final Direction r1 = option.rows[1];
		// Each row is multiplied by the vector. Rows (0,-1) and (1,0) turn EAST (1,0) into (0,1),
		// which create returns as SOUTH.
		final double x = r0.coords[0] * coords[0] + r0.coords[1] * coords[1];
		final double y = r1.coords[0] * coords[0] + r1.coords[1] * coords[1];
		// no negative zero, so that the compass directions are found again
		return create(x + 0.0, y + 0.0);
	}

	@Override
	public final String toString() {
		return "Direction[" + coords[0] + ", " + coords[1] + "]";
	}
}
