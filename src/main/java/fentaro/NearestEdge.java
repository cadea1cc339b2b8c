package fentaro;

final class NearestEdge
{
  private NearestEdge()
  {
  }

  /**
   * Find the nearest point along the specified path from the specified point.
   * Returns <CODE>null</CODE> if the path has no segment.
   * <P>
   * The following elements of the double[] array are computed by this routine:
   * <UL>
   * <LI>data[0] - the x coordinate of the nearest point
   * <LI>data[1] - the y coordinate of the nearest point
   * <LI>data[2] - the resulting nearest distance
   * <LI>data[3] - the segment of the path containing the nearest point
   * <LI>data[4] - the parametric position of the nearest point on that segment
   * <LI>data[5] - the overall parametric position of the nearest point
   * </UL>
   */
  private static double[] findNearest(PointPath path, Point pnt)
  {
    // Result slots 3 to 5 stay 0 when the start point is nearest.
    double[] result = new double[6];

    // the length of the whole path
    double length = 0.0;

    EdgeIterator ediffs;

    ediffs = path.segments();

    if (!ediffs.hasNext())
      return null;

    // The start point of the first segment is the first candidate. Later segments win only when
    // strictly nearer, so ties keep the earliest.
    Point as = ((Line3) ediffs.next()).start;

    // the nearest distance so far
    double near = Point.distance(pnt.x, pnt.y, as.x, as.y);

    result[0] = as.x;
    result[1] = as.y;
    result[2] = near;
    result[3] = 0.0;
    result[4] = 0.0;
    result[5] = 0.0;

    // current segment
    int i = 0;

    double prepath = 0.0;

    while (ediffs.hasNext())
      {
        Line3 current = (Line3) ediffs.next();

        Point e = current.start;
        Point next = current.end;

        // compute the perpendicular point taking in account the projection
        // length
        Vector2D sd = new Vector2D(next, e);
        double stamp = sd.length();

        length += stamp;

        sd.normalize();

        Line2 l1 = new Line2(e, sd);

        // l2 is perpendicular to l1
        Line2 l2 = new Line2(pnt, Vector2D.perpendicular(sd));

        // best point
        Point pt = Line2.intersection(l1, l2);

        Vector2D er = new Vector2D(pt, e);

        // total length of the segment projection (from s to next)
        double stot = Vector2D.dot(new Vector2D(next, e), sd);

        // position of the projection along the segment
        double pd = Vector2D.dot(er, sd);

        // the point
        Point p = null;

        // then parametric param
        double param = 0.0;

        // distance of the point to the segment
        double dist = 0.0;

        // is it outside the segment?
        if (pd <= 0.0)
          {
            p = e;
            param = 0;
            dist = Point.distance(pnt, e);
          }
        else if (pd >= stot)
          {
            p = next;
            param = 1;
            dist = Point.distance(pnt, next);
          }
        else
          {
            p = pt;
            param = pd / stot;
            dist = Point.distance(pnt, p);
          }

        // keep the point if nearest
        if (dist < near)
          {
            near = dist;

            result[0] = p.x;
            result[1] = p.y;
            result[2] = near;
            result[3] = i;
            result[4] = param;
            // Path length up to this point, scaled to 0..1 after the loop. Example: segments of
            // length 3 and 5, nearest at param 0.5 on the second, gives 3 + 2.5 = 5.5, and 5.5 / 8
            // = 0.6875.
            result[5] = stamp * param + prepath;
          }

        ++i;
        prepath = length;
        ediffs.advance();
      }

    // there're path
    if (length > 0.0)
      result[5] /= length;
    else
      // there's no path
      result[5] = 0.0;

    return result;
  }
}
