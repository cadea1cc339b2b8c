package fentaro;

/**
 * ShapeFactory to create a square with a cross in it.
 * The factory constructs VectorPaths scaled between 0 and 10 of X, Y.
 * 
 * @see VectorPath
 */
public final class CrossedSquareShapeFactory extends IconPainter
{
	private static IconPainter INSTANCE = new CrossedSquareShapeFactory();

	/**
	 * Accessor for the only instance of this Singleton.
	 * @return the singleton instance.
	 */
	public static IconPainter getInstance()
	{
		return CrossedSquareShapeFactory.INSTANCE;
	}

	/**
	 * Creates the VectorPath.
	 * @return VectorPath of the crossed square, width == height == 10.
	 */
	@Override
	protected final VectorPath createGeometry()
	{
		VectorPath path;

		path = new VectorPath();

		// The square has corners at 1 and 9, leaving a 1-unit margin in the 0 to 10 box.
		path.setSize(1, 1);
		path.setOffset(9, 1);
		path.setOffset(9, 9);
		path.setOffset(1, 9);
		path.reset();

		// The cross arms span 2.5 to 7.5 and meet at the centre (5, 5).
		path.setSize(2.5f,5f);		// Left
		path.setOffset(7.5f,5f);	// Right
		path.setSize(5f,2.5f);		// Upper
		path.setOffset(5f,7.5f);	// Lower

		return path;
	}
}
