package fentaro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 *  The channelrouting strategy used in the bus-router.
 * 
 *@see fentaro.BusRouter2
 */
final class BusChannelRouter
{
    private final static byte TYPE_START = 0;
    private final static byte TYPE_END = 1;
    private final static byte TYPE_LEFT = 2;
    private final static byte TYPE_RIGHT = 3;
    private final static byte TYPE_BOTH = 4;

    //the context for this router strategy, that is the bus-router whose offspring
    //this object is.
    final BusRouter2 context;
    final private double distanceFactor;
    //the upper bound on the number of tracks to generate for one direction
    int maxTracks;
    //the minimum length of a route induced by an edge box to be included in the
    //bus route set
    double threshold;
    //this flag can be used to keep track of a dirty status of this component.
    boolean dirty;
    //the bounding rectangle of the graph
    private Bounds2 boundingBox;
    //this rectangle holds the area of the graph expanded by some size to allow routes
    //outside of the graphs bounding box
    private Bounds2 expandedRect;

    /**
      * Get the upper bound on the number of tracks to generate for one direction 
      */
    private int getMaxTracks()
    {
        return maxTracks;
    }

    /**
      * Set the upper bound on the number of tracks to generate for one direction 
      */
    private void setMaxTracks(int i)
    {
        maxTracks = i;
    }

    /**
      * Get the minimum length of a route induced by an edge box to be included in the
      * bus route set 
      */
    private double getThreshold()
    {
        return threshold;
    }

    /**
      * Set the minimum length of a route induced by an edge box to be included in the
      * bus route set 
      */
    private void setThreshold(double d)
    {
        threshold = d;
    }

    /**
      * Tests whether the corresponding "dirty" flag is set.
      * @see #clearDirty()
      */
    private boolean isDirty()
    {
        return dirty;
    }

    /**
      * Clears the corresponding "dirty" flag.
      * @see #isDirty()
      */
    private void clearDirty()
    {
        dirty = false;
    }

    /**
      * Creates a new BusChannelRouter as offspring of the given context.
      */
    BusChannelRouter(BusRouter2 context)
    {
        this.context = context;
        // Limits how much one node can add to a track's cost in assignCosts.
        distanceFactor = 0.4;
        dirty = false;
    }

    /**
     * Calculates the horizontal and vertical routing tracks for the nodes of the
     * given iterator, assigns costs to them and returns the selected tracks
     * ordered by their cost.
     *
     * @see #getThreshold()
     * @see #getMaxTracks()
     */
    final List route(LayoutGraph pGraph,NodeIterator nodesOfGroupIterator)
    {
      final NodeMap costs;
      List result;
      //calculates the bounding box of the group (i.e. the part of the graph we currently deal with)
      boundingBox = GraphLayoutUtils.nodesBounds(pGraph,nodesOfGroupIterator);
      // Example: minimumNodeDistance 10 and minimum distance 5 give xysize 10, so the margin is 20
      // without the grid, or 25 with grid spacing 15.
      int xysize = Math.max(context.settings.minSpacing, (int) context.settings.getMinimumDistance());
      double threshold2 = (context.settings.gridRoutingEnabled)
        ? (xysize + context.settings.gridSpacing) : (2 * xysize);
      //compute the expanded rect
      expandedRect =
        new Rectangle3(
          boundingBox.getX() - threshold2,
          boundingBox.getY() - threshold2,
          boundingBox.getWidth() + (2 * threshold2),
          boundingBox.getHeight() + (2 * threshold2));
      // Index 0 is always horizontal and index 1 vertical, in every array here and in
      // hasEmptyList.
      boolean[] directionvalues = new boolean[] { true, false };
      List[] routingchannels =
        new List[] { new LinkedNodeList(), new LinkedNodeList()};
      //compute the routing channels, first the horizontal then the vertical ones
      collectChannelRects(pGraph, directionvalues[0], routingchannels[0]);
      collectChannelRects(pGraph, directionvalues[1], routingchannels[1]);
      List[] clippedChannels = new List[] { new LinkedNodeList(), new LinkedNodeList()};
      clipRectangles(
        routingchannels[0],
        clippedChannels[0],
        directionvalues[0],
        
        context.settings.gridRoutingEnabled);
      clipRectangles(
        routingchannels[1],
        clippedChannels[1],
        directionvalues[1],
        context.settings.gridRoutingEnabled);
      //in case we do not get at least one bus-route in each direction,
      //clip again without the grid
      if (hasEmptyList(clippedChannels) && context.settings.gridRoutingEnabled)
      {
        // The lists are not cleared, so tracks already found on the grid stay and the ungridded
        // ones are added after them.
        clipRectangles(routingchannels[0], clippedChannels[0], directionvalues[0], false);
        clipRectangles(routingchannels[1], clippedChannels[1], directionvalues[1], false);
      }
      if (hasEmptyList(clippedChannels))
      {
        //as last resort provide a short-lined emergency track.
        Segment2D s =
          new Segment2D(
            expandedRect.getCenterX() - 10,
            expandedRect.getCenterY(),
            expandedRect.getCenterX() + 10,
            expandedRect.getCenterY());
        // Only the horizontal list is filled here, so the vertical one may stay empty and the
        // result hold horizontal tracks only.
        clippedChannels[0].add(new EdgeBox(s, true, expandedRect));
      }
    
      // The cost map must outlive the loop, because the final sort reads it; it is disposed only
      // afterwards.
      costs = pGraph.createNodeMap();
      result = new ArrayList(2 * maxTracks);
      for (int i = 0; i < 2; i++)
      {
        List chan;
        if ((chan = clippedChannels[i]).size() != 0)
        {
          // After assignCosts the candidates are in ascending cost order, so the cheapest clear
          // ones are taken first.
          ArrayList candidates = selectTopRoutes(chan);
    
          // Compute site-specific cost values for the remaining
          // candidates
          assignCosts(pGraph, candidates, nodesOfGroupIterator, costs);
    
          // Collect the kth best non-intersecting routes.
          int k = 0;
          for (int j = 0; j < candidates.size(); j++)
          {
            EdgeBox curEdgeBox = (EdgeBox) candidates.get(j);
            // isClearOf checks against tracks of both directions gathered so far, but only
            // same-orientation ones can block.
            if (k < maxTracks && isClearOf(result, curEdgeBox))
            {
              result.add(curEdgeBox);
              k++;
            }
            else
              pGraph.removeNode(curEdgeBox.node);
          }
          if (k == 0)
          {
            // In rare cases we may not find non-intersecting
            // routes. In this case we simply fill up the set of
            // routes with intersecting routes.
            result.add(candidates.get(0));
          }
        }
      }
    
      // Sorting across both directions mixes horizontal and vertical tracks in one cost order.
      Collections.sort(result, costComparator(costs));
    
      pGraph.disposeNodeMap(costs);
    
      return result;
    }

    /**
     * Creates edge boxes for the longest lines of both given lists, at most
     * maxTracks per list. After the first one only lines of at least the
     * threshold length are taken.
     */
    final List selectRoutes(LayoutGraph pGraph,final List[] edgeBoxes)
    {
      List result = new ArrayList(2*maxTracks);
      boolean[] directionvalues = new boolean[] { true, false };
      
      for (int i = 0; i < 2; i++)
      {
        if (!edgeBoxes[i].isEmpty())
        {
          // Sorted longest first, so the first line shorter than the threshold ends the loop; the
          // first line is taken whatever its length.
          Collections.sort(edgeBoxes[i],new EdgeSpanComparator(this));
          int noDistinctBoxes = 0;
          for (Iterator cit = edgeBoxes[i].iterator(); cit.hasNext();)
          {
            Line3 line = (Line3) cit.next();
            if (noDistinctBoxes > 0
              && (line.getReversedLine().length() < threshold || noDistinctBoxes >= maxTracks))
            {
              break;
            }
            Point start = line.start;
            Point end = line.end;
            Segment2D s2d = new Segment2D(start.x,start.y,end.x,end.y);
            EdgeBox chanRect = new EdgeBox(s2d);
            // Each kept box adds a node to the graph.
            chanRect.createNode(pGraph);
            result.add(chanRect);
            noDistinctBoxes++;
          }
        }
      }
      return result;
    }

    /**
     * Computes the bounding box of the given nodes and the expanded
     * rectangle around it.
     */
    private void computeBounds(LayoutGraph pGraph,NodeIterator nodesOfGroupIterator)
    {
      //calculates the bounding box of the group (i.e. the part of the graph we currently deal with)
      boundingBox = GraphLayoutUtils.nodesBounds(pGraph,nodesOfGroupIterator);
      // Same margin as in route: the larger of the two distances, plus grid spacing or doubled.
      int xysize = Math.max(context.settings.minSpacing, (int) context.settings.getMinimumDistance());
      double threshold2 = (context.settings.gridRoutingEnabled)
        ? (xysize + context.settings.gridSpacing) : (2 * xysize);
      //compute the expanded rect
      expandedRect =
        new Rectangle3(
          boundingBox.getX() - threshold2,
          boundingBox.getY() - threshold2,
          boundingBox.getWidth() + (2 * threshold2),
          boundingBox.getHeight() + (2 * threshold2));
    }

    /**
     * Collects the routing channels of the graph within the expanded rectangle.
     * @param direction the direction in which the graph is examined:
     * direction == true ==> horizontal
     * direction == false ==> vertical
     * @param list the list to fill with the routing channels, encoded as rectangles
     */
    private void collectChannelRects(
      LayoutGraph pGraph,
      boolean direction,
      List list)
    {
      ShadowSweep hss = new RectangleCollector(this,list);
      Bounds2 area = expandedRect;
      NodeIterator nodes = pGraph.nodeList.cursor();
      EdgeCursor edges = pGraph.edgeList.cursor();
      nodes.toFirst();
      edges.toFirst();
      // A graph with no nodes and no edges leaves the list empty.
      if (nodes.size() != 0 || edges.size() != 0)
      {
        hss.horizontal = direction;
        hss.bounds = area;
        // Only an initial capacity: up to two events per node, one per edge, and the two border
        // events, doubled.
        hss.events = new ArrayList((2 * nodes.size() + edges.size() + 2) * 2);
        hss.addShapes(pGraph, nodes);
        hss.addPaths(pGraph, edges);
        //add the border of the area as event pair
        if (direction)
        {
          // The border pair sits one unit outside the area on both sides, so shadows reaching the
          // area border are still closed by an event.
          ShadowSweepEvent border = new ShadowSweepEvent(area.getMaxX() + 1.0, area.getY(), area.getMaxY());
          hss.events.add(border);
          hss.events.add(new ShadowSweepEvent(area.getX() - 1.0, border));
        }
        else
        {
          ShadowSweepEvent border = new ShadowSweepEvent(area.getMaxY() + 1.0, area.getX(), area.getMaxX());
          hss.events.add(border);
          hss.events.add(new ShadowSweepEvent(area.getY() - 1.0, border));
        }
        // Events must be in sweep order before the front is updated.
        Collections.sort(hss.events);
        //the front of the sweep, bounded by two sentinels
        SortedList front = new SortedList();
        // Sentinels at minus and plus the largest double guarantee findCell finds a cell and
        // cell.next() in the opening loop is never null.
        front.add(new SweepEntry(-1.7976931348623157E308, -1.7976931348623157E308));
        front.add(new SweepEntry(Double.MAX_VALUE, -1.7976931348623157E308));
        HashSet open = new HashSet();
        int size = hss.events.size();
        for (int i = 0; i < size; i++)
        {
          ShadowSweepEvent event = (ShadowSweepEvent) hss.events.get(i);
          SweepEntry boundary = new SweepEntry(event.min, event.c);
          ListNode2 startCell;
          ListNode2 cell = startCell = front.findCell(boundary);
          if (event.isOpen())
          {
            // Each front cell overlapping the event emits a shadow up to the smaller of the event
            // end and the next boundary.
            for (; cell != null && ((SweepEntry) cell.value).coordinate < event.max; cell = cell.next())
            {
              hss.emitUncovered(open, event, (SweepEntry) cell.value,
                Math.min(event.max, ((SweepEntry) cell.next().value).coordinate));
            }
            open.add(event);
          }
          else
          {
            // A closing event removes its partner from the open set and then writes its own depth
            // into the front over its span.
            open.remove(event.closedBy);
            ListNode2 endCell;
            double depth = ((SweepEntry) (endCell =
              front.findCell(new SweepEntry(event.max, Double.NaN))).value).value;
            ListNode2 inserted = front.insert(startCell, boundary);
            // When start and end fall in the same cell, the end boundary must go after the newly
            // inserted start boundary.
            if (startCell.equals(endCell))
            {
              endCell = inserted;
            }
            ListNode2 closing = front.insert(endCell, new SweepEntry(event.max, depth));
            if (!inserted.next().equals(closing))
            {
              front.removeRange(inserted.next(), closing.prev.prev == null ? null : closing.prev);
            }
          }
        }
      }
    }

    /**
     * Creates edge boxes out of the given rectangles. A rectangle that
     * doesn't intersect the bounding box yields a fixed edge box.
     *
     * @param srcRects the routing channels, given as collection of rectangles
     * @param tracks the list to which the created edge boxes are added
     * @param direction true for horizontal, false for vertical tracks
     * @param collision whether the tracks are clipped to the grid
     */
    private void clipRectangles(
      Collection srcRects,
      List tracks,
      boolean direction,
      boolean collision)
    {
      Iterator it = srcRects.iterator();
      // The router's grid lines lie on multiples of gridSpacing, so the grid starts at 0,0.
      Point spaceel = new Point(0.0, 0.0);
      int expandelemSize = (int) context.settings.gridSpacing;
      while (it.hasNext())
      {
        Bounds2 rect;
        
        // A null segment means grid alignment failed; that channel is skipped.
        Segment2D s2d = clipSegment(rect = (Bounds2)it.next(),direction,collision,spaceel,expandelemSize);
        if(s2d!=null){
          // A channel wholly outside the group's bounding box gives a fixed box; these sort after
          // non-fixed boxes of equal cost.
          boolean fixed = !boundingBox.intersects(rect);
          tracks.add(new EdgeBox(s2d,fixed,rect));
        }
      }
    }

    /**
     * Takes the computed bus tracks and selects for each direction up to
     * maxTracks non-intersecting tracks of lowest cost.
     * @param tracks the detected bus tracks for both directions
     */
    private List routeChannels(LayoutGraph pGraph,
      List[] tracks,NodeCursor nodesOfGroupIterator)
    {
      final NodeMap costs;
      List result;
  
      costs = pGraph.createNodeMap();
      result = new ArrayList(2 * maxTracks);
      for (int i = 0; i < 2; i++)
      {
        List chan;
        if ((chan = tracks[i]).size() != 0)
        {
          ArrayList candidates = selectTopRoutes(chan);
  
          // Compute site-specific cost values for the remaining
          // candidates
          assignCosts(pGraph, candidates,nodesOfGroupIterator, costs);
  
          // Collect the kth best non-intersecting routes.
          int k = 0;
          for (int j = 0; j < candidates.size(); j++)
          {
            EdgeBox curEdgeBox = (EdgeBox) candidates.get(j);
            if (k < maxTracks && isClearOf(result, curEdgeBox))
            {
              result.add(curEdgeBox);
              k++;
            }
            else
              pGraph.removeNode(curEdgeBox.node);
          }
          if (k == 0)
          {
            // In rare cases we may not find non-intersecting
            // routes. In this case we simply fill up the set of
            // routes with intersecting routes.
            result.add(candidates.get(0));
          }
        }
      }

      // Obtain final order of routing tracks.
      Collections.sort(result, costComparator(costs));

      pGraph.disposeNodeMap(costs);

      return result;
    }

    /**
     * Creates an ArrayList filled with the edge boxes whose length exceeds the threshold,
     * the longest first. At least one edge box is always taken.
     * @param cands the incoming edge boxes to be filtered
     * @return a filtered version of the given edge boxes.
     */
    private ArrayList selectTopRoutes(List cands)
    {
      //sort the candidates
      Collections.sort(cands, new RouteCostComparator(this));
      //at least provide 1 connection but then use threshold
      ArrayList result = new ArrayList(cands.size());
      Iterator cit = cands.iterator();
      EdgeBox cand;
      // Because of the descending sort, the loop stops at the first box not longer than the
      // threshold; that box is read but not kept. An empty list gives an empty result.
      while (cit.hasNext()
        && ((cand = (EdgeBox) cit.next()).length > threshold || result.isEmpty()))
      {
        result.add(cand);
      }

      return result;
    }

    /**
     * Assigns site-specific cost values to all candidates in the
     * given list. The cost of a candidate is the sum of its limited distances
     * to all nodes of the group. The candidates are sorted by these costs afterwards.
     */
    private void assignCosts(LayoutGraph pGraph,
      List cands,
      NodeCursor nodesOfGroupIterator,
      NodeMap costs)
    {
      if (cands.isEmpty())
      {
        return;
      }
      Node2 node;
      NodeMap boxes = pGraph.createNodeMap();
    
      // The cursor is rewound and walked once per candidate; the caller's cursor is left past the
      // end.
      nodesOfGroupIterator.toFirst();
      while(nodesOfGroupIterator.ok()){
        node = nodesOfGroupIterator.node();
        Bounds4 bbox = pGraph.getLayout(nodesOfGroupIterator.node());
        boxes.set(node, new Rectangle3(bbox.getX(),bbox.getY(),bbox.getWidth(),bbox.getHeight()));
        nodesOfGroupIterator.next();
      }
    
      // Per-axis distance is capped, e.g. an expanded width of 300 caps the x gap at 120, so a far
      // node adds at most both caps.
      double maxDistance_x = distanceFactor *  expandedRect.getWidth();
      double maxDistance_y =  distanceFactor *  expandedRect.getHeight();
    
      for (Iterator cit = cands.iterator(); cit.hasNext();)
      {
        EdgeBox cand = (EdgeBox) cit.next();
        cand.createNode(pGraph);
        double cost = 0;
    
        for (nodesOfGroupIterator.toFirst(); nodesOfGroupIterator.ok(); nodesOfGroupIterator.next())
        {
          Bounds2 rect = (Bounds2) boxes.get(nodesOfGroupIterator.node());
          // rectGap is signed, so its absolute value is used.
          cost +=  Math.min(Math.abs(rectGap(cand.bounds,rect,true)), maxDistance_x)
                 + Math.min(Math.abs(rectGap(cand.bounds,rect,false)), maxDistance_y);
        }
    
        // Rounded to the nearest integer, e.g. 12.5 becomes 13, so near-equal costs tie and the
        // comparator falls back to fixed state and length.
        costs.setDouble(cand.node, Math.floor(cost + 0.5));
      }
      pGraph.disposeNodeMap(boxes);
      
      Collections.sort(cands, costComparator(costs));
    }

    // This routine checks whether a routing track r lies too close to
    // any routing track of the same orientation in a list of routing tracks.
    private boolean isClearOf(Collection cs, EdgeBox r)
    {
      for (Iterator i = cs.iterator(); i.hasNext();)
      {
        EdgeBox c = (EdgeBox) i.next();
        // Too close means starts differ by less than twice the minimum distance; with minimum 5 a
        // track at 100 blocks 91 to 109, not 90 or 110.
        if (c.horizontal == r.horizontal
          && c.getStart() - (2 * context.settings.getMinimumDistance()) < r.getStart()
          && r.getStart() < c.getStart() + (2 * context.settings.getMinimumDistance())
          )
        {
          return false;
        }
      }

      return true;
    }

    // Returns a comparator that orders routing tracks according to
    // their cost.
    private Comparator costComparator(final NodeMap costs)
    {
      return new RouteOrderComparator(this,costs);
    }

    /**
     * A helper routine that creates a node for every given rectangle, with the
     * rectangle's size and location, and marks it in the data provider
     * registered with key "y.layout.router.BusRouter.DEBUG_INFO_DPKEY".
     */
    private static void addDebugInfo(LayoutGraph pGraph,
      List[] edgeBoxes)
    {
      PropertyMap infos =
        (PropertyMap) pGraph.getDataProvider(
          "y.layout.router.BusRouter.DEBUG_INFO_DPKEY");
      for (int i = 0; i < edgeBoxes.length; i++)
      {
        for (Iterator it = edgeBoxes[i].iterator(); it.hasNext();)
        {
          Bounds2 rect = (Bounds2) it.next();
          Node2 debugNode = pGraph.createNode();
          pGraph.setSize(debugNode, rect.getWidth(), rect.getHeight());
          pGraph.setLocation(debugNode, rect.getX(), rect.getY());
          infos.set(debugNode, "bbRectangle");
        }
      }
    }

    /**
     * Returns the gap between the projections of the two segments onto
     * the x-axis (type == true) or the y-axis (type == false).
     * @param seg1 the first segment to test against
     * @param seg2 the second
     */
    private static double segmentGap(Segment2D seg1, Segment2D seg2,boolean type)
    {
      double x1, x2;
      x1 = (type) ? (seg1.start.x) : (seg1.start.y);
      x2 = (type) ? (seg1.end.x) : (seg1.end.y);
      double seg1Left = Math.min(x1, x2);
      double seg1Right = Math.max(x1, x2);
      x1 = (type) ? (seg2.start.x) : (seg2.start.y);
      x2 = (type) ? (seg2.end.x) : (seg2.end.y);
      double seg2Left = Math.min(x1, x2);
      double seg2Right = Math.max(x1, x2);
      return intervalGap(seg1Left,seg1Right,seg2Left,seg2Right);
    }

    /**
     * Returns the gap between the projections of the two rectangles onto
     * the x-axis (type == true) or the y-axis (type == false).
     * @param rect1 the first rectangle to test against
     * @param rect2 the second
     */
    private static double rectGap(Bounds2 rect1, Bounds2 rect2,boolean type)
    {
      double seg1Left = (type) ? (rect1.getX()) : (rect1.getY());
      double seg1Right = (type) ? (rect1.getX()+rect1.getWidth()) : (rect1.getY() + rect1.getHeight());
      double seg2Left = (type) ? (rect2.getX()) : (rect2.getY());
      double seg2Right = (type) ? (rect2.getX() + rect2.getWidth()) : (rect2.getY() + rect2.getHeight());
      return intervalGap(seg1Left,seg1Right,seg2Left,seg2Right);
    }

    /**
      * Calculates the distance between two intervals, 0 if they overlap.
      */
    private static double intervalGap(double seg1Left,double seg1Right,
     double seg2Left,double seg2Right)
    {
     // The result is negative when the second interval lies left, e.g. [10,20] and [0,5] give -5,
     // and [10,20] and [30,40] give 10. Touching intervals give 0.
     if (seg2Right < seg1Left){
       //second interval lies left of the first one.
        return seg2Right-seg1Left;      
      }else if(seg1Right < seg2Left){
       //second interval lies right of the first one.
        return seg2Left-seg1Right;  
      }
     return 0;     
    }

    /**
     * Creates the routing track through the center of the given rectangle,
     * horizontal if type is true, vertical otherwise. If doClip is set, the
     * track is aligned to the grid; null is returned if that is not possible.
     *
     * @param rect the routing channel
     * @param type the orientation of the track
     * @param doClip whether the track is aligned to the grid
     * @param spaceel the grid origin
     * @param expandelemSize the grid spacing
     */
    private static Segment2D clipSegment(
      Bounds2 rect,
      boolean type,
      boolean doClip,
      Point spaceel,
      int expandelemSize)
    {
      double toLeftOrigin;
      double leftSpace;
      double rightSpace;
      if (type)
      {//horizontal
        // The track runs at the rounded-up center; its ends are rounded inward, e.g. x 10.3..50.7
        // becomes 11..50.
        toLeftOrigin = Math.ceil(rect.getCenterY());
        leftSpace = Math.ceil(rect.getX());
        rightSpace = Math.floor(rect.getMaxX());
      }
      else
      {//vertical
        toLeftOrigin = Math.ceil(rect.getCenterX());
        leftSpace = Math.ceil(rect.getY());
        rightSpace = Math.floor(rect.getMaxY());
      }

      if (doClip)
      {
        int rowcol =
          (int) ((type) ? spaceel.x : spaceel.y);
        toLeftOrigin =
          BusRouter2.roundGridInRange(
            toLeftOrigin,
            rowcol,
            expandelemSize,
            ((type) ? rect.getY() : rect.getX()),
            ((type) ? rect.getMaxY() : rect.getMaxX()));
        leftSpace = BusRouter2.roundGridBiased(leftSpace, rowcol, expandelemSize, true);
        rightSpace = BusRouter2.roundGridBiased(rightSpace, rowcol, expandelemSize, false);
        // Without grid alignment a segment is always returned, even when the rounded ends cross.
        if (Double.isNaN(toLeftOrigin)
          || Double.isNaN(leftSpace)
          || Double.isNaN(rightSpace)
          || rightSpace < leftSpace)
        {
          return null;
        }
      }
      return (type)
        ? new Segment2D(leftSpace, toLeftOrigin, rightSpace, toLeftOrigin)
        : new Segment2D(toLeftOrigin, leftSpace, toLeftOrigin, rightSpace);
    }


    private static Bounds2 toRectangle(Bounds4 rect)
    {
      return new Rectangle3(rect.getX(),rect.getY(),rect.getWidth(),rect.getHeight());
    }


    /**
     * Returns true when at least one of the first two
     * lists is empty.
     */

    private static boolean hasEmptyList(Collection[] list)
    {
      // Only the first two entries are checked; the array must hold at least two.
      for (int i = 0; i < 2; i++)
        if (list[i].isEmpty())
          return true;
      return false;
    }
  
}
