package fentaro;

/**
 * ShapeFactory to create a gear-wheel.
 * The factory constructs VectorPaths scaled between 0 and 10 of X, Y
 * with 12 teeth.
 */
public final class GearShapeFactory extends IconPainter
{
	private static IconPainter INSTANCE = new GearShapeFactory();

	/**
	 * Accessor for the only instance of this Singleton.
	 * @return gear geometry.
	 */
	public static IconPainter getInstance()
	{
		return GearShapeFactory.INSTANCE;
	}

	/**
	 * Creates the VectorPath, a gear-wheel.
	 * @return VectorPath of gear shape, coordinates between 0 and 10.
	 */
	@Override
	protected final VectorPath createGeometry()
	{
		VectorPath path;

		path = new VectorPath();
		// The rim has radius 4, so the gear keeps a 1-unit margin.
		path.addCircle(5.0f, 5.0f, 4.0f, RotationDirection.CW);
		// Steps of π/6 give twelve nominal spokes. Each is drawn at wheel + π/6, so the first sits
		// at 30°, not 0°.
		for (float wheel = 0.0f; wheel < 6.283185307179586; wheel += 0.5235988f)
		{
			path.setSize(
				(float) (Math.cos(wheel + 0.5235988f) * 4.0 + 5.0),
				(float) (Math.sin(wheel + 0.5235988f) * 4.0 + 5.0));
			path.setOffset(
				(float) (Math.cos(wheel + 0.5235988f) * 2.799999952316284 + 5.0),
				(float) (Math.sin(wheel + 0.5235988f) * 2.799999952316284 + 5.0));
		}

		// Two hands from the centre, up to (5, 2.5) and right to (7, 5).
		path.setSize(5.0f,2.5f);
		path.setOffset(5.0f,5.0f);
		
		path.setSize(5.0f,5.0f);
		path.setOffset(7.0f,5.0f);

		return path;
	}
}
