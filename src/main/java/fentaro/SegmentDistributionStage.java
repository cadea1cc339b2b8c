package fentaro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Distributes parallel orthogonal edge segments according to their relative
 * position in the node placement.
 * <p>
 * This processor determines for each segment to be rearranged its relative
 * position in the node placement and creates sets of segments which actually are
 * located on the same "track". A track is defined by an accumulation of segments,
 * created by their related source/target points.
 * </p>
 * Only edges for which the reader registered under {@link #affectedKey} yields
 * <code>true</code> are processed. If no reader is registered, all edges are processed.
 */
public final class SegmentDistributionStage extends AbstractDelegatingFilter {

  /**
   * Default for the repeated iteration flag.
   */
  private static final boolean DEFAULT_REPEAT_ITERATION = true;

  /**
   * Default for the repeated pass flag.
   */
  private static final boolean DEFAULT_REPEAT_PASS = true;


  /**
   * Default key under which a reader marks the edges that should be processed
   * by this stage.
   */
  public static final Object affectedEdgesKey = "y.layout.router.OrthogonalSegmentDistributionStage.AFFECTED_EDGES";

  /**
   * Passed to the port side offset lookups.
   */
  byte sideMarker;
  /**
   * The epsilon used to decide whether a segment is horizontal or vertical.
   */
  private static final double EPSILON = 1.0e-3d;

  /**
   * Used to decide if two coordinates lie on the same line.
   */
  private static final double TRACK_TOLERANCE = 5d;

  /**
   * Tolerance by which the node boundaries get extended when trying to ensure
   * that segments are not overlapping nodes
   */
  private static final double BEND_MARGIN = 2.0d;
  /**
   * The desired distance between two segments.
   */
  private double segmentSpacing = 10;

  /**
   * The desired track positions.
   */
  int[] xOrder, yOrder;

  /**
   * The key of the reader marking which edges to process.
   */
  public Object affectedKey = affectedEdgesKey;

  private double baseSpacing = 10;

  private boolean adjustSpacing;

  private double firstOffset, secondOffset;

  private boolean lockEndSegments;

  /**
   * Creates a new instance of this stage.
   */
  public SegmentDistributionStage() {
    this.segmentComparator = new TrackOrderComparator(this);
  }

  @Override
  public final boolean accept(LayoutGraph graph) {
    final Filter filter;
    // Only the delegate filter can veto. Without a filter every graph is accepted.
    if ((filter = getFilter()) != null && !filter.accept(graph)) {
      return false;
    }
    return true;
  }

  @Override
  public final void apply(final LayoutGraph graph) {
    layoutGraph = graph;
    applyCoreLayout(graph);
    // Collect the necessary information on segments to rearrange
    if (graph.edges.count == 0) {
      //there is nothing to do
      return;
    }
    // One node per segment and direction gives n = 2 * count nodes, and the array is their lower
    // triangle of n*(n-1)/2 cells; for count = 3, n = 6 and 15 cells.
    byte[] pairOrder = new byte[graph.edges.count * 2 * (graph.edges.count * 2 - 1) / 2];
    // sideMarker is reset before each phase, since the port offset lookups read it.
    sideMarker = 0;
    orderConflictGroups(graph, pairOrder);
    final PartitionOrientationLayouter tl = new PartitionOrientationLayouter((byte) 3);
    tl.setDelegate(new ConflictOrder(this, pairOrder));
    tl.applyLayout(graph);
    //we have to establish a combined sequence of segments here
    computeSegmentOrder(pairOrder);
    // phaseTwo is true only while the tracks are assigned. distribute then uses firstOffset as the
    // step origin, and secondOffset once the flag is cleared.
    phaseTwo = true;
    sideMarker = 0;
    assignTracks(graph);
    final PartitionOrientationLayouter tl1 = new PartitionOrientationLayouter((byte) 3);
    phaseTwo = false;
    tl1.setDelegate(new PlacementCallback(this));
    tl1.applyLayout(graph);
    //reflect the track assignment in terms of coordinates
  }

  /**
   * Starts a sweep line process which collects pairwise order constraints
   * between the segments of the given graph.
   * 
   * @param graph the graph whose segments are ordered
   * @param pairOrder the pairwise order constraints to update
   */
  void orderConflictGroups(LayoutGraph graph, byte[] pairOrder) {
    // Order all segments respective to their positions.
    List segments = collectEdgeSegments(graph);
    segments.addAll(collectSegments(graph));
    Comparisons.sort(segments, null);
    int size = segments.size();
    //here we have all the relevant segments in sweep order

    List group = new ArrayList();
    // Starting far below every position makes the first segment event always open a new group.
    double base = -Double.MAX_VALUE;

    for (int j = 0; j < size; j++) {
      SweepLineEvent item = (SweepLineEvent) segments.get(j);
      switch (item.type) {
        case 0:
          // Start new set of segments if they are not close to each other.
          if (Math.abs(item.position - base) < TRACK_TOLERANCE) {
            group.add(item);
          } else {
            // Check segment distribution on found set.
            if (group.size() > 1) {
              orderPairs(group, pairOrder);
            }
            group.clear();

            // Add segment to new set.
            group.add(item);
            base = item.position;
          }
          break;
        // A node side event ends the current group, so segments on either side of a node border
        // are never ordered against each other.
        case 2:
          //just clear the group
          if (group.size() > 1) {
            orderPairs(group, pairOrder);
          }
          group.clear();
          break;
        case 1:
          if (group.size() > 1) {
            orderPairs(group, pairOrder);
          }
          group.clear();
          break;
      }
    }
    // This flushes the group that is still open after the last event.
    if (group.size() > 1) {
      orderPairs(group, pairOrder);
    }
    group.clear();
  }

  private void orderPairGroups(List segments, byte[] pairOrder) {
    int size = segments.size();

    List group = new ArrayList();
    double base = -Double.MAX_VALUE;

    for (int j = 0; j < size; j++) {
      SweepLineEvent item = (SweepLineEvent) segments.get(j);
      switch (item.type) {
        case 0:
          // Start new set of segments if they are not close to each other.
          if (Math.abs(item.position - base) < TRACK_TOLERANCE) {
            group.add(item);
          } else {
            if (group.size() > 1) {
              orderPairs(group, pairOrder);
            }
            group.clear();
            group.add(item);
            base = item.position;
          }
          break;
        case 2:
          if (group.size() > 1) {
            orderPairs(group, pairOrder);
          }
          group.clear();
          break;
        case 1:
          if (group.size() > 1) {
            orderPairs(group, pairOrder);
          }
          group.clear();
          break;
      }
    }
    if (group.size() > 1) {
      orderPairs(group, pairOrder);
    }
    group.clear();
  }
  
  void assignTracks(LayoutGraph graph) {
    // Order all segments respective to their positions.
    List segments = collectEdgeSegments(graph);
    segments.addAll(collectSegments(graph));
    Comparisons.sort(segments, null);
    int size = segments.size();
    //here we have all the relevant segments in sweep order

    List group = new ArrayList();
    double base = -Double.MAX_VALUE;

    Interval ib = new Interval(-Double.MAX_VALUE);

    for (int j = 0; j < size; j++) {
      SweepLineEvent item = (SweepLineEvent) segments.get(j);
      switch (item.type) {
        case 0:
          // Start new set of segments if they are not close to each other.
          if (Math.abs(item.position - base) < TRACK_TOLERANCE) {
            group.add(item);
          } else {
            // Check segment distribution on found set.
            if (group.size() > 0) {
              distributeGroup(group, ib, j, segments);
            }

            // distributeGroup always clears the group, so the new group starts empty here.
            group.add(item);
            base = item.position;
          }
          break;
        case 2:
          if (group.size() > 0) {
            distributeGroup(group, ib, j, segments);
          }
          NodeSideEvent nb = (NodeSideEvent)item;
          ib.extend(nb.segment.start.y - BEND_MARGIN, nb.segment.end.y + BEND_MARGIN, item.position);
          break;
        case 1:
          if (group.size() > 0) {
            distributeGroup(group, ib, j, segments);
          }
          NodeSideEvent ne = (NodeSideEvent)item;
          ib.extend(ne.segment.start.y, ne.segment.end.y, item.position);
          break;
      }
    }
    // Passing the list size as the index means no events follow the last group. The call is made
    // even for an empty group, which distributeGroup handles.
    distributeGroup(group, ib, segments.size(), segments);
  }

  private void assignTrackGroups(List segments) {
    int size = segments.size();
    //here we have all the relevant segments in sweep order

    List group = new ArrayList();
    double base = -Double.MAX_VALUE;

    Interval ib = new Interval(-Double.MAX_VALUE);

    for (int j = 0; j < size; j++) {
      SweepLineEvent item = (SweepLineEvent) segments.get(j);
      switch (item.type) {
        case 0:
          // Start new set of segments if they are not close to each other.
          if (Math.abs(item.position - base) < TRACK_TOLERANCE) {
            group.add(item);
          } else {
            // Check segment distribution on found set.
            if (group.size() > 0) {
              distributeGroup(group, ib, j, segments);
            }
            group.add(item);
            base = item.position;
          }
          break;
        case 2:
          if (group.size() > 0) {
            distributeGroup(group, ib, j, segments);
          }
          NodeSideEvent nb = (NodeSideEvent)item;
          ib.extend(nb.segment.start.y - BEND_MARGIN, nb.segment.end.y + BEND_MARGIN, item.position);
          break;
        case 1:
          if (group.size() > 0) {
            distributeGroup(group, ib, j, segments);
          }
          NodeSideEvent ne = (NodeSideEvent)item;
          ib.extend(ne.segment.start.y, ne.segment.end.y, item.position);
          break;
      }
    }
    distributeGroup(group, ib, segments.size(), segments);
  }

  private void computeSegmentOrder(byte[] pairOrder) {
    Node2[] nodes;
    Graph g = new Graph();
    nodes = new Node2[layoutGraph.edges.count*2];
    for (int i = 0; i < layoutGraph.edges.count*2; i++) {
      nodes[i] = g.createNode();
    }
    for (int i = 1; i < layoutGraph.edges.count*2; i++) {
      for (int j = 0; j < i; j++) {
        byte order = pairOrder[i*(i-1)/2+j];
        if (order > 0) {
          g.addEdge(nodes[i], nodes[j]);
        } else if (order < 0) {
          g.addEdge(nodes[j], nodes[i]);
        }
      }
    }
    // Node i and node i + hc2 are the two directions of the same segment.
    int[] heights = new int[g.nodes.count];

    int hc2 = g.nodes.count/2;
    boolean cmod;
    // Levels are recomputed after every removal, because a removed edge changes them. The break
    // also leaves the cursor before it would walk an edge set that has just changed. The loop only
    // stops once no edge runs from a lower level to a higher one.
    do {
      cmod = false;
      CycleChecker.computeLevels(g, heights);
      for (EdgeCursor ec = g.edges.cursor(); ec.hasNext();) {
        Edge edge = ec.edge();
        int heightS = edge.source.index();
        int heightT = edge.target.index();
        if (heights[heightS] < heights[heightT]) {
          heightS = heightS < hc2 ? heightS+hc2 : heightS-hc2;
          heightT = heightT < hc2 ? heightT+hc2 : heightT-hc2;
          g.removeEdge(edge);
          g.removeEdge(nodes[heightS].findEdge(nodes[heightT]));
          cmod = true;
          break;
        }
        ec.advance();
      }
    } while (cmod);   
    

    PriorityStore queue  = new IntIndexedQueue(g);
    int counter = 1;
    int[] tmp = new int[g.nodes.count];
    // From here on 0 means "not ranked yet". The twin checks below depend on that, so the levels
    // left in the array must be cleared.
    for (int i = 0; i < heights.length; i++) {
      heights[i] = 0;
    }
    // tmp keeps the number of unprocessed incoming edges of each node. Nodes without incoming
    // edges go straight into the queue.
    for (int i = 0; i < nodes.length; i++) {
      Node2 n = nodes[i];
      if (n.inDegree == 0) {
        //in case the twin vertex is placed we will assign the same height
        //-> the crossing edge will be deleted
        int twinPos = i < hc2 ? i+hc2 : i-hc2;
        if (heights[twinPos] != 0) {
          // A source whose twin already has a height gets the negated twin height as its priority,
          // so the two directions of one segment end up on opposite sides.
          heights[i] = -heights[twinPos];
          queue.insert(n, heights[i]);
        } else {
          //i is a source in the DAG 
          heights[i] = counter;
          queue.insert(n, counter++);
        }
      } else {
        tmp[i] = n.inDegree;
      }
    }
    int rank = 1;
    while (!queue.isEmpty()) {
      Node2 n = queue.pop();
      // Ranks are handed out in pop order and overwrite the priorities used for queueing.
      heights[n.index()] = rank++;
      for (Edge edge = n.firstOut; edge != null; edge = edge.nextOut) {
        Node2 m = edge.target;
        int mDeg = tmp[m.index()];
        tmp[m.index()]--;
        // mDeg is the count before the decrement, so 1 means this was the last incoming edge and m
        // is now ready.
        if (mDeg == 1) {
          //find corresponding twin vertex
          Node2 twin = m.index() < hc2 ? nodes[m.index()+hc2] : nodes[m.index()-hc2];
          if (heights[twin.index()] != 0) {
            queue.insert(m, -heights[twin.index()]);            
          } else {
            heights[m.index()] = counter;
            queue.insert(m, counter++);
          }
        }
      }
    }
    // After negation the first count entries are the ranks of one direction and the rest are the
    // ranks of the other. They are copied into xOrder and yOrder.
    for (int i = 0; i < heights.length; i++) {
      heights[i] = -heights[i];
    }

    //remove twins
    this.xOrder = new int[layoutGraph.edges.count]; 
    yOrder = new int[layoutGraph.edges.count];
    System.arraycopy(heights, 0, this.xOrder, 0, this.xOrder.length);
    System.arraycopy(heights, xOrder.length, yOrder, 0, yOrder.length);
  }

  /**
   * Returns the reader marking the edges to process, or a reader accepting
   * every edge if none is registered.
   */
  private PropertyReader affectedEdges(LayoutGraph graph) {
    PropertyReader reader;
    if ((reader = graph.getReader(affectedKey)) == null) {
      reader = new DefaultReader();
    }
    return reader;
  }

  private void setAffectedKey(Object value) {
    affectedKey = value;
  }

  private Object getAffectedKey() {
    return affectedKey;
  }

  private boolean repeatIteration = DEFAULT_REPEAT_ITERATION;
  private boolean repeatPass = DEFAULT_REPEAT_PASS;
    
    /**
   * The segment comparator used to order placed segments from left to
   * right.
   */
  private Comparator segmentComparator;

  /**
   * The associated <code>LayoutGraph</code> of this stage run.
   */
  private LayoutGraph layoutGraph;
  

  private boolean phaseTwo;
    private void distributeGroup(List group,
                               Interval bounds,
                               int maxIndex,
                               List processed) {
    // A single segment is not moved, but its range is still recorded as occupied so later tracks
    // keep clear of it.
    if (group.size() < 2) {
      if (group.size() > 0) {
        EdgeSegment es = (EdgeSegment) group.get(0);
        addSegmentRange(bounds, es);
      }
      group.clear();
      return;
    }

    //all segments in the group have the same x coordinate
    //group them further according to their y coordinate
    List events = new ArrayList(group.size() * 2);
    for (Iterator it = group.iterator(); it.hasNext();) {
      EdgeSegment es = (EdgeSegment)it.next();
      // Pinned segments keep their position and only block their range.
      if (es.pinned) {
        addSegmentRange(bounds, es);
      } else {
	       // The start event always gets the smaller y, so the overlap count below never goes
	       // negative.
	       double start = es.line.start.y, end = es.line.end.y;
         if (start <= end) {
           events.add(new EndpointEvent((byte) 3, start, es));
           events.add(new EndpointEvent((byte) 4, end, es));
         } else {
           events.add(new EndpointEvent((byte) 3, end, es));
           events.add(new EndpointEvent((byte) 4, start, es));
         }
      }
    }

    Comparisons.sort(events, null);
    int count = 0;
    List reorderedSegments = new ArrayList();
    double start = 0d;
    double end = 0d;
    for (Iterator it = events.iterator(); it.hasNext();) {
      EndpointEvent v = (EndpointEvent) it.next();

       if (v.type == 3) {
         if (count == 0) {
           start = v.position;
         } else {
           start = Math.min(v.position, start);
         }
         count++;
         reorderedSegments.add(v.segment);
       } else {
         //end segment
         count--;
         end = Math.max(v.position, end);

         // When the count drops back to zero, a chain of overlapping segments is closed. With
         // ranges [0,10], [5,20] and [30,40], the first two are distributed together and the third
         // is left alone.
         if (count == 0) {
           // Group segments.
           if (reorderedSegments.size() > 1) {
             // The considered range is padded by 10 on each side of the chain.
             Interval limits = computeBounds(maxIndex, processed, reorderedSegments, start - 10, end + 10);
             distribute(reorderedSegments, bounds, limits);
           }
           reorderedSegments.clear();
         }
       }
    }
    group.clear();
  }

  private static void addSegmentRange(Interval bounds, EdgeSegment es) {
    double start = es.line.start.y;
    double end = es.line.end.y;
    bounds.extend(Math.min(start, end), Math.max(start, end), es.line.start.x);
  }

  /**
   * Splits the given group of parallel orthogonal edge segments into sets of
   * overlapping segments and records the pairwise order constraints of each set.
   * @param group the edges segments to order
   * @param partialOrders the pairwise order constraints to update
   */
  private void orderPairs(List group, byte[] partialOrders) {
    List events = new ArrayList(group.size() * 2);
    for (Iterator it = group.iterator(); it.hasNext();) {
      EdgeSegment es = (EdgeSegment)it.next();
      // Pinned segments give no order votes.
      if (es.pinned) {
        continue;
      }
       double start = es.line.start.y;
       double end = es.line.end.y;
       if (start <= end) {
         events.add(new EndpointEvent((byte) 3, start, es));
         events.add(new EndpointEvent((byte) 4, end, es));
       } else {
         events.add(new EndpointEvent((byte) 3, end, es));
         events.add(new EndpointEvent((byte) 4, start, es));
       }
    }

    Comparisons.sort(events, null);
    int count = 0;
    List reorderedSegments = new ArrayList();
    for (Iterator it = events.iterator(); it.hasNext();) {
      EndpointEvent v = (EndpointEvent) it.next();

       if (v.type == 3) {
         count++;
         reorderedSegments.add(v.segment);
       } else {
         count--;
         if (count == 0) {
           // Group segments.
           if (reorderedSegments.size() > 1) {
             orderTrackPairs(reorderedSegments, partialOrders);
           }
           reorderedSegments.clear();
         }
       }
    }
  }

  /**
   * Calculates the allowed interval
   * @param maxIndex the index of the first event after the current track in the processed list
   * @param processed the overall list of processed segments sorted by position 
   * @param otherSegments the segments of the current track
   * @param start the lower end of the considered range
   * @param end the upper end of the considered range
   * @return the allowed interval for the current track
   */
  private Interval computeBounds(int maxIndex,
                                 List processed,
                                 List otherSegments,
                                 double start,
                                 double end) {
    int size = otherSegments.size();
    double maxEnd = -Double.MAX_VALUE;
    for (Iterator it = otherSegments.iterator(); it.hasNext();) {
      EdgeSegment tes = (EdgeSegment) it.next();
      Edge te = tes.edge;
      final LayoutGraph tmg = (LayoutGraph) te.graph;
      //compute minimum parallel segments
      if (tes.atSource) {
        Bounds4 tsb = tmg.boundsOf(te.source);
        double tend = tsb.getX() + tsb.getWidth() + 1.0d;
        maxEnd = Math.max(maxEnd, tend);
      }
      if (tes.atTarget) {
        Bounds4 tsb = tmg.boundsOf(te.target);
        double tend = tsb.getX() + tsb.getWidth() + 1.0d;
        maxEnd = Math.max(maxEnd, tend);
      }
    }

    Interval bounds = new Interval(Double.MAX_VALUE);
    // maxIndex is at least 1 here, since it is the index of the event after a non-empty group.
    // base is the position of the group's last event.
    double base = ((SweepLineEvent) processed.get(maxIndex-1)).position;
    // The look-ahead width grows with the track size. With spacing 10 and 3 segments it is 40.
    double gap = segmentSpacing * (size + 1);

    double currPos = base + gap;
    int idx = maxIndex;
    while (idx < processed.size()) {
      SweepLineEvent event = (SweepLineEvent) processed.get(idx);
      currPos = event.position;
      // If some segment touches its end node, the scan stops past the right border of that node
      // plus 1. Otherwise it stops past base + gap.
      if (maxEnd > -Double.MAX_VALUE ? currPos > maxEnd : currPos > base + gap) {
        break;
      }
      switch (event.type) {
        case 2:
          {
            NodeSideEvent ne = (NodeSideEvent) event;
            double min = ne.segment.start.y;
            double max = ne.segment.end.y;
            if (max > start && min < end) {
              bounds.restrict(Math.max(start, min),
                              Math.min(max, end),
                              event.position);
            }
          }
          break;
        case 1:
          {
            NodeSideEvent ne = (NodeSideEvent) event;
            double min = ne.segment.start.y - BEND_MARGIN;
            double max = ne.segment.end.y + BEND_MARGIN;
            if (max > start && min < end) {
              bounds.restrict(Math.max(min, start),
                              Math.min(max, end),
                              event.position);
            }
          }
          break;
      }
      idx++;
    }

    // The final restriction, padded by 20, lies at the position where the scan stopped.
    bounds.restrict(start - 20,
                    end + 20,
                    currPos);
    return bounds;
  }

  /**
   * Try to rearrange the given group of parallel orthogonal edge segments.
   * Uses a <code>SpanPacker</code> to calculate a position which lies in
   * the specified limits and provides the most space to the right and the
   * left to avoid conflicts regarding parallel nodes or unfavorable
   * segment distribution.
   *
   * @param segments the edges to rearrange along the x-axis
   * @param bounds the occupied ranges, updated with the new segment positions
   * @param maxIndex the limits for the segment positions
   */
  private void distribute(List segments,
                          Interval bounds,
                          Interval maxIndex) {
    // Distribute a group of parallel orthogonal segments.
    SpanPacker tc = new SpanPacker();
    // NaN marks entries that get no offset. Those segments are left where they are.
    tc.defaultValue = Double.NaN;
    tc.comparator = this.segmentComparator;
    if (adjustSpacing) {
      tc.step = baseSpacing;
      tc.origin = phaseTwo ? firstOffset : secondOffset;
    }

    double bs = baseSpacing;
    int loops = 0;

    do {
      double spacing = segmentSpacing;
      do {
        tc.reset();
        for (Iterator it = segments.iterator(); it.hasNext();) {
          EdgeSegment es = (EdgeSegment)it.next();
          Line3 line = es.line;
          double start = line.start.y;
          boolean startFloating = es.hasStartAnchor();
          double end = line.end.y;
          boolean endFloating = es.hasEndAnchor();
          // An entry may move freely only if it is directed, has two sides and either has both
          // anchors or neither. Every other entry is fixed.
          boolean fixed = !es.isDirected() || !es.hasTwoSides()
                          || es.isDirected() && es.hasTwoSides() && (es.hasStartAnchor() != es.hasEndAnchor());
          tc.addEntry(es, spacing, start, startFloating, end, endFloating).closeAtDest = fixed;
        }

        tc.leftIndex = maxIndex;
        tc.rightIndex = bounds;
        tc.computeLayout();

        for (int i = 0; i < tc.fixedArray.length; i++) {
          SweepEvent7 item = tc.fixedArray[i];
          if (item.closeAtDest) {
            continue;
          }

          // The range is mirrored so the item can be placed against the lower profile from the
          // other side. Range and mark are restored in the original coordinates right after.
          double tmp1 = item.maxValue;
          double tmp2 = item.minValue;
          item.minValue = -tmp1;
          item.maxValue = -tmp2;
          tc.placeItem(tc.lowerProfile, item, 0d, false);
          item.mark = -item.mark;
          item.maxValue = tmp1;
          item.minValue = tmp2;
        }
        for (int i = 0; i < tc.floatingArray.length; i++) {
          SweepEvent7 item = tc.floatingArray[i];
          if (item.type != 0) {
            continue;
          }
          if (!item.closeAtDest) {
            tc.placeItem(tc.upperProfile, item, 0d, false);
          }
        }

        // Fixed items go into copies, so tc.lowerProfile and tc.upperProfile still hold only the
        // free placements for the two distance checks.
        LinkedNodeList lp2 = SpanPacker.copyProfile(tc.lowerProfile);
        LinkedNodeList up2 = SpanPacker.copyProfile(tc.upperProfile);
        for (int i = 0; i < tc.floatingArray.length; i++) {
          SweepEvent7 item = tc.floatingArray[i];
          if (item.closeAtDest) {
            tc.placeItem(up2, item, 0d, false);
          }
        }
        for (int i = tc.fixedArray.length-1; i>=0; i--) {
          SweepEvent7 item = tc.fixedArray[i];  
          if (item.closeAtDest) {
            tc.placeItem(up2, item, 0d, false);
          }
        }

        tc.totalOffset = Math.max(tc.totalOffset, tc.computeMinDistance(up2, tc.lowerProfile));

        for (int i = 0; i < tc.fixedArray.length; i++) {
          SweepEvent7 item = tc.fixedArray[i];  
          if (!item.closeAtDest) {
            continue;
          }
          double tmp1 = item.maxValue;
          double tmp2 = item.minValue;
          item.minValue = -tmp1;
          item.maxValue = -tmp2;
          double pos1 = item.mark;
          tc.placeItem(lp2, item, pos1, true);
          item.mark = -item.mark;
          // The mark becomes the midpoint of both placements. For a first position of 4 and a
          // mirrored result of 8, the mark is 6.
          item.mark = (item.mark + pos1) * 0.5d;
          item.maxValue = tmp1;
          item.minValue = tmp2;
        }
        for (int i = tc.floatingArray.length-1; i >= 0; i--) {
          SweepEvent7 item = tc.floatingArray[i];
          if (item.closeAtDest) {
            double tmp1 = item.maxValue;
            double tmp2 = item.minValue;
            item.minValue = -tmp1;
            item.maxValue = -tmp2;
            double pos1 = item.mark;
            tc.placeItem(lp2, item, pos1, true);
            item.mark = -item.mark;
            item.mark = (item.mark + pos1) * 0.5d;
            item.maxValue = tmp1;
            item.minValue = tmp2;
          }
        }

        tc.totalOffset = Math.max(tc.totalOffset, tc.computeMinDistance(tc.upperProfile, lp2));
        // Remaining overlap is shared out to shrink the spacing. For spacing 10, an offset of 8
        // and 3 segments, the spacing becomes 10 - 8/4 = 8.
        spacing -= tc.totalOffset/(segments.size()+1);
        loops++;
      } while (repeatIteration && tc.totalOffset > EPSILON && spacing > 0.1 && loops <= 20);
      // The step is halved on each outer pass. With a base spacing of 10, the passes use 5, 2.5
      // and 1.25 and then stop at 0.625.
      bs /= 2;
      tc.step = bs;
    } while (adjustSpacing && repeatPass && tc.totalOffset > 0 && bs >= 1d);

    // If overlap remains, no coordinates are written, and the group keeps its previous positions.
    if (tc.totalOffset > EPSILON) {
      //ignore the current layout
      return;
    }

    for (Iterator it = segments.iterator(); it.hasNext();) {
      EdgeSegment ies = (EdgeSegment)it.next();
      double off = tc.getOffsetOf(ies);

      Edge e = ies.edge;
      if (ies.pinned) {
        continue;
      }
      if (!Double.isNaN(off)) {
        //create new segment coordinates
        final LayoutGraph g = (LayoutGraph)e.graph;
        LinkedNodeList path = g.getPathList(e);
        // The segment's two points are the path entries at index and index + 1. Only their x
        // changes and y is kept.
        ListNode2 n1 = path.nodeAt(ies.index);
        Point p1 = (Point)n1.value;
        ListNode2 n2 = path.nodeAt(ies.index + 1);
        Point p2 = (Point)n2.value;

        //adjust
        Point pa, pb;
        pa = new Point(off, p1.y);
        pb = new Point(off, p2.y);
        double am = Math.min(pa.y, pb.y);
        double bm = Math.max(pa.y, pb.y);

        //we have to ensure here that the segment does not touch the corners again
        if (am + BEND_MARGIN < bm - BEND_MARGIN) {
                am += 1.0d;
                bm -= 1.0d;
        }

        bounds.set(am, bm, off);
        n1.value = pa;
        n2.value = pb;

        // The whole path is written back, including the two replaced points.
        layoutGraph.setPath(e, path);
      }
    }
    tc.reset();
  }

   private void orderTrackPairs(List segments, byte[] partialOrders) {
     SpanPacker tc = new SpanPacker();
     SweepEvent7[] items = new SweepEvent7[segments.size()];
     int i = 0;
     for (Iterator it = segments.iterator(); it.hasNext(); i++) {
         EdgeSegment s = (EdgeSegment)it.next();
         Line3 line = s.line;
         items[i] = tc.addEntry(s, 10d, line.start.y, s.hasStartAnchor(), line.end.y, s.hasEndAnchor());
     }
     Comparator intervalComparator = new IntervalComparator2(null);
     
     // Indices from halfN upward stand for the reversed direction of the segment with index minus
     // halfN.
     int halfN = layoutGraph.edges.count;
     for (int u = 0; u < items.length; u++) {
       SweepEvent7 v = items[u];
         for (int w = u + 1; w < items.length; w++) {
           SweepEvent7 z = items[w];
           int t1 = ((EdgeSegment)v.payload).edge.index();
           int t2 = ((EdgeSegment)z.payload).edge.index();
           // Both segments of one edge map to the same index. With equal directions j == k, and
           // j*(j-1)/2 + j is the cell of pair (j+1, 0), so such pairs are skipped.
           if (t1 == t2) {
             continue;
           }
           int c = intervalComparator.compare(v, z);
           // This is true when the segment runs toward smaller y, or has zero length.
           boolean vp = ((EdgeSegment)v.payload).line.start.y >= ((EdgeSegment)v.payload).line.end.y;
           boolean wp = ((EdgeSegment)z.payload).line.start.y >= ((EdgeSegment)z.payload).line.end.y;
           if (v.type == 3 && z.type == 3) {
             c = -c;
           }
           // The same relation is recorded with both directions flipped and the order negated, so
           // each direction pair in the table is kept consistent with its mirror.
           updateConstraint(t1, t2, vp, wp, halfN, c, partialOrders);
           updateConstraint(t1, t2, !vp, !wp, halfN, -c, partialOrders);
         }
     }
  }

  private static void updateConstraint(int j, int k, boolean b1, boolean b2, int halfN, int oc, byte[] partialOrders) {
    //indices of the second half stand for the opposite direction
    if (!b1) {
      j += halfN;
    }
    if (!b2) {
      k += halfN;
    }
    //make sure the first index is bigger than the second one
    if (j < k) {
      j ^= k;
      k ^= j;
      j ^= k;
      oc = -oc;
    }
    if (oc != 0) {
      // The cell for pair (j, k) with j > k sits at j*(j-1)/2 + k. For j = 3 and k = 1 that is 3 +
      // 1 = 4, and the last cell for n = 6 is 5*4/2 + 4 = 14.
      int idx = j*(j-1)/2+k;
      byte otmp = partialOrders[idx];
      // Each call adds one vote to the cell. Votes saturate at the byte limits instead of
      // wrapping, so a long run of equal votes never turns into the opposite sign.
      if (oc > 0) {
        if (otmp < Byte.MAX_VALUE) {
          partialOrders[idx] = (byte)(otmp+1);
        }
      } else {
        if (otmp > Byte.MIN_VALUE) {
          partialOrders[idx] = (byte)(otmp-1);
        }
      }
    }
  }

  private static List collectSegments(LayoutGraph graph) {
    List segments = new ArrayList(graph.nodes.count*2);
    for (NodeCursor nit = graph.nodes.cursor(); nit.hasNext(); ) {
      Node2 node = nit.node();
      segments.add(new NodeSideEvent(node, (byte) 0));
      segments.add(new NodeSideEvent(node, (byte) 1));
      nit.advance();
    }
    return segments;
  } 
  
  private List collectEdgeSegments(LayoutGraph graph) {
    // Collect the necessary information on segments to rearrange
    final PropertyReader he = affectedEdges(graph);
    
    final List segments = new ArrayList();
    NodeCursor nc;

    PropertyReader sci = graph.getReader(Constraint.SOURCE_CONSTRAINT_KEY);
    PropertyReader tci = graph.getReader(Constraint.TARGET_CONSTRAINT_KEY);
    PropertyReader ssi = graph.getReader(PortSide.SOURCE_PORT_KEY);
    PropertyReader tsi = graph.getReader(PortSide.TARGET_PORT_KEY);

    for (nc = graph.nodes.cursor(); nc.hasNext(); nc.advance()) {
      Node2 n = nc.node();

      for (EdgeCursor ec = n.outEdges(); ec.hasNext(); ec.advance()) {
        Edge e = ec.edge();
        int index = 0;
        // last is compared against the segment index to find the segment at the target end.
        final int last = graph.getPath(e).points.size() - 2;
        for (EdgeIterator eit = graph.getPath(e).segments(); eit.hasNext(); index++) {          
          Line3 line = eit.segment();
          boolean pinned = false;
          // Detect if the edge should be processed
          if (!he.getBool(e)) {
            pinned = true;
          } else if (lockEndSegments && (index == 0 || (index+1 == eit.size()))) {
            pinned = true;
          } else if (index == 0) {
            // Determine whether source segment is pinned
            pinned = isPinned(e, sci) || hasFixedPort(graph, e, ssi, true);
            // With only one segment, the source segment is also the target segment, so target
            // constraints and ports can pin it as well.
            if (!pinned && (index == last)) {
              // Only 1 segment:
              // Maybe the target has a fixed position
              pinned = isPinned(e, tci) || hasFixedPort(graph, e, tsi, false);
            }
          } else if (index == last) {
            // Determine whether target segment is pinned
              pinned = isPinned(e, tci) || hasFixedPort(graph, e, tsi, false);
          }
  
          // Only vertical segments are collected. index still advances for the others, so it keeps
          // pointing at the segment's place in the path.
          if (Math.abs(line.start.x - line.end.x) < EPSILON) {
            segments.add(new EdgeSegment(line, e, pinned, index, index == 0, index == last));
          }
          eit.advance();  
        }
      }
    }
    return segments;
  }
  
  /**
   * Checks whether the given graph has got an source/target port that fixes
   * the edge at a specific location.
   * @param graph the underlying graph provides the current port locations
   * @param edge the edge to check
   * @param r data provider of ports
   * @param source fetch source port if <b>true</b>, target port otherwise
   * @return <b>true</b> if a fixed port is registered for the edge
   */
  private boolean hasFixedPort(final LayoutGraph graph, final Edge edge, final PropertyReader r, final boolean source) {
    if (r != null) {
      final Collection c = (Collection) r.getValue(edge);
      // A missing reader or a missing collection means no fixed port. Disabled sides are ignored.
      if (c == null) {
        return false;
      }
      for (Iterator it = c.iterator(); it.hasNext();) {
        PortSide side = (PortSide)it.next();
        if (!side.enabled) {
          continue;
        }
        final Bounds4 nb;
        final Point cp;
        if (source) {
          nb = graph.boundsOf(edge.source);
          cp = graph.getEdgeLayout(edge).getSourcePoint();
        } else {
          nb = graph.boundsOf(edge.target);
          cp = graph.getEdgeLayout(edge).getTargetPoint();
        }
        // The port location is the node center plus the side offset. It counts as fixed only if
        // the edge end lies within EPSILON of it on both axes.
        final double x = nb.getX() + 0.5 * nb.getWidth() + side.offsetX(sideMarker);
        final double y = nb.getY() + 0.5 * nb.getHeight() + side.offsetY(sideMarker);
        final double xd = cp.x;
        final double yd = cp.y;
        if (Math.abs(x - xd) < EPSILON && Math.abs(y - yd) < EPSILON) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean isPinned(Edge edge, PropertyReader sci) {
    Constraint sc;
    if ((sci != null) && ((sc = (Constraint)sci.getValue(edge)) != null)
            && sc.fixed) {
      return true;
    }
    return false;
  }

  /**
   * Reader used when no reader is registered under the affected key;
   * it marks every edge as to be processed.
   */
  private class DefaultReader extends BooleanPredicate {

    @Override
    public Object getValue(Object item) {
      return null;
    }

    @Override
    public boolean getBoolean(Object item) {
      return true;
    }

  }

  private void setSegmentSpacing(final double value) {
    segmentSpacing = value;
  }

  private double getSegmentSpacing() {
    return segmentSpacing;
  }
  private double getSecondOffset() {
    return secondOffset;
  }
  private double getFirstOffset() {
    return firstOffset;
  }
  private void setOffsets(double first, double second) {
    firstOffset = first;
    secondOffset = second;
  }
  private double getBaseSpacing() {
    return baseSpacing;
  }
  private void setBaseSpacing(double value) {
    baseSpacing = value;
  }
  private boolean isAdjustSpacing() {
    return adjustSpacing;
  }
  private void setAdjustSpacing(boolean value) {
    adjustSpacing = value;
  }
  private boolean isRepeatPass() {
    return repeatPass;
  }
  private void setRepeatPass(boolean value) {
    repeatPass = value;
  }
  private boolean isRepeatIteration() {
    return repeatIteration;
  }
  private void setRepeatIteration(boolean value) {
    repeatIteration = value;
  }
  private boolean isLockEndSegments() {
    return lockEndSegments;
  }
  private void setLockEndSegments(boolean value) {
    lockEndSegments = value;
  }

}
