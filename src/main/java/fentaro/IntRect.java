/*
 * Mutable integer rectangle given by its minimum and maximum corner coordinates; the fields are
 * public, and the no-argument constructor leaves all four at zero.
 */
package fentaro;

public final class IntRect {
  public int minX;
  public int minY;
  public int maxX;
  public int maxY;

  public IntRect(int minX, int minY, int maxX, int maxY) {
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
  }

  public IntRect() {

  }

  private void reset() {
    minX = Integer.MIN_VALUE + 1;
    minY = Integer.MIN_VALUE + 1;
    maxX = Integer.MAX_VALUE;
    maxY = Integer.MAX_VALUE;
  }

  private int getWidth() {
    return maxX - minX;
  }

  private int getHeight() {
    return maxY - minY;
  }
}
