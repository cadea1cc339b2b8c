package fentaro;

/**
 * A mutable point with float coordinates.
 */
public final class MutablePoint {

	/**
	 * X position in Cartesian coordinates
	 */
	public float x;

	/**
	 * Y position in Cartesian coordinates
	 */
	public float y;

	/**
	 * Creates a point based in Cartesian coordinates.
	 *
	 * @param x X position in Cartesian coordinates
	 * @param y Y position in Cartesian coordinates
	 */
	public MutablePoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Both coordinates start at 0.0f, the default for float fields.
	 */
	public MutablePoint() {}

	private float getX() {
		return this.x;
	}

	private float getY() {
		return this.y;
	}

	/**
	 * Translates this point.
	 *
	 * @param dx Translation in x-direction
	 * @param dy Translation in y-direction
	 */
	public final void translate(float dx, float dy) {
		// Moves this instance in place, so every holder of the reference sees the new position.
		this.x += dx;
		this.y += dy;
	}

	public final void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
