package fentaro;

/**
 * ShapeFactory to create a closed zigzag shape.
 * The factory constructs VectorPaths scaled between 0 and 10 of X, Y.
 * 
 * @see VectorPath
 */
public final class ArrowDownShapeFactory extends IconPainter
{
	private static IconPainter INSTANCE = new ArrowDownShapeFactory();

	/**
	 * Accessor for the only instance of this Singleton.
	 * @return the singleton instance.
	 */
	private static IconPainter getInstance()
	{
		return ArrowDownShapeFactory.INSTANCE;
	}

	/**
	 * Creates the VectorPath.
	 * @return VectorPath of the shape, width == height == 10.
	 */
	@Override
	protected final VectorPath createGeometry()
	{
		VectorPath path;

		path = new VectorPath();
		// The points (3,1), (4,5.5), (8,1), (7,10), (6,5.5) and (2,10) alternate top and bottom,
		// so the outline crosses itself.
		path.setSize(3.0f, 1.0f);
		path.setOffset(4.0f, 5.5f);
		path.setOffset(8.0f, 1.0f);
		path.setOffset(7.0f, 10.0f);
		path.setOffset(6.0f, 5.5f);
		path.setOffset(2.0f, 10.0f);
		path.reset();

		return path;
	}
}
