package fentaro;

/**
 * ShapeFactory to create a square with a line in it.
 * The factory constructs VectorPaths scaled between 0 and 10 of X, Y.
 */
public final class SquareWithLineShapeFactory extends IconPainter
{
	/**
	 * The local reference to my singleton instance
	 */
	private static IconPainter INSTANCE = new SquareWithLineShapeFactory();

	/**
	 * Access method to my singleton instance.
	 * @return the singleton SquareWithLineShapeFactory
	 */
	public static IconPainter getInstance()
	{
		return SquareWithLineShapeFactory.INSTANCE;
	}

	/**
	 * Create the VectorPath
	 * @return A VectorPath shaped like a square with a line
	 */
	@Override
	protected final VectorPath createGeometry()
	{
		VectorPath path;

		// This is the crossed square without its vertical arm: the same corners at 1 and 9, plus
		// one horizontal line at y 5.
		path = new VectorPath();

		// Square:
		path.setSize(1, 1);
		path.setOffset(9, 1);
		path.setOffset(9, 9);
		path.setOffset(1, 9);
		path.reset();

		// the Line:
		path.setSize(2.5f,5f);		// Left
		path.setOffset(7.5f,5f);	// Right

		return path;
	}
}
