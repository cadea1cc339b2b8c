package fentaro;

/**
 * ShapeFactory to create a circle.
 * The factory constructs VectorPaths scaled between 0 and 10 of X, Y.
 */
public final class CircleShapeFactory extends IconPainter
{
	private static IconPainter INSTANCE = new CircleShapeFactory();

	/**
	 * Accessor for the only instance of this Singleton.
	 * @return the singleton instance.
	 */
	public static IconPainter getInstance()
	{
		return CircleShapeFactory.INSTANCE;
	}

	/**
	 * Creates the VectorPath.
	 * @return VectorPath of the circle, width == height == 10.
	 */
	@Override
	protected final VectorPath createGeometry()
	{
		VectorPath path;

		path = new VectorPath();
		// Radius 5 at (5, 5) touches all four edges of the 0 to 10 box.
		path.addCircle(5.0f, 5.0f, 5.0f, RotationDirection.CW);

		return path;
	}
}
