/*
 * Holds one mutable step of a subtree contour as two public doubles that callers read and update
 * directly.
 */
package fentaro;

/**
 * One step of a subtree contour: offset is the extent to the side, width the shift against the
 * previous step.
 */
public class ContourPoint
{
	public double offset;
	public double width;

	public ContourPoint(final double offset, final double width)
	{
		this.offset = offset;
		this.width = width;
	}
}
