package fentaro;

/**
 * ShapeFactory to create an arrow pointing to the right.
 * The factory constructs VectorPaths scaled between 0 and 10 of X, Y.
 * 
 * @see VectorPath
 */
public final class ArrowRightShapeFactory extends IconPainter
{
	private static IconPainter INSTANCE = new ArrowRightShapeFactory();

	/**
	 * Accessor for the only instance of this Singleton.
	 * @return the singleton instance.
	 */
	public static IconPainter getInstance()
	{
		return ArrowRightShapeFactory.INSTANCE;
	}

	/**
	 * Creates the VectorPath.
	 * @return VectorPath of the arrow, width == height == 10.
	 */
	@Override
	protected final VectorPath createGeometry()
	{
		VectorPath path;

		path = new VectorPath();
		// The shaft runs from x 2 to 6 between y 4 and 6. The head widens to y 2 through 8 at x 6,
		// with its tip at (9, 5).
		path.setSize(2.0f, 4.0f);
		path.setOffset(6.0f, 4.0f);
		path.setOffset(6.0f, 2.0f);
		path.setOffset(9.0f, 5.0f);
		path.setOffset(6.0f, 8.0f);
		path.setOffset(6.0f, 6.0f);
		path.setOffset(2.0f, 6.0f);
		path.reset();

		return path;
	}
}
