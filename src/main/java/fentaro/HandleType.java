/*
 * Places an edge label at one of nine fixed places, each chosen by a one-bit Integer parameter.
 * createLabelBox turns a place into a box: it measures the route through the bends, walks to a
 * point near its start, middle or end, and steps sideways. computeParameter maps a moved box back
 * to the nearest allowed place by trying each one. createCandidates offers one candidate per
 * allowed place. The mask, fixed at construction, limits all three.
 */
package fentaro;

/**
 * Edge label model with fixed places: near the source, in the middle or near the target of the
 * visible route, each on the head side (left of the direction of travel, above a line running to
 * the right), on the tail side (right of it) or on the line itself. The mask given to the
 * constructor ORs the places allowed, e.g. SOURCE_HEAD | SOURCE_TAIL (9) for a label at the
 * start of a connector. The model parameter is the Integer of one place; the default is the
 * lowest place the mask allows.
 */
public final class HandleType implements LabelPlacementStrategy
{
  public static final int SOURCE_HEAD = 1;
  public static final int HEAD = 2;
  public static final int TARGET_HEAD = 4;
  public static final int SOURCE_TAIL = 8;
  public static final int TAIL = 16;
  public static final int TARGET_TAIL = 32;
  public static final int SOURCE_CENTER = 64;
  public static final int CENTER = 128;
  public static final int TARGET_CENTER = 256;

  // gap between the label box and the line, and between the box and the end of the route
  private static final double DISTANCE = 4.0;
  private static final double END_GAP = 5.0;

  private final int mask;

  public HandleType(int mask)
  {
    this.mask = mask;
  }

  @Override
  public final Object createDefaultState()
  {
    // Tries the bits 1, 2, 4 up to 256 in order. Example: mask 40 (SOURCE_TAIL | TARGET_TAIL)
    // yields SOURCE_TAIL, 8.
    for (int place = SOURCE_HEAD; place <= TARGET_CENTER; place <<= 1)
    {
      if ((mask & place) != 0)
      {
        return Integer.valueOf(place);
      }
    }
    // An empty mask allows nothing; the label then stands in the middle of the line.
    return Integer.valueOf(CENTER);
  }

  @Override
  public final LabelShape createLabelBox(Size size, BendList bends, Bounds4 fromBox, Bounds4 toBox, Object parameter)
  {
    // A parameter that is not an Integer falls back to the default place. An Integer outside the
    // nine bits matches no group below, so it lands in the middle of the route on the line.
    int place = parameter instanceof Integer ? ((Integer) parameter).intValue() : ((Integer) createDefaultState()).intValue();
    LabelShape label = new LabelShape(0.0, 0.0, size.width, size.height);
    // The route runs from the source end through the bends to the target end, with a margin of 0.
    Point[] route = GraphLayoutUtils.buildRouteWithMargin(bends, fromBox, toBox, 0).toArray();
    double length = 0;
    for (int i = 1; i < route.length; i++)
    {
      length += Point.distance(route[i - 1], route[i]);
    }
    // Without a usable route (overlapping nodes) the label's top-left corner goes on the source
    // box's top-left corner.
    if (route.length < 2 || length == 0)
    {
      label.setCenter(fromBox.getX() + size.width * 0.5, fromBox.getY() + size.height * 0.5);
      return label;
    }

    double along;
    if ((place & (SOURCE_HEAD | SOURCE_TAIL | SOURCE_CENTER)) != 0)
    {
      // Example: a 40x10 label on a horizontal first segment of a 200-long route stands 20 + 5 =
      // 25 along the route. The cap at half the length makes end labels on short routes meet in
      // the middle.
      along = Math.min(length / 2, extent(route[0], route[1], size, false) + END_GAP);
    }
    else if ((place & (TARGET_HEAD | TARGET_TAIL | TARGET_CENTER)) != 0)
    {
      int n = route.length;
      // Mirrors the source case from the end of the route, using the extent of the last segment.
      along = length - Math.min(length / 2, extent(route[n - 2], route[n - 1], size, false) + END_GAP);
    }
    else
    {
      along = length / 2;
    }

    // The point at that length along the route and the direction of its segment.
    int i = 1;
    double walked = 0;
    double segment = Point.distance(route[0], route[1]);
    // Stops at the segment that contains the wanted length; the last segment takes any remainder,
    // so along never runs past the route's end.
    while (i < route.length - 1 && walked + segment < along)
    {
      walked += segment;
      i++;
      segment = Point.distance(route[i - 1], route[i]);
    }
    Point a = route[i - 1];
    Point b = route[i];
    // A zero-length segment falls back to the direction (1, 0) with no advance along it.
    double ux = segment == 0 ? 1 : (b.x - a.x) / segment;
    double uy = segment == 0 ? 0 : (b.y - a.y) / segment;
    double t = segment == 0 ? 0 : (along - walked);
    double cx = a.x + ux * t;
    double cy = a.y + uy * t;

    // The head side is the left of the direction of travel: (uy, -ux), up for a line to the right.
    double side = 0;
    if ((place & (SOURCE_HEAD | HEAD | TARGET_HEAD)) != 0)
    {
      side = 1;
    }
    else if ((place & (SOURCE_TAIL | TAIL | TARGET_TAIL)) != 0)
    {
      side = -1;
    }
    // Example: on a line running to the right (ux 1, uy 0), a 40x10 head label moves 5 + 4 = 9
    // across, so its centre lands at cy - 9. Center places keep side 0 and stay on the line.
    double away = side * (extent(a, b, size, true) + DISTANCE);
    label.setCenter(cx + uy * away, cy - ux * away);
    return label;
  }

  @Override
  public final Object computeParameter(LabelShape label, BendList bends, Bounds4 fromBox, Bounds4 toBox)
  {
    Point center = label.getCenter();
    Size size = new Size(label.width, label.height);
    // With an empty mask the loop tries nothing and the default CENTER is returned.
    Object best = createDefaultState();
    double bestDistance = Double.MAX_VALUE;
    for (int place = SOURCE_HEAD; place <= TARGET_CENTER; place <<= 1)
    {
      if ((mask & place) == 0)
      {
        continue;
      }
      Integer parameter = Integer.valueOf(place);
      double distance = Point.distance(center, createLabelBox(size, bends, fromBox, toBox, parameter).getCenter());
      // A strict comparison means that, of two places equally near, the lower bit wins.
      if (distance < bestDistance)
      {
        bestDistance = distance;
        best = parameter;
      }
    }
    return best;
  }

  @Override
  public final LinkedNodeList createCandidates(Arc arc, BendList bends, Bounds4 fromBox, Bounds4 toBox)
  {
    LinkedNodeList out = new LinkedNodeList();
    Size size = arc.getLabelShape().getSize();
    for (int place = SOURCE_HEAD; place <= TARGET_CENTER; place <<= 1)
    {
      if ((mask & place) != 0)
      {
        Integer parameter = Integer.valueOf(place);
        // Each candidate carries its own parameter, so picking a candidate also fixes the place;
        // an empty mask gives an empty list.
        out.add(new LabelCandidate(createLabelBox(size, bends, fromBox, toBox, parameter), parameter, arc));
      }
    }
    return out;
  }

  /**
   * Half the extent of an upright box of the size along the segment from a to b, or across it.
   * Example: a 40x10 box beside a horizontal segment reaches 20 along and 5 across.
   */
  private static double extent(Point a, Point b, Size size, boolean across)
  {
    // Absolute direction components make the result independent of travel direction. Example: at
    // 45 degrees a 40x10 box reaches about 0.707 * 20 + 0.707 * 5, roughly 17.7, along the
    // segment.
    double length = Point.distance(a, b);
    double ux = length == 0 ? 1 : Math.abs(b.x - a.x) / length;
    double uy = length == 0 ? 0 : Math.abs(b.y - a.y) / length;
    if (across)
    {
      return uy * size.width * 0.5 + ux * size.height * 0.5;
    }
    return ux * size.width * 0.5 + uy * size.height * 0.5;
  }
}
