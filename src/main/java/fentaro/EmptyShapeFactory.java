package fentaro;

/**
  * ShapeFactory to create a shape with no path.
  * 
  * @see VectorPath
  */
public final class EmptyShapeFactory extends IconPainter
{
/**
 * Der einzige Singleton
 */
  private static IconPainter INSTANCE = new EmptyShapeFactory();

/**
 * Accessor for the only instance of this Singleton.
 * @return empty geometry
 */
  private static IconPainter getInstance()
  {
    // The accessor is private, so only this class reaches the instance.
    return EmptyShapeFactory.INSTANCE;
  }

/**
 * Creates the empty VectorPath
 * @return empty VectorPath.
 */
  @Override
  protected final VectorPath createGeometry()
  {
    // Each call returns a new path, never a shared one.
    return new VectorPath();
  }

}
