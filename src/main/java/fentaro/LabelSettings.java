package fentaro;

/**
 * Label settings for one node: four per-side bend values, a spacing in [0,1], an offset, a limit
 * and a mode from MODE_0 to MODE_3. They default to 0.5 per side, 0.5, 0, 5 and MODE_2, and
 * LabelPlacer reads the mode field directly.
 */
public final class LabelSettings {
	public static final byte MODE_0 = 0;
	public static final byte MODE_1 = 1;
	public static final byte MODE_2 = 2;
	public static final byte MODE_3 = 3;
	
	/**
	 * The side must be 0..3 or the array index fails.
	 */
	private void setBend(int side, double bend) {
		bendStrengths[side] = bend;
	}
	private void setAllBends(double bend) {
		for (int i=0; i<4; i++)
			bendStrengths[i] = bend;
	}
	private double getBend(int side) {
		return bendStrengths[side];
	}
	/**
	 * Values below 0 or above 1 throw; both 0 and 1 are accepted.
	 */
	public final void setSpacing(double spacing) {
		if (spacing<0.0d || spacing>1.0d)
			throw new IllegalArgumentException();
		this.spacing = spacing;
	}
	private double getSpacing() {
		return spacing;
	}
	private void setMode(byte mode) {
		if (mode<MODE_0 || mode>MODE_3)
			throw new IllegalArgumentException();
		this.mode = mode;
	}
	private byte getMode() {
		return mode;
	}
	private void setOffset(double offset) {
		this.offset = offset;
	}
	private double getOffset() {
		return offset;
	}
	private void setLimit(double limit) {
		this.limit = limit;
	}
	private double getLimit() {
		return limit;
	}

	double[] bendStrengths = {0.5d, 0.5d, 0.5d, 0.5d};
	double 	 spacing = 0.5d;
	double 	 offset = 0.0d;
	double 	 limit = 5.0d;
	byte 	 mode = MODE_2;
}
