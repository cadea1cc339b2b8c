/*
 * Represents one orientation of a tree layout as a 2 x 2 matrix stored in two Direction rows, with
 * a quarter-turn count and a link to the inverse orientation. The public constructor builds the
 * paired inverse through the private one, so both objects point at each other without endless
 * recursion.
 */
package fentaro;

/**
 * Orientation of a tree layout: the 2 x 2 matrix, given by its two rows, that turns the layout
 * computed top to bottom into the wanted direction, and the option that undoes it (inverse).
 * DEFAULT is the unchanged top to bottom orientation.
 */
public final class LayoutOption {
	public static final LayoutOption DEFAULT = new LayoutOption(1.0, 0.0, 0.0, 1.0);

	public final Direction[] rows;
	public LayoutOption inverse;
	// quarter turns clockwise (0 to 3) the matrix gives, as the node size of a tree reads it
	public final Integer spacing;

	private LayoutOption(final double a, final double b, final double c, final double d) {
		this.rows = new Direction[] { Direction.create(a, b), Direction.create(c, d) };
		this.spacing = turns(a, c);
		// the orientations are rotations and mirrors, whose inverse is the transpose
		if (b == c) {
			// A symmetric matrix is its own transpose and therefore its own inverse; DEFAULT is
			// such a case.
			this.inverse = this;
		} else {
			// The inverse is built with a back reference to this object; for example, (0, 1, -1,
			// 0) pairs with (0, -1, 1, 0), giving spacing 3 and 1.
			this.inverse = new LayoutOption(a, c, b, d, this);
		}
	}

	private LayoutOption(final double a, final double b, final double c, final double d, final LayoutOption inverse) {
		this.rows = new Direction[] { Direction.create(a, b), Direction.create(c, d) };
		this.spacing = turns(a, c);
		this.inverse = inverse;
	}

	// where the matrix takes east (a, c): east 0, south 1, west 2, north 3
	private static Integer turns(final double a, final double c) {
		return Integer.valueOf(a > 0.0 ? 0 : c > 0.0 ? 1 : a < 0.0 ? 2 : 3);
	}
}
