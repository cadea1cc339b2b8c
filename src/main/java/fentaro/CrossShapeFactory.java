package fentaro;

/**
 * ShapeFactory to create a triangle with an exclamation mark in it.
 * The factory constructs VectorPaths scaled between 0 and 10 of X, Y.
 * 
 * @see VectorPath
 */
public final class CrossShapeFactory extends IconPainter
{
	private static IconPainter INSTANCE = new CrossShapeFactory();

	/**
	 * Accessor for the only instance of this Singleton.
	 * @return the singleton instance.
	 */
	public static IconPainter getInstance()
	{
		return CrossShapeFactory.INSTANCE;
	}

	/**
	 * Creates the VectorPath.
	 * @return VectorPath of the triangle, width == height == 10.
	 */
	@Override
	protected final VectorPath createGeometry()
	{
		VectorPath path;

		path = new VectorPath();
		// The outline runs through (5,1), (10,10) and (0,10), spanning the full box width.
		path.setSize(5, 1);
		path.setOffset(10, 10);
		path.setOffset(0, 10);
		path.reset();
		// Two segments on x = 5: from y 3 to 7, then a short one from 8 to 9.
		path.setSize(5,3);
		path.setOffset(5,7);
		path.setSize(5,8);
		path.setOffset(5,9);

		return path;
	}

}
