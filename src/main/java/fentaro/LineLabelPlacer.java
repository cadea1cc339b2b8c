/*
 * Places an edge's label along the route between two boxes. buildCandidates walks each route
 * segment and emits candidate label shapes at the segment's start, at its end and at evenly spaced
 * points between them. Each candidate carries a PlacementState holding the segment index, the
 * fraction along the segment and the side. computeLabelPosition rebuilds the same route and turns
 * such a state back into a label center by interpolating between that segment's start and end
 * placements. placeLabel links the two: it builds candidates for an existing label, lets
 * PlacementSelector pick one near the label's anchor, and returns that candidate's state.
 * Endpoints touching a box are placed beside the box by placeLabelForSegment; other points are
 * shifted perpendicular to the segment by offsetFromPoint.
 */
package fentaro;

public final class LineLabelPlacer implements LabelPlacementStrategy
{
  /**
   * Mode values: ANCHOR_START centers labels on the route with no side offset, and every other
   * value pushes them offset units to one side. ANCHOR_MIDDLE also emits mirrored candidates on
   * the opposite side. ANCHOR_END is not tested by name, so it behaves like any non-START,
   * non-MIDDLE value.
   */
  public static final byte ANCHOR_START  = 0;
  public static final byte ANCHOR_MIDDLE = 1;
  public static final byte ANCHOR_END    = 2;

  /**
   * Default side offset, and the slack added around boxes by isPointNearBox and findAnchorOnSide.
   */
  private static final double LABEL_MARGIN = 5;
  /**
   * Below this, a two-point route counts as degenerate. It is also the nudge used for zero-length
   * segments in buildCandidates, and the minimum delta on both axes for placeLabelForSegment to
   * treat a segment as diagonal.
   */
  private static final double EPSILON_DISTANCE = 0.0001;
  /**
   * Nudge that gives a zero-length segment a direction in computeLabelPosition.
   */
  private static final double TINY_OFFSET = 1e-6;
  private static final Vector2D EAST_UNIT = new Vector2D(1, 0);

  /**
   * Box sides chosen by placeLabelForSegment from the segment's direction angle.
   */
  private static final byte SIDE_UP = 0;
  private static final byte SIDE_DOWN = 1;
  private static final byte SIDE_LEFT = 2;
  private static final byte SIDE_RIGHT = 3;

  /**
   * Perpendicular gap between label and line. The sign of the distance derived from it picks the
   * side.
   */
  private double offset = LABEL_MARGIN;
  private byte mode;
  /**
   * When true, offsetFromPoint and findAnchorOnSide pick the side from the sign of the distance
   * alone, rather than from the segment's orientation.
   */
  private boolean flipped = true;
  /**
   * When true, labels are rotated to the segment's angle; otherwise they keep 2π minus
   * angleOffset.
   */
  private boolean alignToLine = true;
  private double angleOffset = 0.0;

  /**
   * Only the mode is set here; the other settings keep their initial values.
   */
  public LineLabelPlacer(byte mode)
  {
    this.mode = mode;
  }

  private byte getMode()
  {
    return mode;
  }

  private boolean isFlipped()
  {
    return flipped;
  }

  private void setFlipped(boolean flipped)
  {
    this.flipped = flipped;
  }

  private double getOffset()
  {
    return offset;
  }

  private void setOffset(double offset)
  {
    this.offset = offset;
  }

  private boolean isAlignToLine()
  {
    return alignToLine;
  }

  private void setAlignToLine(boolean alignToLine)
  {
    this.alignToLine = alignToLine;
  }

  private double getAngleOffset()
  {
    return angleOffset;
  }

  private void setAngleOffset(double angleOffset)
  {
    this.angleOffset = angleOffset;
  }

/**
 * Segment 0, fraction 0, not flipped. This is the fallback when a null state is passed, when no
 * candidate exists, or when the selector picks none.
 */
@Override
  public final Object createDefaultState()
  {
    return new PlacementState(0, 0, false);
  }

  @Override
  public final LabelShape computeLabelPosition(Size size, BendList bends, Bounds4 fromBox, Bounds4 toBox, Object state)
  {
    PlacementState placement = state != null ? (PlacementState)state : (PlacementState)createDefaultState();
    int index = placement.index;
    double fraction = placement.fraction;
    boolean flippedState = placement.flipped;

    LabelShape label = new LabelShape(new Point(0, 0), size);
    // Base angle used when alignToLine is false or the route is degenerate.
    label.setAngle(2 * Math.PI - angleOffset);

    PointPath path = GraphLayoutUtils.buildRouteWithMargin(bends, fromBox, toBox, 0);
    // Degenerate route: fewer than two points, or two points closer than EPSILON_DISTANCE. With no
    // usable route, the label is shifted by half its size so that its top-left corner lies on
    // fromBox's top-left; with a single short segment it sits on that point.
    if(path.points.size() < 2 || (path.points.size() == 2 && Point.distance(path.firstPoint(), path.lastPoint()) < EPSILON_DISTANCE))
    {
      if(path.points.size() < 2)
      {
        Bounds3 bounds = label.getBounds();
        label.setCenter(fromBox.getX() + bounds.width * 0.5, fromBox.getY() + bounds.height * 0.5);
      }
      else
      {
        Point p = path.firstPoint();
        label.setCenter(p.x, p.y);
      }
      return label;
    }

    int segmentIndex;
    // Negative indexes count from the end, as buildCandidates stores them for the second half of
    // the route. With 5 points (segments 0..3), index −1 gives max(0, 5−1−1) = 3 and −2 gives 2.
    // Positive indexes are clamped, so index 7 gives 3.
    if(index < 0)
    {
      segmentIndex = Math.max(0, path.points.size() - 1 + index);
    }
    else
    {
      segmentIndex = Math.min(path.points.size() - 2, index);
    }

    Line3 segment = path.segmentAt(segmentIndex);
    // Same fallback as a route with no points.
    if(segment == null)
    {
      Bounds3 bounds = label.getBounds();
      label.setCenter(fromBox.getX() + bounds.width * 0.5, fromBox.getY() + bounds.height * 0.5);
      return label;
    }
    Point a = segment.start;
    Point b = segment.end;

    // A zero-length segment has no direction. Both box centers are shifted by the bends.getX() and
    // bends.getY() offsets, and b is moved TINY_OFFSET along the unit vector from the to-center
    // toward the from-center. When the centers coincide, b is moved east, so that angle and
    // perpendicular are defined.
    if(segment.getReversedLine().length() == 0)
    {
      double dx = (fromBox.getX() + fromBox.getWidth() * 0.5 + bends.getX().dx) - (toBox.getX() + toBox.getWidth() * 0.5 + bends.getY().dx);
      double dy = (fromBox.getY() + fromBox.getHeight() * 0.5 + bends.getX().dy) - (toBox.getY() + toBox.getHeight() * 0.5 + bends.getY().dy);
      if(dx == 0 && dy == 0)
      {
        b = new Point(a.x + TINY_OFFSET, a.y);
      }
      else
      {
        double length = Math.sqrt(dx * dx + dy * dy);
        b = new Point(a.x + TINY_OFFSET * dx / length, a.y + TINY_OFFSET * dy / length);
      }
      segment = new Line3(a, b);
    }

    if(alignToLine)
    {
      // Angle of the segment against east, minus angleOffset, wrapped by normalizeAngle.
      label.setAngle(normalizeAngle(Vector2D.angleBetween(segment.getReversedLine(), EAST_UNIT) - angleOffset));
    }

    double distance = 0.0;
    // The distance's sign encodes the side: flipped states use −offset, matching the mirrored
    // candidates that buildCandidates emits in ANCHOR_MIDDLE mode. ANCHOR_START keeps 0.
    if(mode != ANCHOR_START)
    {
      distance = flippedState ? -offset : offset;
    }

    // Placement at the segment start. The first segment gets box-aware placement when its start
    // lies within the margin of fromBox.
    LabelShape samePlacement = new LabelShape(label);
    if(segmentIndex == 0 && isPointNearBox(fromBox, a))
    {
      placeNearBoxReversed(samePlacement, segment, fromBox, distance);
    }
    else
    {
      offsetFromPoint(samePlacement, segment, a, distance);
    }

    // Placement at the segment end. The last segment gets box-aware placement when its end lies
    // within the margin of toBox.
    LabelShape oppositePlacement = new LabelShape(label);
    if(segmentIndex >= path.points.size() - 2 && isPointNearBox(toBox, b))
    {
      placeNearBox(oppositePlacement, segment, toBox, distance);
    }
    else
    {
      offsetFromPoint(oppositePlacement, segment, b, distance);
    }

    // Linear blend of the two centers. For example, start (0,10), end (100,10) and fraction 0.25
    // give (25,10); fraction 0 and 1 reproduce the end placements exactly.
    Point center = new Point(samePlacement.x * (1d - fraction) + oppositePlacement.x * fraction, samePlacement.y * (1d - fraction) + oppositePlacement.y * fraction);
    label.setCenter(center);
    return label;
  }

  @Override
  public final LinkedNodeList buildCandidates(Arc arc, BendList bendList, Bounds4 fromBox, Bounds4 toBox)
  {
    LinkedNodeList out = new LinkedNodeList();
    Point[] path = GraphLayoutUtils.buildRouteWithMargin(bendList, fromBox, toBox, 0).toArray();
    // Degenerate route: returns one candidate with the default state. With no route, the label
    // sits so that its bottom-left corner is at fromBox's top-left.
    if(path.length < 2 || (path.length == 2 && Point.distance(path[0], path[1]) < EPSILON_DISTANCE))
    {
      LabelShape label = new LabelShape(arc.getLabelShape());
      if(path.length < 2)
      {
        label.setCenter(fromBox.getX() + label.width * 0.5, fromBox.getY() - label.height * 0.5);
      }
      else
      {
        label.setCenter(path[0].x, path[0].y);
      }
      out.add(new LabelCandidate(label, createDefaultState(), arc, false));
      return out;
    }

    for(int i = 0; i < path.length - 1; i++)
    {
      Point a = path[i];
      Point b = path[i + 1];
      // Zero-length segment: a direction is derived from the two shifted box centers, as in
      // computeLabelPosition, but the nudge here is EPSILON_DISTANCE.
      if(a.equals(b))
      {
        double dx = (fromBox.getX() + fromBox.getWidth() * 0.5 + bendList.getX().dx) - (toBox.getX() + toBox.getWidth() * 0.5 + bendList.getY().dx);
        double dy = (fromBox.getY() + fromBox.getHeight() * 0.5 + bendList.getX().dy) - (toBox.getY() + toBox.getHeight() * 0.5 + bendList.getY().dy);
        if(dx == 0 && dy == 0)
        {
          b = new Point(a.x + EPSILON_DISTANCE, a.y);
        }
        else
        {
          double length = Math.sqrt(dx * dx + dy * dy);
          b = new Point(a.x + EPSILON_DISTANCE * dx / length, a.y + EPSILON_DISTANCE * dy / length);
        }
      }

      Line3 segment = new Line3(a, b);
      double angle = 2 * Math.PI - angleOffset;
      if(alignToLine)
      {
        angle = normalizeAngle(Vector2D.angleBetween(segment.getReversedLine(), EAST_UNIT) - angleOffset);
      }

      // Segments past the middle get a negative index counted from the end. With 5 points, (5−2)/2
      // = 1, so segments 0 and 1 keep 0 and 1, while segments 2 and 3 become −2 and −1.
      // computeLabelPosition maps these back to 2 and 3.
      int index = i > (path.length - 2) / 2 ? i + 1 - path.length : i;
      // The primary candidates are always on the positive side with flipped false, which
      // computeLabelPosition turns into +offset.
      double sideOffset = mode == ANCHOR_START ? 0.0 : offset;

      LabelShape label = new LabelShape(arc.getLabelShape());
      label.setAngle(angle);
      // Start candidate, fraction 0.0.
      if(i == 0 && isPointNearBox(fromBox, a))
      {
        placeNearBoxReversed(label, segment, fromBox, sideOffset);
      }
      else
      {
        offsetFromPoint(label, segment, a, sideOffset);
      }
      PlacementState state = new PlacementState(index, 0.0, false);
      out.add(new LabelCandidate(label, state, arc));

      // End candidate, fraction 1.0.
      LabelShape endLabel = new LabelShape(arc.getLabelShape());
      endLabel.setAngle(angle);
      if(i == path.length - 2 && isPointNearBox(toBox, b))
      {
        placeNearBox(endLabel, segment, toBox, sideOffset);
      }
      else
      {
        offsetFromPoint(endLabel, segment, b, sideOffset);
      }
      state = new PlacementState(index, 1.0, false);
      out.add(new LabelCandidate(endLabel, state, arc));

      // Fills the span between the start and end candidates with intermediate candidates.
      addSpacedCandidates(out, arc, label, endLabel, segment, index, false);

      // Mirrored set on the −offset side, marked flipped, so that computeLabelPosition rebuilds
      // them with −offset.
      if(mode == ANCHOR_MIDDLE)
      {
        LabelShape secondaryLabel = new LabelShape(arc.getLabelShape());
        secondaryLabel.setAngle(angle);
        if(i == 0 && isPointNearBox(fromBox, a))
        {
          placeNearBoxReversed(secondaryLabel, segment, fromBox, -offset);
        }
        else
        {
          offsetFromPoint(secondaryLabel, segment, a, -offset);
        }
        state = new PlacementState(index, 0.0, true);
        out.add(new LabelCandidate(secondaryLabel, state, arc));

        LabelShape secondaryEndLabel = new LabelShape(arc.getLabelShape());
        secondaryEndLabel.setAngle(angle);
        if(i == path.length - 2 && isPointNearBox(toBox, b))
        {
          placeNearBox(secondaryEndLabel, segment, toBox, -offset);
        }
        else
        {
          offsetFromPoint(secondaryEndLabel, segment, b, -offset);
        }
        state = new PlacementState(index, 1.0, true);
        out.add(new LabelCandidate(secondaryEndLabel, state, arc));

        addSpacedCandidates(out, arc, secondaryLabel, secondaryEndLabel, segment, index, true);
      }
    }
    return out;
  }

  /**
   * Steps copies of refLabel from its center toward refEndLabel along the segment. facingSide is
   * the corner nearest the segment's line, and the two edges leaving that corner (toward the
   * previous and the next corner, wrapping 0↔3) are compared. For each edge, the distance between
   * the facing corners of the two labels is projected onto the edge's direction. It then counts
   * how many extra lengths of the other edge fit, floor((d − L)/L), and the edge with more room
   * wins, with base winning ties.
   */
  private static void addSpacedCandidates(LinkedNodeList out, Arc arc, LabelShape refLabel, LabelShape refEndLabel, Line3 segment, int index, boolean flippedFlag)
  {
    Point[] corners = LabelShape.corners(refLabel);
    Point nextCorner;
    int facingSide = closestPointIndex(corners, segment);
    if (facingSide > 0)
    {
      nextCorner = corners[facingSide - 1];
    }
    else
    {
      nextCorner = corners[3];
    }
    Line3 baseEdge = new Line3(corners[facingSide], nextCorner);

    Point nextReverseCorner;
    if (facingSide < 3)
    {
      nextReverseCorner = corners[facingSide + 1];
    }
    else
    {
      nextReverseCorner = corners[0];
    }
    Line3 reverseEdge = new Line3(corners[facingSide], nextReverseCorner);

    Point[] endCorners = LabelShape.corners(refEndLabel);

    Vector2D baseDir = baseEdge.getReversedLine();
    Line2 baseLine = new Line2(corners[facingSide], baseDir);
    Line2 baseEndLine = new Line2(endCorners[facingSide], baseDir);
    Line2 basePerp = new Line2(corners[facingSide], Vector2D.perpendicular(baseDir));
    double baseDistance = Point.distance(Line2.intersect(baseLine, basePerp), Line2.intersect(baseEndLine, basePerp));
    int baseIntervals = (int)Math.floor((baseDistance - reverseEdge.getReversedLine().length()) / reverseEdge.getReversedLine().length());

    Vector2D reverseDir = reverseEdge.getReversedLine();
    Line2 reverseLine = new Line2(corners[facingSide], reverseDir);
    Line2 reverseEndLine = new Line2(endCorners[facingSide], reverseDir);
    Line2 reversePerp = new Line2(corners[facingSide], Vector2D.perpendicular(reverseDir));
    double reverseDistance = Point.distance(Line2.intersect(reverseLine, reversePerp), Line2.intersect(reverseEndLine, reversePerp));
    int reverseIntervals = (int)Math.floor((reverseDistance - baseEdge.getReversedLine().length()) / baseEdge.getReversedLine().length());

    boolean useBase = baseIntervals >= reverseIntervals;
    double totalLength = useBase ? baseDistance : reverseDistance;
    Line3 primaryEdge = useBase ? baseEdge : reverseEdge;
    Line3 secondaryEdge = useBase ? reverseEdge : baseEdge;
    int intervals = useBase ? baseIntervals : reverseIntervals;
    // keep the number of intermediate candidates odd
    if(intervals > 0 && intervals % 2 == 0)
    {
      intervals++;
    }

    // Gap left between consecutive label extents. For example, totalLength 130 and a secondary
    // edge of 20 give floor(110/20) = 5 intervals, which is already odd, so the spacing is (130 −
    // 6·20)/6 ≈ 1.67.
    double spacing = (totalLength - (intervals + 1) * secondaryEdge.getReversedLine().length()) / (intervals + 1);

    Vector2D direction = segment.getReversedLine();
    direction.normalize();

    Vector2D secondaryDir = secondaryEdge.getReversedLine();
    secondaryDir.normalize();
    secondaryDir.scale(spacing + secondaryEdge.getReversedLine().length());
    // Step of spacing plus one label extent, taken along the secondary edge from refLabel's
    // center.
    Point intersect = Vector2D.translate(refLabel.getCenter(), secondaryDir);

    // The step is projected onto the label's axis parallel to the segment. The stepped point's
    // line along the primary edge meets that axis, and the center-to-meeting distance becomes the
    // step length. When the lines are parallel, the stepped point itself is used.
    Line2 labelAxis = new Line2(refLabel.getCenter(), segment.getReversedLine());
    Line2 edgeLine = new Line2(intersect, primaryEdge.getReversedLine());
    Point labelX = Line2.intersect(edgeLine, labelAxis);
    if(labelX == null)
    {
      labelX = intersect;
    }

    direction.scale(Point.distance(refLabel.getCenter(), labelX));

    Point position = refLabel.getCenter();
    // Each candidate's fraction is its distance from refLabel's center divided by the
    // center-to-center distance, so computeLabelPosition's blend returns it to the same spot.
    double totalDistance = Point.distance(refLabel.getCenter(), refEndLabel.getCenter());
    if(intervals > 0)
    {
      for(int i = 0; i < intervals; i++)
      {
        LabelShape candidate = new LabelShape(refLabel);
        position = Vector2D.translate(position, direction);
        double endFraction = Point.distance(refLabel.getCenter(), position);
        candidate.setCenter(position);
        PlacementState state = new PlacementState(index, endFraction / totalDistance, flippedFlag);
        out.add(new LabelCandidate(candidate, state, arc));
      }
    }
    else
    {
      // No room for a step: one candidate, with its anchor at the midpoint of both anchors and
      // fraction 0.5.
      LabelShape candidate = new LabelShape(refLabel);
      candidate.setAnchor(Point.midpoint(refEndLabel.getAnchor(), refLabel.getAnchor()));
      PlacementState state = new PlacementState(index, 0.5, flippedFlag);
      out.add(new LabelCandidate(candidate, state, arc));
    }
  }

  /**
   * True when the point lies strictly inside the box grown by LABEL_MARGIN on every side. For a
   * box at (0,0) sized 10×10, (14,5) is near and (15,5) is not.
   */
  private static boolean isPointNearBox(Bounds4 box, Point point)
  {
    return box.getX() - LABEL_MARGIN < point.x && box.getX() + box.getWidth() + LABEL_MARGIN > point.x && box.getY() - LABEL_MARGIN < point.y && box.getY() + box.getHeight() + LABEL_MARGIN > point.y;
  }

  /**
   * Maps an existing label shape to the state of the best-matching candidate. Labels with a NaN
   * coordinate are rejected up front.
   */
  @Override
  public final Object placeLabel(LabelShape label, BendList bends, Bounds4 srcBox, Bounds4 dstBox)
  {
    if(GraphLayoutUtils.hasNaNCoordinate(label))
    {
      throw new IllegalArgumentException("Invalid label bounds: " + label);
    }

    // The label is wrapped so that buildCandidates copies its shape for every candidate.
    LabelContext labelContext = new LabelContext();
    labelContext.setLabel(label);
    LinkedNodeList labelCandidates = buildCandidates(labelContext, bends, srcBox, dstBox);
    if(labelCandidates.isEmpty())
    {
      return createDefaultState();
    }

    // The selector's choice is made relative to the current label anchor, and the chosen cell's
    // value is the candidate's PlacementState.
    Cell position = PlacementSelector.select(labelCandidates, label.getAnchor());
    if(position != null)
    {
      return position.value;
    }
    return createDefaultState();
  }

  /**
   * Adds 2π once if negative, then subtracts 2π while the angle is above 2π. Inputs from −2π
   * upward therefore end in [0, 2π]; for example, −π/2 becomes 3π/2.
   */
  private static double normalizeAngle(double angle)
  {
    if(angle < 0)
    {
      angle += 2 * Math.PI;
    }
    while(angle > 2 * Math.PI)
    {
      angle -= 2 * Math.PI;
    }
    return angle;
  }

  private static byte getAngleSector(Line3 segment)
  {
    double angle = Vector2D.angleBetween(segment.getReversedLine(), EAST_UNIT);
    if(angle >= Math.PI / 4 && angle < 3 * Math.PI / 4)
    {
      return SIDE_UP;
    }
    if(angle >= 3 * Math.PI / 4 && angle < 5 * Math.PI / 4)
    {
      return SIDE_LEFT;
    }
    if(angle >= 5 * Math.PI / 4 && angle < 7 * Math.PI / 4)
    {
      return SIDE_DOWN;
    }
    return SIDE_RIGHT;
  }

  private static byte getFacingSide(Line3 segment)
  {
    double angle = Vector2D.angleBetween(segment.getReversedLine(), EAST_UNIT);
    if (angle >= Math.PI / 4 && angle < 3 * Math.PI / 4)
    {
      if (angle <= Math.PI / 2)
      {
        return SIDE_RIGHT;
      }
      return SIDE_LEFT;
    }

    if (angle >= 3 * Math.PI / 4 && angle < 5 * Math.PI / 4)
    {
      if (angle <= Math.PI)
      {
        return SIDE_UP;
      }
      return SIDE_DOWN;
    }

    if (angle >= 5 * Math.PI / 4 && angle < 7 * Math.PI / 4)
    {
      if (angle <= 3 * Math.PI / 2)
      {
        return SIDE_LEFT;
      }
      return SIDE_RIGHT;
    }

    if (angle <= Math.PI)
    {
      return SIDE_UP;
    }

    return SIDE_DOWN;
  }

  /**
   * Moves the label so that its nearest corner lies |distance| from the segment's line, on the
   * side picked by the sign of the distance. ANCHOR_START skips this and centers the label on the
   * point.
   */
  private void offsetFromPoint(LabelShape label, Line3 segment, Point position, double distance)
  {
    if(mode == ANCHOR_START)
    {
      label.setCenter(position.x, position.y);
      return;
    }

    Vector2D perp = Vector2D.perpendicular(segment.getReversedLine());
    // Flipped: negative distances or −0 use the reversed perpendicular. Unflipped: positive
    // distances end on the perpendicular whose angle from east is at least π, negative ones on the
    // one below π, with 2π counted as 0.
    if(flipped)
    {
      if(isNonNegative(distance))
      {
        perp = new Vector2D(-perp.dx, -perp.dy);
      }
    }
    else
    {
      double angle = Vector2D.angleBetween(EAST_UNIT, perp);
      if(angle == 2 * Math.PI)
      {
        angle = 0;
      }
      if(angle >= Math.PI && isNonNegative(distance) || angle < Math.PI && isNonPositive(distance))
      {
        perp = new Vector2D(-perp.dx, -perp.dy);
      }
    }

    // First push the center out by |distance| + width + height. Since width + height is at least
    // the label's diagonal, no corner can still cross the line at any rotation.
    perp.scale(Math.abs(distance) + label.width + label.height);
    Point p = Vector2D.translate(position, perp);
    label.setCenter(p.x, p.y);

    Point[] corners = LabelShape.corners(label);
    double minDistance = Double.MAX_VALUE;
    for(int i = 0; i < 4; i++)
    {
      minDistance = Math.min(minDistance, distanceToSegment(segment, corners[i]));
    }

    // Then pull back by the nearest corner's distance minus |distance|. For example, with distance
    // 5 and the nearest corner at 50, the label moves back 45, leaving that corner 5 from the
    // line.
    perp = new Vector2D(-perp.dx, -perp.dy);
    perp.normalize();
    perp.scale(minDistance - Math.abs(distance));
    p = Vector2D.translate(p, perp);
    label.setCenter(p.x, p.y);
  }

  /**
   * Reverses the segment so that it starts at its end point, which lies near the box.
   */
  private void placeNearBox(LabelShape label, Line3 segment, Bounds4 box, double distance)
  {
    placeLabelForSegment(label, segment.end, segment.start, box, false, distance);
  }

  /**
   * The segment already starts at the point near the box; flip marks this orientation for
   * findAnchorOnSide.
   */
  private void placeNearBoxReversed(LabelShape label, Line3 segment, Bounds4 box, double distance)
  {
    placeLabelForSegment(label, segment.start, segment.end, box, true, distance);
  }

  /**
   * start is the endpoint beside the box. The side is chosen by the direction angle in quarter
   * sectors centered on the axes: [π/4,3π/4) up, [3π/4,5π/4) left, [5π/4,7π/4) down, otherwise
   * right. A retry follows only when the first result is off.
   */
  private void placeLabelForSegment(LabelShape label, Point start, Point end, Bounds4 box, boolean flip, double distance)
  {
    Bounds3 rect = new Bounds3(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    Line3 segment = new Line3(start, end);
    double angle = Vector2D.angleBetween(segment.getReversedLine(), EAST_UNIT);
    byte side;
    if(angle >= Math.PI / 4 && angle < 3 * Math.PI / 4)
    {
      side = SIDE_UP;
    }
    else if(angle >= 3 * Math.PI / 4 && angle < 5 * Math.PI / 4)
    {
      side = SIDE_LEFT;
    }
    else if(angle >= 5 * Math.PI / 4 && angle < 7 * Math.PI / 4)
    {
      side = SIDE_DOWN;
    }
    else
    {
      side = SIDE_RIGHT;
    }

    Point anchor = findAnchorOnSide(side, segment, label, box, flip, distance);
    label.setCenter(anchor);

    double originalDistance = DistanceUtil.rectLabelDistance(rect, label);
    Bounds3 labelBounds = label.getBounds();

    // Retry only for diagonal segments whose first placement lies outside 2.5 to 6.0 from the box,
    // and whose far end lies past the box's edge (plus margin and half the label) along the side's
    // axis.
    boolean endFarFromNearSide = Math.abs(start.x - end.x) > EPSILON_DISTANCE && Math.abs(start.y - end.y) > EPSILON_DISTANCE && (originalDistance < 2.5 || originalDistance > 6.0) && 
      ((side == SIDE_UP || side == SIDE_DOWN) && (end.x < rect.originX - LABEL_MARGIN - labelBounds.width * 0.5 || end.x > rect.originX + rect.width + LABEL_MARGIN + labelBounds.width * 0.5)
      || (side == SIDE_LEFT || side == SIDE_RIGHT) && (end.y < rect.originY - LABEL_MARGIN - labelBounds.height * 0.5 || end.y > rect.originY + rect.height + LABEL_MARGIN + labelBounds.height * 0.5));

    if(endFarFromNearSide)
    {
      // Each sector is split at its axis; for example, [π/4,π/2] becomes right and (π/2,3π/4)
      // becomes left. Angles below π/4 go up, and those at 7π/4 or above go down.
      angle = Vector2D.angleBetween(segment.getReversedLine(), EAST_UNIT);
      if(angle >= Math.PI / 4 && angle < 3 * Math.PI / 4)
      {
        side = angle <= Math.PI / 2 ? SIDE_RIGHT : SIDE_LEFT;
      }
      else if(angle >= 3 * Math.PI / 4 && angle < 5 * Math.PI / 4)
      {
        side = angle <= Math.PI ? SIDE_UP : SIDE_DOWN;
      }
      else if(angle >= 5 * Math.PI / 4 && angle < 7 * Math.PI / 4)
      {
        side = angle <= 3 * Math.PI / 2 ? SIDE_LEFT : SIDE_RIGHT;
      }
      else
      {
        side = angle <= Math.PI ? SIDE_UP : SIDE_DOWN;
      }

      Point retryAnchor = findAnchorOnSide(side, segment, label, box, flip, distance);
      label.setCenter(retryAnchor);

      double triedDistance = DistanceUtil.rectLabelDistance(rect, label);
      // The retry is kept unless it is closer than 2.5, or worse than an original that was above
      // 2.5. For example, an original of 1.0 and a retry of 8 keep the retry, while 10 then 12
      // revert to the first anchor.
      if(triedDistance < 2.5 || triedDistance > originalDistance && originalDistance > 2.5)
      {
        label.setCenter(anchor);
      }
    }
  }

  /**
   * Works on a copy and returns the resulting center. For up and down, the label is set at the
   * box's top or bottom, beyond the margin and half its height, but never past b's y. It starts
   * one label width outside the segment's x-range on the chosen side. A reference point is then
   * slid horizontally onto the segment's line: the anchor in ANCHOR_START mode, otherwise the
   * corner nearest the line. Left and right do the same along the vertical.
   */
  private Point findAnchorOnSide(byte side, Line3 segment, LabelShape originalLabel, Bounds4 box, boolean flip, double distance)
  {
    boolean staticDistance = mode == ANCHOR_START;
    LabelShape label = new LabelShape(originalLabel);
    Point a = segment.start;
    Point b = segment.end;
    Line2 reverseLine = segment.getReversedSegment();
    double orientation = Vector2D.angleBetween(segment.getReversedLine(), EAST_UNIT);

    Bounds3 rect = label.getBounds();
    if(side == SIDE_UP)
    {
      boolean minusSide;
      if(flipped)
      {
        minusSide = flip && isNonNegative(distance) || !flip && isNonPositive(distance);
      }
      else
      {
        minusSide = isNonPositive(distance) && orientation <= Math.PI / 2 || isNonNegative(distance) && orientation > Math.PI / 2;
      }
      double offset = box.getY() - LABEL_MARGIN - rect.height * 0.5;
      if(offset < b.y)
      {
        offset = b.y;
      }
      label.setCenter(minusSide ? Math.min(a.x, b.x) - rect.width : Math.max(a.x, b.x) + rect.width, offset);

      Point ref;
      if(staticDistance)
      {
        ref = label.getAnchor();
      }
      else
      {
        Point[] points = LabelShape.corners(label);
        ref = points[closestPointIndex(points, segment)];
      }

      Line2 rightVertical = new Line2(ref, new Vector2D(1, 0));
      Point intersect = Line2.intersect(reverseLine, rightVertical);
      double dx = intersect.x - ref.x;
      label.translate(dx, 0);
      if(!staticDistance)
      {
        // Extra horizontal shift whose perpendicular component equals |distance|, signed toward
        // the chosen side.
        double dy = scaleToDistance(segment, new Vector2D(1, 0), Math.abs(distance));
        if(minusSide)
        {
          dy = -dy;
        }
        label.translate(dy, 0);
      }
    }
    else if(side == SIDE_DOWN)
    {
      boolean plusSide;
      if(flipped)
      {
        plusSide = flip && isNonPositive(distance) || !flip && isNonNegative(distance);
      }
      else
      {
        plusSide = isNonPositive(distance) && orientation <= 3 * Math.PI / 2 || isNonNegative(distance) && orientation > 3 * Math.PI / 2;
      }
      double offset = box.getY() + box.getHeight() + LABEL_MARGIN + rect.height * 0.5;
      if(offset > b.y)
      {
        offset = b.y;
      }
      label.setCenter(plusSide ? Math.min(a.x, b.x) - rect.width : Math.max(a.x, b.x) + rect.width, offset);
      Point ref;
      if(staticDistance)
      {
        ref = label.getAnchor();
      }
      else
      {
        Point[] points = LabelShape.corners(label);
        ref = points[closestPointIndex(points, segment)];
      }

      Line2 rightVertical = new Line2(ref, new Vector2D(1, 0));
      Point intersect = Line2.intersect(reverseLine, rightVertical);
      double dx = intersect.x - ref.x;
      label.translate(dx, 0);
      if(!staticDistance)
      {
        double dy = scaleToDistance(segment, new Vector2D(1, 0), Math.abs(distance));
        if(!plusSide)
        {
          dy = -dy;
        }
        label.translate(dy, 0);
      }
    }
    else if(side == SIDE_LEFT)
    {
      boolean plusSide;
      if(flipped)
      {
        plusSide = flip && isNonNegative(distance) || !flip && isNonPositive(distance);
      }
      else
      {
        plusSide = isNonNegative(distance);
      }
      double offset = box.getX() - LABEL_MARGIN - rect.width * 0.5;
      if(offset < b.x)
      {
        offset = b.x;
      }
      label.setCenter(offset, plusSide ? Math.max(a.y, b.y) + rect.height : Math.min(a.y, b.y) - rect.height);

      Point ref;
      if(staticDistance)
      {
        ref = label.getAnchor();
      }
      else
      {
        Point[] points = LabelShape.corners(label);
        ref = points[closestPointIndex(points, segment)];
      }
      Line2 topHorizontal = new Line2(ref, new Vector2D(0, 1));
      Point intersect = Line2.intersect(reverseLine, topHorizontal);
      double dy = intersect.y - ref.y;
      label.translate(0, dy);
      if(!staticDistance)
      {
        // Vertical counterpart: the shift along y that yields a perpendicular gap of |distance|.
        dy = scaleToDistance(segment, new Vector2D(0, 1), Math.abs(distance));
        if(plusSide)
        {
          dy = -dy;
        }
        label.translate(0, dy);
      }
    }
    else if(side == SIDE_RIGHT)
    {
      boolean plusSide;
      if(flipped)
      {
        plusSide = flip && isNonPositive(distance) || !flip && isNonNegative(distance);
      }
      else
      {
        plusSide = isNonNegative(distance);
      }
      double offset = box.getX() + box.getWidth() + LABEL_MARGIN + rect.width * 0.5;
      if(offset > b.x)
      {
        offset = b.x;
      }
      label.setCenter(offset, plusSide ? Math.max(a.y, b.y) + rect.height : Math.min(a.y, b.y) - rect.height);

      Point ref;
      if(staticDistance)
      {
        ref = label.getAnchor();
      }
      else
      {
        Point[] points = LabelShape.corners(label);
        ref = points[closestPointIndex(points, segment)];
      }
      Line2 topHorizontal = new Line2(ref, new Vector2D(0, 1));
      Point intersect = Line2.intersect(reverseLine, topHorizontal);
      double dy = intersect.y - ref.y;
      label.translate(0, dy);
      if(!staticDistance)
      {
        dy = scaleToDistance(segment, new Vector2D(0, 1), Math.abs(distance));
        if(!plusSide)
        {
          dy = -dy;
        }
        label.translate(0, dy);
      }
    }

    // If the label ended nearer the far end than the box-side end, it is instead offset from the
    // segment's midpoint. When flip is false, the segment is passed back in its original
    // orientation.
    if(Point.distance(label.getAnchor(), a) > Point.distance(label.getAnchor(), b))
    {
      Point mid = new Point((a.x + b.x) / 2.0, (a.y + b.y) / 2.0);
      if(flip)
      {
        offsetFromPoint(label, segment, mid, distance);
      }
      else
      {
        offsetFromPoint(label, new Line3(segment.end, segment.start), mid, distance);
      }
    }
    return label.getCenter();
  }

  // true for positive values and +0
  private static boolean isNonPositive(double value)
  {
    return value > 0 || value == 0 && Double.doubleToLongBits(value) == 0;
  }

  // true for negative values and -0
  private static boolean isNonNegative(double value)
  {
    return value < 0 || value == 0 && Double.doubleToLongBits(value) < 0;
  }

  /**
   * Distance to move along targetDirection so that the perpendicular distance from the segment's
   * line changes by length. It divides by the sine of the angle between them, folded into [0,
   * π/2]. For example, with 30° and length 5, it returns 5/0.5 = 10.
   */
  private static double scaleToDistance(Line3 segment, Vector2D targetDirection, double length)
  {
    double angle = Vector2D.angleBetween(segment.getReversedLine(), targetDirection);
    if(angle == Math.PI / 2)
    {
      return length;
    }
    if(angle > Math.PI / 2)
    {
      angle = Math.PI - angle;
    }
    angle = Math.sin(angle);
    return length / angle;
  }

  private static Point closestPoint(Point[] tile, Line3 segment)
  {
    return tile[closestPointIndex(tile, segment)];
  }

  /**
   * Ties keep the first corner, because the comparison is strict.
   */
  private static int closestPointIndex(Point[] corners, Line3 segment)
  {
    double minDistance = Double.MAX_VALUE;
    int index = -1;
    for(int i = 0; i < corners.length; i++)
    {
      double distance = distanceToSegment(segment, corners[i]);
      if(distance < minDistance)
      {
        minDistance = distance;
        index = i;
      }
    }
    return index;
  }

  /**
   * Distance from the point to the infinite line through start and end, not clamped at the
   * endpoints. It subtracts the squared projection length from the squared distance to start.
   * Small negative values from rounding are clamped to 0 before the square root.
   */
  private static double distanceToSegment(Line3 segment, Point point)
  {
    Point a = segment.start;
    Point b = segment.end;
    double dx = b.x - a.x;
    double dy = b.y - a.y;
    double ax = point.x - a.x;
    double ay = point.y - a.y;
    double dot = ax * dx + ay * dy;
    double lenSq = ax * ax + ay * ay - dot * dot / (dx * dx + dy * dy);
    if(lenSq < 0)
    {
      lenSq = 0;
    }
    return Math.sqrt(lenSq);
  }
}
