/*
 * Four fixed direction constants indexed 0 to 3 clockwise; turning is index arithmetic modulo 4
 * done with & 3 over the ALL table, and since the constructor is private, comparing by identity is
 * enough.
 */
package fentaro;

/**
 * One of the four orthogonal directions of an edge segment or side of a node box: TOP, RIGHT,
 * BOTTOM, LEFT in clockwise order. next() turns clockwise, previous() counter-clockwise, reverse()
 * (getOpposite()) turns around. outDegreeIndex is the position in that order, 0 to 3.
 */
public final class LabelBox {
	// named by the one character a segment in that direction has in an edge shape
	public static final LabelBox TOP = new LabelBox(0, "^");
	public static final LabelBox RIGHT = new LabelBox(1, ">");
	public static final LabelBox BOTTOM = new LabelBox(2, "v");
	public static final LabelBox LEFT = new LabelBox(3, "<");
	// the direction of a first segment when nothing else is known
	public static final LabelBox DEFAULT = RIGHT;

	/**
	 * Order must match outDegreeIndex, since next, previous, reverse and of index into it.
	 */
	private static final LabelBox[] ALL = { TOP, RIGHT, BOTTOM, LEFT };

	public final int outDegreeIndex;
	private final String name;

	private LabelBox(final int index, final String name) {
		this.outDegreeIndex = index;
		this.name = name;
	}

	public static LabelBox of(final int index) {
		// & 3 keeps the low two bits, so any int maps in: 5 gives RIGHT, -1 gives LEFT.
		return ALL[index & 3];
	}

	public final LabelBox next() {
		return ALL[(outDegreeIndex + 1) & 3];
	}

	public final LabelBox previous() {
		// Adding 3 is one step back modulo 4: TOP (0) gives 3, LEFT.
		return ALL[(outDegreeIndex + 3) & 3];
	}

	public final LabelBox reverse() {
		return ALL[(outDegreeIndex + 2) & 3];
	}

	public final LabelBox getOpposite() {
		return reverse();
	}

	public final boolean isHorizontal() {
		return this == LEFT || this == RIGHT;
	}

	public final boolean isVertical() {
		return this == TOP || this == BOTTOM;
	}

	public final boolean isSide(final LabelBox side) {
		return this == side;
	}

	// Two segments can trade places only when they run the same way.
	public final boolean canSwap(final LabelBox other) {
		// Same identity test as isSide: only equal directions match.
		return this == other;
	}

	@Override
	public final String toString() {
		return name;
	}
}
