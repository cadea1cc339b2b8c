/*
 * Polar offset of a label from an anchor: radius, theta in radians, and a rotation angle. The
 * no-argument form gives radius 50 with both angles 0.
 */
package fentaro;

public final class PolarParameter 
{
	double radius;
	double theta;
	double rotation;

	public PolarParameter() 
	{
		this(50, 0);
	}

	private PolarParameter(final double radius, final double theta) 
	{
		this(radius, theta, 0);
	}

	public PolarParameter(final double radius, final double theta, final double rotation)
	{
		this.radius = radius;
		this.theta = theta;
		this.rotation = rotation;
	}

	private double getRotation() 
	{
		return rotation;
	}

	private void setRotation(final double rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * Puts radius into x and theta into y; the result is not a Cartesian position.
	 */
	private Point toPoint()
	{
		return new Point(radius, theta);
	}

	private void setRadiusTheta(final double radius, final double theta) 
	{
		this.radius = radius;
		this.theta = theta;
	}

	@Override
	public final String toString() 
	{
		return getClass() + " radius=" + radius + "  theta(deg)=" + GeometryUtil.toDegrees(theta);
	}
}
