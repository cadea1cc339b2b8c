package fentaro;

// A candidate label position together with the side it bounds.
final class Anchor {
	double position;
	byte side;
	public static byte LEFT_SIDE = 0;
	public static byte RIGHT_SIDE = 1;
	public static byte CENTER_SIDE = 2;
	public static byte FULL_SIDE = 3;
	/** Creates a new instance of <code>Anchor</code> for a given position
	 *  on a given side
	 */
	Anchor(double position, byte side) {
		super();
		this.side = side;
		this.position = position;
	}

	private byte getSide() {
		return side;
	}

	private void setSide(byte side) {
		this.side = side;
	}

	private double getPosition() {
		return position;
	}

	private void setPosition(double position) {
		this.position = position;
	}
}
