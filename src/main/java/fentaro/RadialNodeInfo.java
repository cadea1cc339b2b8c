package fentaro;

/**
 * Layout information for each node in a radial tree layout.
 */
public final class RadialNodeInfo {



  //the distance to the parent
  public double radius;

  //angles of the sector occupied by the subtree
  public double inAngle;
  /**
   * inAngle and outAngle are in degrees. computeEdgeAngles sets them and adjustSubtreeSpacing
   * widens them.
   */
  public double outAngle;

  //additional angle of the sector
  public double extraAngle;

  //convex hull of the subtree
  LinkedNodeList bounds;

  //offset relative to the parent's center
  double offsetX;
  /**
   * After setNodeBounds this is the node center inside its own hull. After the parent's rotation
   * in layoutSubtree it is the offset from the parent's center.
   */
  double offsetY;

  /**
   * Creates a new instance of a RadialNodeInfo object.
   */
  RadialNodeInfo(double radius) {

    // Grows by 1 + spacingFactor on each pass until the siblings fit.
    this.radius = radius;
    this.bounds = new LinkedNodeList();
  }

  /**
   * Returns the total required angle (inAngle + outAngle + extraAngle) of
   * the sector that this node (and its descendants) will occupy.
   * @return inAngle + outAngle + extraAngle
   */
  public final double getTotalAngle() {
    return this.inAngle + this.outAngle + this.extraAngle;
  }
}
