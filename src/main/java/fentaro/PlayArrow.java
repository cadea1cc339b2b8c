/*
 * Keeps one shared instance; createGeometry lists (2,2), (8,5) and (2,8) and returns without
 * reset, so only two setOffset steps follow setSize.
 */
package fentaro;

public final class PlayArrow extends IconPainter {

  private static IconPainter instance = new PlayArrow();

  public static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(2, 2);
    p.setOffset(8, 5);
    p.setOffset(2, 8);
    return p;
  }
}
