/*
 * Mutable anchor point and direction vector read by LinearLabelModel.
 */
package fentaro;

public final class LinearParameter 
{
	double x;
	double y;
	double dx;
	double dy;

	public LinearParameter() 
	{
		this(0,0,0,-1);
	}

	/**
	 * The byte value is not read; this form only sets anchor (-20,-20) with direction (0,-1).
	 */
	public LinearParameter(byte foo) 
	{
		this(-20, -20, 0, -1);
	}

	LinearParameter(final double x, final double y, final double dx, final double dy) 
	{
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
	}

	private Point toPoint()
	{
		return new Point(x, y);
	}

	private void setPosition(final double x, final double y) {
		this.x = x;
		this.y = y;
	}
}
