package fentaro;

public final class PlayArrow extends Icon {

  private static Icon instance = new PlayArrow();

  public static Icon getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(2, 2);
    // Tip at (8,5), midway between the base corners at y 2 and 8.
    p.setOffset(8, 5);
    p.setOffset(2, 8);
    return p;
  }
}
