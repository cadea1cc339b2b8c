/*
 * Holds four nodes, one per compass side, behind the QuadNodes getters; the setters are private,
 * so code outside this class can change the nodes only through the package-private fields.
 */
package fentaro;

final class MutableQuadNodes implements QuadNodes {
  Node2 north;
  Node2 east;
  Node2 south;
  Node2 west;

  private void setNorth(final Node2 i) {
    north = i;
  }
  private void setEast(final Node2 i) {
    east  = i;
  }
  private void setSouth(final Node2 i) {
    south = i;
  }
  private void setWest(final Node2 i) {
    west  = i;
  }

  @Override
  public final Node2 getNorth() {
    return north;
  }
  @Override
  public final Node2 getEast() {
    return east;
  }
  @Override
  public final Node2 getSouth() {
    return south;
  }
  @Override
  public final Node2 getWest() {
    return west;
  }
}
