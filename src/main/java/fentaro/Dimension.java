/*
 * A Rectangle3 built from ints whose min, max, lowerBound and upperBound all report the x extent,
 * so code that treats it as an interval sees the horizontal range.
 */
package fentaro;

/**
 * Bounding box of a layout in whole units; a width or height of -1 marks an empty layout.
 */
public class Dimension extends Rectangle3
{
	public Dimension(final int x, final int y, final int width, final int height)
	{
		super(x, y, width, height);
	}

	// Range along the x axis, the axis the layers extend in.
	public double getMin()
	{
		return getMinX();
	}

	public double getMax()
	{
		return getMaxX();
	}

	/**
	 * Both bounds go through getMin and getMax to getMinX and getMaxX.
	 */
	public double lowerBound()
	{
		return getMin();
	}

	public double upperBound()
	{
		return getMax();
	}
}
