package fentaro;

/** Methods for various geometry related algorithms. */
public final
class GeometryUtil
{

  private GeometryUtil() {}

  //---------------------------------------------------------------------------
  //
  // Orientation utilities.
  //
  //---------------------------------------------------------------------------

  /** Returns -1 if p3 is right of the oriented line from p1 to p2.<br/>
   *  Returns +1 if p3 is left of the oriented line from p1 to p2.<br/>
   *  Returns 0 if p3 is collinear with the points p1 to p2.
   *  @param p1 The start point of the line.
   *  @param p2 The end point of the line.
   *  @param p3 The point to test.
   */
  public
  static
  int
  orientation(Point p1, Point p2, Point p3)
  {
    // Get double precision point values.
    final double x1 = p1.x;
    final double y1 = p1.y;
    final double x2 = p2.x;
    final double y2 = p2.y;
    final double x3 = p3.x;
    final double y3 = p3.y;

    final double dW;
    // dW is the negated cross product of (p2 - p1) and (p3 - p1), compared exactly with no
    // tolerance. For p1 (0,0), p2 (1,0) and p3 (0,1), dW is -1, so the result is +1.
    if ((dW = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1))) < 0.0)
      return 1;
    else
    if (dW > 0.0)
      return -1;
    else
      return 0;
  }

  /** Returns -1 if p is right of the oriented line from p1 to p2.<br/>
   *  Returns +1 if p is left of the oriented line from p1 to p2.<br/>
   *  Returns 0 if p is collinear with the points p1 to p2.
   *  @param x1 The x coordinate of the start point of the line.
   *  @param y1 The y coordinate of the start point of the line.
   *  @param x2 The x coordinate of the end point of the line.
   *  @param y2 The y coordinate of the end point of the line.
   *  @param x3 The x coordinate of the point to test.
   *  @param y3 The y coordinate of the point to test.
   */
  private
  static
  int
  orientationOf(
    double x1, double y1,
    double x2, double y2,
    double x3, double y3)
  {
    final double dW;
    // Same test as orientation on raw coordinates, with the same sign convention.
    if ((dW = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1))) < 0.0)
      return 1;
    else
    if (dW > 0.0)
      return -1;
    else
      return 0;
  }

  /** Returns true if <code>p3</code> is left of the oriented line from
   *  <code>p1</code> to <code>p2</code>.
   */
  public
  static
  boolean
  isLeftOf(Point p1, Point p2, Point p3)
  {
    if (orientation(p1, p2, p3) > 0)
      return true;
    else
      return false;
  }

  /** Returns true if <code>p3</code> is right of the oriented line from
   *  <code>p1</code> to <code>p2</code>.
   */
  private
  static
  boolean
  isRightOf(Point p1, Point p2, Point p3)
  {
    if (orientation(p1, p2, p3) < 0)
      return true;
    else
      return false;
  }

  /** Returns true if the specified points are all on the same line. */
  public
  static
  boolean
  isCollinear(Point p1, Point p2, Point p3)
  {
    if (orientation(p1, p2, p3) == 0)
      return true;
    else
      return false;
  }

  //---------------------------------------------------------------------------
  //
  // Inclusion.
  //
  //---------------------------------------------------------------------------

  /** Returns <code>+1</code> or <code>-1</code> depending on the side of the
   *  circle through <code>p1</code>, <code>p2</code> and <code>p3</code> that
   *  <code>p4</code> lies on, and <code>0</code> if it lies on the circle.
   */
  private
  static
  int
  inCircle(Point p1, Point p2, Point p3, Point p4)
  {
    // Get double precision point values.
    final double x1 = p1.x;
    final double y1 = p1.y;
    final double x2 = p2.x;
    final double y2 = p2.y;
    final double x3 = p3.x;
    final double y3 = p3.y;
    final double x4 = p4.x;
    final double y4 = p4.y;

    // Translating every point by p1 reduces the test to a 3x3 determinant. Its sign also flips
    // when p1, p2, p3 change winding, so what +1 means depends on the order of the first three
    // points.
    double
    ax = x2 - x1,
    ay = y2 - y1,
    bx = x3 - x1,
    by = y3 - y1,
    ca = (ax * ax) + (ay * ay),
    cb = (bx * bx) + (by * by),
    cx =  (by * ca) - (ay * cb),
    cy =  (ax * cb) - (bx * ca),
    cw =  (ay * bx) - (ax * by),
    cr = (cx * (x4 - x1)) + (cy * (y4 - y1)) + (cw * (((x4 - x1) * (x4 - x1)) + ((y4 - y1) * (y4 - y1))));
    // Exact comparison; rounding can push a point that is truly on the circle to either side.
    if (cr != 0.0)  // off the circle
      return cr > 0.0 ? +1 : -1;
    else  // on the circumference
           return 0;
  }

  //---------------------------------------------------------------------------
  //
  // Convex hull.
  //
  //---------------------------------------------------------------------------

  /** Returns a list of points forming the convex hull.
   */
  public
  static
  LinkedNodeList
  convexHull(LinkedNodeList points)
  {
    // Make a working copy.
    LinkedNodeList sorted = new LinkedNodeList(points.cursor());

    // An empty input returns this empty hull, and an input with one distinct point returns a
    // one-point hull.
    final LinkedNodeList hull = new LinkedNodeList();

    // Sort the points in their natural order.
    sorted.sortNatural();

    // Be sure that we have points!
    if (!sorted.isEmpty()) {

      // A point is always part of the hull.
      Point first = (Point)sorted.pollFirst();
      // The first point in sorted order is taken as a hull vertex, and points equal to it are
      // dropped next.
      hull.addLast(first);

      // Remove duplicates.
      while (!sorted.isEmpty() && first.equals(sorted.head.value))
        sorted.pollFirst();

      if (!sorted.isEmpty()) {

         // Consider the next point.
        Point next = (Point)sorted.pollFirst();

        // Another point is always part of the convex hull.
        ListNode2 nextHull = hull.addLast(next);

        // Iterate through the remaining points, adding as needed to the convex hull.
        for (ListCursor cursor = sorted.cursor(); cursor.hasCurrent(); cursor.advance()) {
          // Every element must be a Point; anything else throws ClassCastException.
          Point tmp = (Point)cursor.current();

          // Duplicates can exist in a sorted list.
          if (tmp.equals(next)) continue;

          // While the hull has only two points and they are on one line with the new point, the
          // tail is replaced instead of the hull growing.
          next = tmp;

          //-----------------------------------------------------------------------
          // Special case if we only have two points in the list so far, and they are
          // collinear.
          //-----------------------------------------------------------------------
          if (hull.size() == 2 && isCollinear((Point)hull.head.value, (Point)hull.tail.value, next)) {

            // We have a collinear point, so move the tail to the point.
            nextHull.value = next;
          } else {

            //-----------------------------------------------------------------------
            // Walk backward until the new point lies right of the edge that ends
            // at the current hull node.
            //-----------------------------------------------------------------------
            ListNode2 bottomHull = nextHull;
            // Both walks start at the node added last. The removal loop then deletes every node
            // strictly between bottomHull and nextHull.
            while (!isRightOf(((Point)hull.predecessor(bottomHull).value), (Point)bottomHull.value, next))
              bottomHull = hull.predecessor(bottomHull);

            //-----------------------------------------------------------------------
            // Walk forward until the new point lies left of the edge that ends
            // at the current hull node.
            //-----------------------------------------------------------------------
            while (!isLeftOf(((Point)hull.successor(nextHull).value), (Point)nextHull.value, next))
              nextHull = hull.successor(nextHull);

            //-----------------------------------------------------------------------
            // Finally, we remove the nodes between the two tangent nodes and
            // insert the new point after the bottom one.
            //-----------------------------------------------------------------------
            while (nextHull != hull.successor(bottomHull))
              hull.removeNode(hull.successor(bottomHull));

            // The new point becomes the starting node for the next iteration.
            nextHull = hull.insertAfter(next, bottomHull);
          }
        }
      }
    }
    return hull;
  }

  //---------------------------------------------------------------------------
  //
  // Angle conversions.
  //
  //---------------------------------------------------------------------------

  /** Converts the specified angle to radians. */
  public
  static
  double
  toRadians(double angdeg)
  {
    // For example, 90 degrees gives 90 / 180 * PI = PI / 2.
    return angdeg / 180.0 * Math.PI;
  }

  /** Converts the specified angle to degrees. */
  public
  static
  double
  toDegrees(double angrad)
  {
    return angrad * 180.0 / Math.PI;
  }

  //---------------------------------------------------------------------------
  //
  // Segment intersections.
  //
  //---------------------------------------------------------------------------

  /** Returns true if the specified line segments intersect. */
  public
  static
  boolean
  segmentsIntersect(
    double x1,
    double y1,
    double x2,
    double y2,
    double x3,
    double y3,
    double x4,
    double y4)
  {
    // Compute all the side tests.
    final int s1 = sideOf(x1, y1, x2, y2, x3, y3);
    // Two segments meet when neither has both endpoints strictly on one side of the other. A
    // shared endpoint or a touch gives a zero and counts.
    final int t1 = sideOf(x1, y1, x2, y2, x4, y4);
    final int s2 = sideOf(x3, y3, x4, y4, x1, y1);
    final int t2 = sideOf(x3, y3, x4, y4, x2, y2);

    // Collinear disjoint segments, e.g. (0,0)-(1,0) and (2,0)-(3,0), give +1 and +1, product 1, so
    // false.
    if ((s1 * t1) <= 0 && (s2 * t2) <= 0)
      return true;
    else
      return false;
  }

  /** Returns the side of the oriented line from <code>(ax, ay)</code> to
   *  <code>(bx, by)</code> that the point <code>(cx, cy)</code> lies on.
   *  A collinear point gives minus one behind the start, plus one beyond
   *  the end, and zero on the segment.
   */
  private
  static
  int
  sideOf(
    double ax,
    double ay,
    double bx,
    double by,
    double cx,
    double cy)
  {
    // This sign is the opposite of orientation: a point left of the line gives -1 here and +1
    // there.
    final double
    X =        bx  -  ax,
    Y =        by  -  ay,
    u =        cx  -  ax,
    v =        cy  -  ay;

    double det;
    // Each term is assigned to det as it is evaluated, so det keeps the last term the && chain
    // reached. For a collinear point, the dot of (c - a) with (b - a) is zero at a and negative
    // behind. If it is positive, a negative dot of (c - b) with (b - a) means c lies before b and
    // is forced to 0. Otherwise c is at b (0) or beyond it (+1).
    if ((det = (u * Y) - (v * X)) == 0.0
        && (det = (u * X) + (v * Y)) > 0.0
        && (det = ((u - X) * X) + ((v - Y) * Y)) < 0.0)
      det = 0.0;
    if (det < 0.0)
      return -1;
    else
    if (det > 0.0)
      return 1;
    else
      return 0;

  }

  //---------------------------------------------------------------------------
  //
  // Closest points.
  //
  //---------------------------------------------------------------------------

  /** Returns the closest point on the specified line segment to the specified
   *  <code>(px, py)</code> point.
   */
  private
  static
  Point
  closestPoint(double px, double py, double x1, double y1, double x2, double y2)
  {
    final double vx = x2 - x1;
    final double vy = y2 - y1;
    final double ux = px - x1;
    final double uy = py - y1;
    // wd is the projection of p onto the segment as a fraction of its length, clamped to [0, 1].
    // For (0,0)-(10,0) and p (4,3), wd is 0.4 and the point is (4,0); p (15,0) clamps to (10,0).
    final double dd = (vx * vx) + (vy * vy);
    double wd = 0.0;
    // A zero-length segment keeps wd at 0 and returns its start point.
    if (dd != 0.0)
      wd = Math.min(1.0, Math.max(0.0, ((ux * vx) + (uy * vy)) / dd));
    return new Point((x1 * (1.0 - wd)) + (x2 * wd),
                     (y1 * (1.0 - wd)) + (y2 * wd));
  }

  /** Returns the distance between the closest point on a segment to
   *  the specified point and that point.
   */
  private
  static
  double
  distanceToSegment(double px, double py, double x1, double y1, double x2, double y2)
  {
    double vx = x2 - x1;
    double vy = y2 - y1;
    double ux = px - x1;
    double uy = py - y1;
    double dd = (vx * vx) + (vy * vy);
    double wd = 0.0;
    if (dd != 0.0)
      wd = Math.min(1.0, Math.max(0.0, ((ux * vx) + (uy * vy)) / dd));
    // Same projection as closestPoint; for p (4,3) against (0,0)-(10,0) the distance is 3.
    return new Point((x1 * (1.0 - wd)) + (x2 * wd),
                     (y1 * (1.0 - wd)) + (y2 * wd)).distance(px, py);
  }

  //---------------------------------------------------------------------------
  //
  // Bounds utilities.
  //
  //---------------------------------------------------------------------------

  /** Sets result to the union of a and b.
   *  @param a The first dimension to merge.
   *  @param b The second dimension to merge.
   *  @param result an optional destination object for the union or null if to be created.
   *  @return The union of a and b.
   */
  public
  static
  Bounds2
  merge(Bounds2 a, Bounds2 b, Bounds2 result)
  {
    if (result == null)
      result = new Rectangle3();

    // Negative width or height marks empty bounds. When result is b, copying a first would
    // overwrite b, so a is merged into result instead.
    if (result != b) {
      result.setFrom(a);
      // An empty a is replaced by b; an empty b leaves the copy of a unchanged.
      if (result.getWidth() < 0.0 || result.getHeight() < 0.0)
        result.setFrom(b);
      else
      if (b.getWidth() >= 0.0 && b.getHeight() >= 0.0)
        Bounds2.union(result, b, result);
    } else {
      if (result.getWidth() < 0.0 || result.getHeight() < 0.0)
        result.setFrom(a);
      else
      if (a.getWidth() >= 0.0 && a.getHeight() >= 0.0)
        Bounds2.union(result, a, result);
    }

    // If both inputs are empty, the result is empty too.
    return result;
  }

  /** Sets result to intersection of a with b.
   *  @param a the first bounding rectangle.
   *  @param b the second bounding rectangle.
   *  @param result an optional destination object for the intersection or null if to be created.
   *  @return The intersection of a and b.
   */
  private
  static
  Bounds2
  intersect(Bounds2 a, Bounds2 b, Bounds2 result)
  {
    // (0, 0, -1, -1) is the empty marker used here.
    if (result == null)
      result = new Rectangle3(0, 0, -1, -1);

    final double aa = a.getX();
    final double ba = b.getX();
    final double ab = a.getY();
    final double bb = b.getY();
    final double ad = a.getWidth();
    final double bd = b.getWidth();
    final double ac = a.getHeight();
    final double bc = b.getHeight();

    // Any empty input gives an empty result.
    if (ad < 0.0 || ac < 0.0 || bd < 0.0 || bc < 0.0)
      result.setRect(0, 0, -1, -1);
    else {
      final double x = Math.max(aa, ba);
      final double y = Math.max(ab, bb);
      // For a (0,0,10,10) and b (5,5,10,10) this is (5,5,5,5). Disjoint inputs give a negative
      // width or height, which reads as empty; e.g. (0,0,2,2) and (5,0,2,2) give width -3.
      result.setRect(x, y,
        Math.min(aa + ad, ba + bd) - x,
        Math.min(ab + ac, bb + bc) - y);
    }

    return result;
  }

  /** Returns the bounds of the specified rectangle after transformation.
   *  @param tx The transformation to apply.
   *  @param result An optional destination object for the converted bounds or null if to be created.
   *  @return The converted bounds.
   */
  private
  static
  Bounds2
  transformedBounds(
    double x,
    double y,
    double w,
    double h,
    java.awt.geom.AffineTransform tx,
    Bounds2 result)
  {
    // Create the points array.
    double[] axes = new double[8];
    // The four corners as x, y pairs. All four are needed because a rotation can move any of them
    // to an extreme.
    axes[0] = x;
    axes[1] = y;
    axes[2] = x + w;
    axes[3] = y;
    axes[4] = x;
    axes[5] = y + h;
    axes[6] = axes[2];
    axes[7] = axes[5];

    // Apply the transformations.
    tx.transform(axes, 0, axes, 0, 4);

    // Initialize the result.
    if (result == null)
      result = new Rectangle3(axes[0], axes[1], 0, 0);
    else
      result.setRect(axes[0], axes[1], 0, 0);

    // Grow from the first corner by the other three, at indices 2, 4 and 6.
    for (int i = 2; i < 7; i += 2)
      result.add(axes[i], axes[i + 1]);

    // Round outward and pad by two on each side.
    result.setRect(
      Math.floor(result.getX()) - 2,
      Math.floor(result.getY()) - 2,
      Math.ceil(result.getWidth()) + 4,
      Math.ceil(result.getHeight()) + 4);

    // Rounding is outward with a two-unit margin; e.g. x 1.3 and width 2.2 become x -1 and width
    // 7.
    return result;
  }

}
