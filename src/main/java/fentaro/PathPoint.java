/*
 * Immutable point with float coordinates and a flag marking it as a curve control point; PathSink
 * reads the flag to choose between straight segments and curves.
 */
package fentaro;

/**
 * A point handed to a PathSink: an end point of a path segment or, if control is set, a control
 * point of a curve.
 */
public class PathPoint
{
	public final float x;
	public final float y;
	public final boolean control;

	/**
	 * A plain end point, never a control point.
	 */
	public PathPoint(final float x, final float y)
	{
		this(x, y, false);
	}

	public PathPoint(final float x, final float y, final boolean control)
	{
		this.x = x;
		this.y = y;
		this.control = control;
	}

	public final boolean isControlPoint()
	{
		return control;
	}
}
