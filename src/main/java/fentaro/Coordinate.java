/*
 * Holds a position (x, y), a size (width, height) and a flag, where only y can change after
 * construction.
 */
package fentaro;

final class Coordinate implements Cloneable {

	Coordinate(double x, double y, double width, double height, boolean flag) {
		this.height = height;
		this.x = x;
		this.width = width;
		this.y = y;
		this.flag = flag;
	}
	
	private Coordinate(double x, double y, boolean flag) {
		this(x, y, 0, 0, flag);
	}

	private Coordinate(double x, double y, double width, double height) {
		this(x, y, width, height, true);
	}

	/**
	 * Every private constructor delegates to the full one, so any omitted width and height default
	 * to 0 and an omitted flag defaults to true.
	 */
	private Coordinate(double x, double y) {
		this(x, y, 0, 0, true);
	}

	@Override
	public final Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ccexception) {
			// The class implements Cloneable, so super.clone cannot throw here and this branch
			// only guards an impossible path.
			throw new InternalError();
		}
	}

	final double x;
	double y;
	final double width;
	final double height;
	final boolean flag;
	
}
