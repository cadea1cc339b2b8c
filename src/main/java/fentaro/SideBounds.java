/*
 * Stores a rectangle by the coordinates of its sides and derives the Bounds2 view from them: x and
 * y are left and top, and width and height are the differences of opposite sides.
 */
package fentaro;

/**
 * Rectangle held as the coordinates of its four sides, each writable on its own.
 */
public class SideBounds extends Bounds2
{
	public double left;
	public double top;
	public double right;
	public double bottom;

	public SideBounds()
	{
	}

	public SideBounds(final double left, final double top, final double right, final double bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public double getX()
	{
		return left;
	}

	public double getY()
	{
		return top;
	}

	public double getWidth()
	{
		return right - left;
	}

	public double getHeight()
	{
		return bottom - top;
	}

	public void setRect(final double x, final double y, final double width, final double height)
	{
		left = x;
		top = y;
		// The size becomes the far sides, e.g. x = 10 and width = 5 give left 10 and right 15; a
		// negative width gives right < left and a negative getWidth.
		right = x + width;
		bottom = y + height;
	}
}
