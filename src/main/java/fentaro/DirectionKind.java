/*
 * Four constant directions, each with an int id and a name. is compares ids and is false for null,
 * and toString gives the lowercase name.
 */
package fentaro;

/**
 * The direction of an axis-parallel segment. UP is the direction of growing y, as the callers
 * measure it.
 */
public final class DirectionKind {
	public static final DirectionKind UP = new DirectionKind(0, "up");
	public static final DirectionKind DOWN = new DirectionKind(1, "down");
	public static final DirectionKind RIGHT = new DirectionKind(2, "right");
	public static final DirectionKind LEFT = new DirectionKind(3, "left");

	private final int id;
	private final String name;

	private DirectionKind(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The constructor is private, so only the four constants exist, and is holds exactly when
	 * other is the same constant.
	 */
	public final boolean is(DirectionKind other) {
		return other != null && other.id == this.id;
	}

	@Override
	public String toString() {
		return name;
	}
}
