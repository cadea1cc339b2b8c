package fentaro;

/**
 * ShapeFactory to create a curved arrow head.
 * The factory constructs VectorPaths around the point (5, 5).
 * 
 * @see VectorPath
 */
public final class ArrowHeadShapeFactory extends IconPainter
{
	private static IconPainter INSTANCE = new ArrowHeadShapeFactory();

	/**
	 * Accessor for the only instance of this Singleton.
	 * @return the singleton instance.
	 */
	public static IconPainter getInstance()
	{
		return ArrowHeadShapeFactory.INSTANCE;
	}

	/**
	 * Creates the VectorPath.
	 * @return VectorPath of the arrow head.
	 */
	@Override
	protected final VectorPath createGeometry()
	{
		VectorPath path;
		double x;
		double y;

		path = new VectorPath();

		// Punkt auf dem Radius 3.5 um (5, 5):
		x = Math.cos(2.356194490192345) * 3.5;
		// The angle is 3π/4, so x ≈ -2.47 and y ≈ 2.47, and the first point is about (2.53, 7.47).
		y = Math.sin(2.356194490192345) * 3.5;

		path.setSize((float) (x + 5.0), (float) (y + 5.0));

		// The curve ends at the mirror point (7.47, 7.47). Its controls, near (-1.19, 0.05) and
		// (11.19, 0.05), lie outside the 0 to 10 box.
		path.setTransform(
			(float) (2.5 * x + 5.0), (float) (-2.0 * y + 5.0),
			(float) (-2.5 * x + 5.0), (float) (-2.0 * y + 5.0),
			(float) (-x + 5.0), (float) (y + 5.0));

		// The barb starts at radius 2.45 near (2.56, 5.19), returns to the first point, and ends
		// at radius 4.9 near (0.34, 6.51).
		path.setSize(
			(float) (Math.cos(3.0630528372500483) * 3.5 * 0.7 + 5.0),
			(float) (Math.sin(3.0630528372500483) * 3.5 * 0.7 + 5.0));

		path.setOffset((float) (x + 5.0), (float) (y + 5.0));

		path.setOffset(
			(float) (Math.cos(2.827433388230814) * 3.5 * 1.4 + 5.0),
			(float) (Math.sin(2.827433388230814) * 3.5 * 1.4 + 5.0));

		return path;
	}
}
