/*
 * Turns geometry and port data into one of the side codes, with 15 meaning that no single side
 * applies. Point classifiers compare a point with a node's bounds, and optionally with a second
 * node's bounds. filterNodesBySide keeps the roster nodes that lie fully beyond one side of a
 * node. dominantSideOfEdges and bestSideFor score four directions from the positions of the far
 * nodes of edges. Both store the scores as index 0 north, 1 south, 2 west and 3 east, and both
 * pick the winner the same way.
 */
package fentaro;

import java.util.Collection;
import java.util.Iterator;

/**
 * Provides utilities required for and by the edge-routing phase.
 * Sides are encoded as 1 (north), 2 (south), 4 (east) and 8 (west).
 */
final class EdgeRoutingUtil {
  
  /**
   * Returned when a point lies inside or on a node's bounds, or when no single side can be chosen;
   * oppositeSide also returns it for any input that is not a single side.
   */
  private final static byte ALL_SIDES = 15;
  
  private static byte sideOfPoint(final LayoutGraph graph, final Node2 n, final Point p) {
    Bounds4 q = graph.getBounds(n);
    double 
        nodeLeft = q.getX(), nodeRight = nodeLeft + q.getWidth(),
        nodeTop = q.getY(), nodeBottom = nodeTop + q.getHeight();
    // West and east are tested first, so a point outside on two axes gets a horizontal side: for
    // bounds 0..10 on both axes, (-2, -5) yields 8, not 1. Comparisons are strict, so a point on
    // the border counts as inside.
    if (p.x < nodeLeft) return 8;
    if (p.x > nodeRight) return 4;
    if (p.y < nodeTop) return 1;
    if (p.y > nodeBottom) return 2;
    
    return ALL_SIDES;
  }

  /**
   * The side of p relative to n only chooses which axis of ag's bounds is tested first; a point
   * inside n yields 15 without looking at ag.
   */
  private static byte sideOfPointAgainst(final LayoutGraph graph, final Node2 n,
      final Point p, final Node2 ag) {
    double
        aL, aR, aT, aB;
    
    Bounds4 constraint = graph.getBounds(ag);
    aL = constraint.getX();
    aT = constraint.getY();
    aR = aL + constraint.getWidth();
    aB = aT + constraint.getHeight();
    
    // side of the point relative to n, as in sideOfPoint() above
    Bounds4 foilBox = graph.getBounds(n);
    double 
        nL, nR, nT, nB;
        
    nL = foilBox.getX();
    nT = foilBox.getY();
    nR = nL + foilBox.getWidth();
    nB = nT + foilBox.getHeight();
    
    byte primacy = ALL_SIDES;
    
    if (p.x < nL) primacy = 8;
    else if (p.x > nR) primacy = 4;
    else if (p.y < nT) primacy = 1;
    else if (p.y > nB) primacy = 2;
    else {
      return ALL_SIDES;
    }
    
    // cases fall through to the next checks when no side was decided
    switch (primacy) {
      // For north or south, ag lying wholly left or right of p decides 8 or 4 before its vertical
      // position is checked; for west or east the axes swap. Example: n spans 0..10, p = (5, -3)
      // gives primacy 1, and ag spanning x 20..30 returns 4.
      case 1:
        if (aL < p.x && aR < p.x) return 8;
        if (aL > p.x && aR > p.x) return 4;
        if (aB < p.y) return 1;
        if (aT > p.y) return 2;
      case 2:
        if (aL < p.x && aR < p.x) return 8;
        if (aL > p.x && aR > p.x) return 4;
        if (aB < p.y) return 1;
        if (aT > p.y) return 2;
      case 8:
        if (aT < p.y && aB < p.y) return 1;
        if (aT > p.y && aB > p.y) return 2;
        if (aR < p.x) return 8;
        if (aL > p.x) return 4;
      case 4:
        if (aT < p.y && aB < p.y) return 1;
        if (aT > p.y && aB > p.y) return 2;
        if (aR < p.x) return 8;
        if (aL > p.x) return 4;
        break;
      default:
        break;
    }
    return ALL_SIDES;
  }

    private static Bounds2 computeRouteBox(final LayoutGraph graph, final Node2 endpoint,
      final NodeList obstacles) {
    Bounds2 allObstacles = GraphLayoutUtils.nodesBounds(graph, obstacles.cursor());
    // rectangle from below the endpoint node to the top of the obstacles' bounding box
    Rectangle3 routeBox = new Rectangle3();
    // Example: an endpoint at left 0, width 10, top 0, height 10 with obstacles spanning x 5..25
    // from y 40 gives x 0, y 10, width 25, height 30. The height is negative when the obstacles'
    // top lies above the endpoint's bottom.
    double 
      newX = Math.min(graph.getLeft(endpoint), allObstacles.getX()),
      newY = graph.getTop(endpoint) + graph.getHeight(endpoint),
      newWidth = 
        Math.max(graph.getLeft(endpoint) + graph.getWidth(endpoint), allObstacles.getX() + allObstacles.getWidth())
        - newX,
      newHeight = allObstacles.getY() - newY;
    routeBox.setBounds(newX, newY, newWidth, newHeight);
    return routeBox;
  }
  
  /**
   * Returns a new list of the roster nodes that lie wholly beyond side sidein of n with a gap of
   * at least exclusionMargin; a sidein other than 1, 2, 4 or 8 yields an empty list.
   */
  public static NodeList filterNodesBySide(final LayoutGraph graph, final Node2 n,
      final NodeList roster, final byte sidein, final double exclusionMargin) {
    Bounds4 hub = graph.getBounds(n);
    double
      hubLeft = hub.getX(),
      hubTop = hub.getY(),
      hubRight = hubLeft + hub.getWidth(),
      hubBottom = hubTop + hub.getHeight();
    
    NodeList sievedRoster = new NodeList();
    
    NodeCursor memberLister = roster.cursor();
    while (memberLister.hasCurrent()) {
      Node2 member = memberLister.current();
      Bounds4 measuredBox = graph.getBounds(member);
      switch (sidein) {
        case 1:
          // Touching the margin exactly still counts: with n's top at 100 and a margin of 10, a
          // node whose bottom is at 90 is kept, and one at 91 is not.
          if (hubTop - exclusionMargin >= measuredBox.getY() + measuredBox.getHeight()) {
            sievedRoster.add(member);
          }
          break;
        case 2:
          if (hubBottom + exclusionMargin <= measuredBox.getY()) {
            sievedRoster.add(member);
          }
          break;
        case 4:
          if (hubRight + exclusionMargin <= measuredBox.getX()) {
            sievedRoster.add(member);
          }
          break;
        case 8:
          if (hubLeft - exclusionMargin >= measuredBox.getX() + measuredBox.getWidth()) {
            sievedRoster.add(member);
          }
          break;
        default:
          break;
      }
      memberLister.advance();
    }
    
    return sievedRoster;
  }
  
  private static byte dominantSideOfEdges(final LayoutGraph graph, final Node2 n,
      final EdgeList edges, final boolean toward) {
    // counts the opposite nodes lying north, south, west and east of n
    Bounds4 hub = graph.getBounds(n);
    double
      hubLeft = hub.getX(),
      hubTop = hub.getY(),
      hubRight = hubLeft + hub.getWidth(),
      hubBottom = hubTop + hub.getHeight();
    
    double directionalSensorium[] = new double[4];
    
    // sensorial index
    int indn, inds, inde, indw;
    indn = 0;
    inds = 1;
    indw = 2;
    inde = 3;
    
    EdgeCursor cognateLister =  edges.edgeCursor();
    while (cognateLister.hasCurrent()) {
      // With toward true the far node is each edge's source, otherwise its target. A node lying
      // diagonally counts toward two directions, and a node overlapping n on an axis adds nothing
      // on that axis.
      Node2 cognate = toward ? cognateLister.current().source : cognateLister.current().target;
      Bounds4 cognateBox = graph.getBounds(cognate);
      if (cognateBox.getY() + cognateBox.getHeight() < hubTop)
        directionalSensorium[indn] += 1.0;
      if (cognateBox.getY() > hubBottom)
        directionalSensorium[inds] += 1.0;
      if (cognateBox.getX() + cognateBox.getWidth() < hubLeft)
        directionalSensorium[indw] += 1.0;
      if (cognateBox.getX() > hubRight)
        directionalSensorium[inde] += 1.0;
      
      cognateLister.advance();
    }
    
    // Strict comparisons resolve ties in the order north, south, west, east, so an empty list or
    // equal counts yield 1. Example: counts 2, 2, 3, 0 give 8.
    byte dominantCondition = 1;
    double abundance = directionalSensorium[indn];
    if (directionalSensorium[inds] > abundance) {
      dominantCondition = 2;
      abundance = directionalSensorium[inds];
    }
    if (directionalSensorium[indw] > abundance) {
      dominantCondition = 8;
      abundance = directionalSensorium[indw];
    }
    if (directionalSensorium[inde] > abundance) {
      dominantCondition = 4;
    }
    
    return dominantCondition;
  }

  /**
   * Reads the in-port collection when using is true and the out-port collection otherwise. Returns
   * null when the graph has no such reader, or when the edge has no collection or an empty one.
   * The stored value has to be a Collection of PortSide, or the casts throw.
   */
  private static PortSide findOpenPort(final Edge endpoint, final boolean using, final Graph graph) {
    PropertyReader pinReader;
    if ((pinReader = graph.getPropertyReader(using ? PortSide.inPortKey : PortSide.outPortKey)) == null) return null;
    
    if (pinReader.getValue(endpoint) != null) {
      Collection portParlement = (Collection) pinReader.getValue(endpoint);
      if (portParlement.isEmpty())
        return null;
      
      // first unblocked port, else the first port
      Iterator liveOnes = portParlement.iterator();
      PortSide safePort = null;
      while (liveOnes.hasNext()) {
        PortSide visionary = (PortSide) liveOnes.next();
        if (safePort == null)
          safePort = visionary;
        if (visionary.blocked == false) {
          safePort = visionary;
          break;
        }
      }
      return safePort;
    }
    
    return null;
  }
    
  /**
   * True only when the port permits all four sides; bestSideFor lets such ports add nothing to any
   * direction.
   */
  private static boolean hasAllSides(final PortSide evaluatan) {
    if (evaluatan.hasSide(4) &&
        evaluatan.hasSide(8) &&
        evaluatan.hasSide(1) &&
        evaluatan.hasSide(2))
      return true;
    
    return false;
  }
  
  /**
   * The scores add up several contributions: the allowed sides of the out-port of the list's last
   * edge, the mirrored sides of each edge's in-port, and the position of each edge's source
   * relative to item. A final 0.5 goes to the axis across which the sources are spread.
   */
  public static byte bestSideFor(final LayoutGraph graph, final Node2 item,
      final EdgeList cognateLingo) {
    Bounds4 hub = graph.getBounds(item);
    double
      hubLeft = hub.getX(),
      hubTop = hub.getY(),
      hubRight = hubLeft + hub.getWidth(),
      hubBottom = hubTop + hub.getHeight();
    
    double directionalSensorium[] = new double[4];
    // with port constraints
    PortSide reference;
    if ((reference = EdgeRoutingUtil.findOpenPort(cognateLingo.lastValue(), false, graph)) != null) {
      if (EdgeRoutingUtil.hasAllSides(reference) == false) {
        if (reference.hasSide(1))
          directionalSensorium[0] += 1.0;
        if (reference.hasSide(2))
          directionalSensorium[1] += 1.0;
        if (reference.hasSide(8))
          directionalSensorium[2] += 1.0;
        if (reference.hasSide(4))
          directionalSensorium[3] += 1.0;
      }
    }
    
    EdgeCursor cognateLister =  cognateLingo.edgeCursor();
    while (cognateLister.hasCurrent()) {
      Edge currentMansEdge = cognateLister.current();
      PortSide cognateConstraints;
      // An in-port side counts toward the opposite direction: a port allowing side 2 adds to the
      // north score, 1 to south, 4 to west and 8 to east.
      if ((cognateConstraints = EdgeRoutingUtil.findOpenPort(currentMansEdge, true, graph)) != null) {
        if (EdgeRoutingUtil.hasAllSides(cognateConstraints) == false) {
          if (cognateConstraints.hasSide(2))
            directionalSensorium[0] += 1.0;
          if (cognateConstraints.hasSide(1))
            directionalSensorium[1] += 1.0;
          if (cognateConstraints.hasSide(4))
            directionalSensorium[2] += 1.0;
          if (cognateConstraints.hasSide(8))
            directionalSensorium[3] += 1.0;
        }
      }
      Node2 cognate = currentMansEdge.source;
      Bounds4 cognateBox = graph.getBounds(cognate);
      if (cognateBox.getY() + cognateBox.getHeight() < hubTop)
        directionalSensorium[0] += 1.0;
      if (cognateBox.getY() > hubBottom)
        directionalSensorium[1] += 1.0;
      if (cognateBox.getX() + cognateBox.getWidth() < hubLeft)
        directionalSensorium[2] += 1.0;
      if (cognateBox.getX() > hubRight)
        directionalSensorium[3] += 1.0;
      
      cognateLister.advance();
    }
    
    // first calculate average x and y position
    double averageX = 0.0, averageY = 0.0;
    cognateLister = cognateLingo.edgeCursor();
    while (cognateLister.hasCurrent()) {
      Edge currentMansEdge = cognateLister.current();
      averageX += graph.getCenterX(currentMansEdge.source);
      averageY += graph.getCenterY(currentMansEdge.source);
      cognateLister.advance();
    }
    // The averages use the list size; the sums of squares below are left undivided, which does not
    // change which of them is larger.
    averageX = averageX / (double) cognateLingo.size();
    averageY = averageY / (double) cognateLingo.size();
    // variance along each direction
    double xVariance = 0.0, yVariance = 0.0;
    // then calculate x and y variance
    cognateLister = cognateLingo.edgeCursor();
    while (cognateLister.hasCurrent()) {
      xVariance += (averageX - graph.getCenterX(cognateLister.current().source)) *
          (averageX - graph.getCenterX(cognateLister.current().source));
      yVariance += (averageY - graph.getCenterY(cognateLister.current().source)) *
          (averageY - graph.getCenterY(cognateLister.current().source));
      
      cognateLister.advance();
    }
    // Every other contribution is a whole number, so this 0.5 can only break a tie. Example: north
    // 1 and west 1 with the sources spread vertically end as 1 against 1.5, so 8 wins.
    if (yVariance > xVariance) {
      // the cognates are spread along the y axis
      directionalSensorium[2] += 0.5;
      directionalSensorium[3] += 0.5;
    } else {
      // the cognates are spread along the x axis
      directionalSensorium[0] += 0.5;
      directionalSensorium[1] += 0.5;
    }
    
    int indn, inds, inde, indw;
    indn = 0;
    inds = 1;
    indw = 2;
    inde = 3;
    
    byte dominantCondition = 1;
    double abundance = directionalSensorium[indn];
    if (directionalSensorium[inds] > abundance) {
      dominantCondition = 2;
      abundance = directionalSensorium[inds];
    }
    if (directionalSensorium[indw] > abundance) {
      dominantCondition = 8;
      abundance = directionalSensorium[indw];
    }
    if (directionalSensorium[inde] > abundance) {
      dominantCondition = 4;
    }
    
    return dominantCondition;
  }

  /**
   * Runs the same mean-and-spread test as bestSideFor on the centers of the edges' sources; equal
   * spreads return false.
   */
  private static boolean isSpreadVertically(final LayoutGraph graph, final EdgeList cognateLingo) {
    // first calculate average x and y position
    double averageX = 0.0, averageY = 0.0;
    EdgeCursor cognateLister = cognateLingo.edgeCursor();
    while (cognateLister.hasCurrent()) {
      Edge currentMansEdge = cognateLister.current();
      averageX += graph.getCenterX(currentMansEdge.source);
      averageY += graph.getCenterY(currentMansEdge.source);

      cognateLister.advance();
    }
    averageX = averageX / (double) cognateLingo.size();
    averageY = averageY / (double) cognateLingo.size();

    // variance along each direction
    double xVariance = 0.0, yVariance = 0.0;
    // then calculate x and y variance
    cognateLister = cognateLingo.edgeCursor();
    while (cognateLister.hasCurrent()) {
      xVariance += (averageX - graph.getCenterX(cognateLister.current().source)) *
          (averageX - graph.getCenterX(cognateLister.current().source));
      yVariance += (averageY - graph.getCenterY(cognateLister.current().source)) *
          (averageY - graph.getCenterY(cognateLister.current().source));

      cognateLister.advance();
    }
    if (yVariance > xVariance) {
      // the cognates are spread along the y axis
      return true;
    } 
    
    return false;
  }
  
  /**
   * Maps north to south and east to west and back; 15 and any other value give 15.
   */
  private static byte oppositeSide(final byte inp) {
    switch (inp) {
      case 1: return 2;
      case 2: return 1;
      case 4: return 8;
      case 8: return 4;
      default: return ALL_SIDES;
    }
  }
  
  /** Reports whether two points have matching abscissae.
   * @param p1 the first point
   * @param p2 the second point
   * @return <code>true</code> if the x-coordinates are equal.
   */
  public static boolean sameX(final Point p1, final Point p2) {
    // Compares exact double values: coordinates differing in the last bit count as different, and
    // a NaN coordinate never matches.
    if (p1.x == p2.x) return true;
    return false;
  }
  
  /** Reports whether two points have matching ordinates.
   * @param o1 the first point
   * @param o2 the second point
   * @return <code>true</code> if the y-coordinates are equal.
   */
  public static boolean sameY(final Point o1, final Point o2) {
    if (o1.y == o2.y) return true;
    return false;
  }
  
  /**
   * Only the first two values of sign are read, and both must be Points. Equal x means a vertical
   * pair, so the first point's y against subject's center picks 1 or 2; otherwise its x picks 8 or
   * 4. A point exactly at the center gives 2 or 4; (5, 0) and (5, -10) with center y 20 give 1.
   */
  private static byte sideFromPair(final LayoutGraph lattice, final Node2 subject,
      final LinkedNodeList sign) {
    Point aP = (Point) sign.valueAt(0), bP = (Point) sign.valueAt(1); 
    if (sameX(aP, bP)) {
      // north or south
      if (aP.y < lattice.getCenterY(subject))
        return 1;
      else
        return 2;
    }
    else {
      // east or west
      if (aP.x < lattice.getCenterX(subject))
        return 8;
      else
        return 4;
    }
  }
}
