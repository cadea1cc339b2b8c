package fentaro;

/**
 * <code>EdgeEndpoint</code> represents an endpoint of an <code>Edge</code>
 * at a coordinate on a segment.
 * 
 */
final class EdgeEndpoint {

  public Edge edge;
  /**
   * RoutedNode keeps its endpoint list sorted by this value, so changing it after insertion leaves
   * that list out of order.
   */
  public double coord;
  public byte side;
  public boolean sourceEnd;
  
  /**
   * Creates an instance of <code>EdgeEndpoint</code>.
   * 
   * @param ref the <code>Edge</code> to which this is an endpoint
   * @param c the coordinate of the endpoint
   * @param orientation the side of the endpoint
   * @param atSource <code>true</code> if the endpoint is a source endpoint, or
   * <code>false</code> if the endpoint is a target endpoint
   */
  EdgeEndpoint(final Edge ref, final double c, final byte orientation,
      final boolean atSource) {
    edge = ref;
    coord = c;
    side = orientation;
    sourceEnd = atSource;
  }
  
  @Override
  public final String toString() {
    StringBuilder oseSd = new StringBuilder();
    oseSd.append("[e=" + edge + "; coord=" + coord + "; side=" + side + "; sourceEnd=" + sourceEnd + "]");
    return oseSd.toString();
  }
}
