/*
 * Builds an envelope icon as a VectorPath, shared through one instance created when the class
 * loads. The points given are the box corners (0, 2), (10, 2), (10, 9) and (0, 9), back to (0, 2),
 * followed by the flap from (0, 2) through (5, 6) to (10, 2).
 */
package fentaro;

/**
 * An envelope. Drawn on the 10 by 10 grid.
 */
public final class LetterIcon extends IconPainter {

  private static IconPainter instance = new LetterIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(0F, 2F);
    p.setOffset(10F, 2F);
    p.setOffset(10F, 9F);
    p.setOffset(0F, 9F);
    p.setOffset(0F, 2F);
    p.setSize(0F, 2F);
    p.setOffset(5F, 6F);
    p.setOffset(10F, 2F);
    return p;
  }
}
