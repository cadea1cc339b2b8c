package fentaro;

/**
 * ShapeFactory to create a pie chart like shape.
 * The factory constructs VectorPaths scaled between 0 and 10 of X, Y.
 */
public final class PieShapeFactory extends IconPainter
{
	/**
	 * The local reference to my singleton instance.
	 */
	private static IconPainter INSTANCE = new PieShapeFactory();

	/**
	 * Access method to my singleton instance.
	 * @return the singleton PieShapeFactory
	 */
	public static IconPainter getInstance()
	{
		return PieShapeFactory.INSTANCE;
	}

	/**
	 * Create the VectorPath.
	 * @return A VectorPath shaped like a pie piece
	 */
	@Override
	public final VectorPath createGeometry()
	{
		VectorPath path;
		FloatRect bounds;

		// The circle radius is half the bounds width minus 1, which keeps it 1 unit inside the
		// bounds on every side.
		bounds = new FloatRect(1,1,8,8);
		path = new VectorPath();

		// Kreis in der Mitte:
		path.addCircle(
				bounds.centerX(),
				bounds.centerY(),
				bounds.getWidth() / 2.0f - 1.0f,
				RotationDirection.CW);

			// Bögen über die rechte untere Ecke zur linken Seite:
			path.setSize(bounds.right, bounds.centerY());
			// The arcs run from the middle of the right edge, through the bottom middle, to the
			// middle of the left edge.
			path.setTransform(
				bounds.right,
				bounds.centerY(),
				bounds.right,
				bounds.bottom,
				bounds.centerX(),
				bounds.bottom);
			path.setTransform(
				bounds.centerX(),
				bounds.bottom,
				bounds.left,
				bounds.bottom,
				bounds.left,
				bounds.centerY());

		return path;
	}
}
