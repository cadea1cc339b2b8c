package fentaro;

/**
 * A segment used during edge routing that keeps its adjacent segments and the
 * edge endpoints placed on it.
 * 
 */
class RoutedNode extends Segment4 {
  int level;
    
  /** Edge endpoints on this segment, ordered by coordinate. */
  protected LinkedNodeList endpoints;
  
  /** Adjacent segments, kept separately for each direction. */
  public LinkedNodeList
    incoming = new LinkedNodeList(),
    outgoing = new LinkedNodeList();
  
  /** An instance may be marked as selected. */
  protected boolean selected;
  /** The left bound. */
  protected double leftBound;
  /** The right bound. */
  protected double rightBound;
  /** The top bound. */
  protected double topBound;
  /** The bottom bound. */
  protected double bottomBound;
  
  public LinkedNodeList sourceList;
  public LinkedNodeList targetList;

  /**
   * Creates an instance of <code>RoutedNode</code>.
   * 
   * @param  x1 the x-coordinate of the starting point.
   * @param  y1 the y-coordinate of the starting point.
   * @param  x2 the x-coordinate of the ending point.
   * @param  y2 the y-coordinate of the ending point.
   * @param isVertical determines orientation 
   */
  public RoutedNode(final double x1, final double y1,
      final double x2, final double y2,
      final boolean isVertical) {
    super(x1, y1, x2, y2, isVertical);
  }
  
  public final void setSelected(final boolean myState) {
    selected = myState;
  }
  
  public final void setLeftBound(final double left) {
    leftBound = left;
  }
  
  public final void setRightBound(final double right) {
    rightBound = right;
  }
  
  private void setSourceList(final LinkedNodeList sources) {
    sourceList = sources;
  }
  
  private void setTargetList(final LinkedNodeList targets) {
    targetList = targets;
  }

  public final void setTopBound(final double topCoord) {
    topBound = topCoord;
  }
  
  public final void setBottomBound(final double bottomCoord) {
    bottomBound = bottomCoord;
  }
  
  private void setLevel(final int level) {
    this.level = level;
  }
  
  public final boolean isSelected() {
    return selected;
  }
  
  public final double getLeftBound() {
    return leftBound;
  }
  
  public final double getRightBound() {
    return rightBound;
  }
  
  public final double getTopBound() {
    return topBound;
  }
    
  public final double getBottomBound() {
    return bottomBound;
  }
  
  private int getLevel() {
    return level;
  }

  /**
   * The list stays null until the first endpoint in range is added.
   */
  public final LinkedNodeList getEndpoints() {
    return endpoints;
  }

  /**
   * True once an endpoint has ever been added, even if all were removed later, because the list is
   * never reset to null.
   */
  public final boolean hasEndpoints() {
    if (endpoints != null) return true;
    return false;
  }
  
  
  public final void addIncomingAll(final LinkedNodeList sources) {
    incoming.appendAll(sources);
  }
  
  ////
  //
  // adjacency operations
  
  /**
   * Adds an edge.
   * 
   * @param isIncoming <code>true</code> if the edge is incoming, <code>false</code>
   * otherwise
   * @param other a node to which this is adjacent
   */
  public final void addEdge(final boolean isIncoming, final RoutedNode other) {
    // No duplicate check: the same neighbour can be added to a side more than once.
    if (isIncoming) {
      incoming.add(other);
    } else {
      outgoing.add(other);
    }
  }
  
  /**
   * Removes an edge.
   * 
   * @param isIncoming <code>true</code> if the edge is incoming, <code>false</code>
   * otherwise
   * @param other a node to which this is adjacent
   */
  public final void removeEdge(final boolean isIncoming, final RoutedNode other) {
    // Only the first matching entry on this side is removed. The neighbour's own lists are not
    // touched.
    LinkedNodeList adjacency = isIncoming ? incoming : outgoing;
    ListCursor
      lc = adjacency.cursor();
    while (lc.hasCurrent()) {
      if (other == (RoutedNode) lc.current()) {
        adjacency.remove(lc);
        break;
      }
      lc.advance();
    }
  }
  
  /**
   * Removes all edges on a side.
   * 
   * @param isIncoming <code>true</code> if the edge is incoming, <code>false</code>
   * otherwise
   */
  public final void clearEdges(final boolean isIncoming) {
    // Only this node's list is cleared; neighbours still refer to this node.
    LinkedNodeList adjacency = isIncoming ? incoming : outgoing;
    adjacency.clear();
  }
  
  /**
   * Replaces this node in the adjacency lists of its neighbours.
   * 
   * @param isIncoming <code>true</code> if the edge is incoming, <code>false</code>
   * otherwise
   * @param other the replacement node - or <code>null</code>,
   * in which case this node is removed from the neighbours' lists
   */
  public final void replaceEdge(final boolean isIncoming, final RoutedNode other) {
    // Works on the neighbours' opposite lists: incoming neighbours hold this node in their
    // outgoing list, and outgoing neighbours in their incoming list. This node's own list is left
    // as it is.
    LinkedNodeList adjacency = isIncoming ? incoming : outgoing;
    if (other == null) {
      ListCursor senCursor = adjacency.cursor();
      while (senCursor.hasCurrent()) {
        RoutedNode severedNode = (RoutedNode) senCursor.current();
        LinkedNodeList unboundAdjacency = (isIncoming ? severedNode.outgoing : severedNode.incoming);
        ListCursor focusCursor = unboundAdjacency.cursor();
        while (focusCursor.hasCurrent()) {
          if (this == (RoutedNode) focusCursor.current()) {
            unboundAdjacency.remove(focusCursor);
          }
          focusCursor.advance();
        }
        senCursor.advance();
      }
    } else {
      ListCursor senCursor = adjacency.cursor();
      while (senCursor.hasCurrent()) {
        RoutedNode severedNode = (RoutedNode) senCursor.current();
        LinkedNodeList lampreyAdjacency = (isIncoming ? severedNode.outgoing : severedNode.incoming);
        // Values are replaced in place, so each neighbour keeps its order of adjacent segments.
        for (ListNode2 singlet = lampreyAdjacency.head; singlet != null; singlet = LinkedNodeList.nextNode(singlet)) {
          if (this == (RoutedNode) singlet.value) {
            LinkedNodeList.setNodeValue(singlet, other);
          }
        }
        senCursor.advance();
      }
    }
  }
  
  /**
   * Adds an endpoint at a specified location.
   * 
   * @param e the edge
   * @param ec the coordinate of the endpoint
   * @param ecSide the side of the endpoint
   * @param isSource <code>true</code> if the endpoint is a source endpoint, or
   * <code>false</code> if the endpoint is a target endpoint
   */
  public final void addEndpoint(final Edge e, final double ec,
      final byte ecSide, final boolean isSource) {
    // A coordinate outside the segment is ignored. Both ends count as inside.
    if (ec < getStartCoord()) return;
    else if (ec > getEndCoord()) return;
    else {
      if (endpoints == null) {
        endpoints = new LinkedNodeList();
        EdgeEndpoint ee = new EdgeEndpoint(e, ec, ecSide, isSource);
        endpoints.add(ee);
      } else {
        // The list stays sorted by ascending coordinate. Because the test is strict, a new
        // endpoint goes after existing ones with an equal coordinate. For example, adding 3 to
        // 1,3,3 places it after both 3s, and adding 2 places it between 1 and 3.
        boolean atSpace = false;
        ListNode2 dissector = endpoints.head;
        while (dissector != null && atSpace == false) {
          double value = ((EdgeEndpoint) dissector.value).coord;
          if (value > ec) {
            EdgeEndpoint ee = new EdgeEndpoint(e, ec, ecSide, isSource);
            dissector = endpoints.insertBefore(ee, dissector);
            atSpace = true;
          } else {
            dissector = LinkedNodeList.nextNode(dissector);
          }
        }
        if (atSpace == false) {
          EdgeEndpoint ee = new EdgeEndpoint(e, ec, ecSide, isSource);
          endpoints.add(ee);
        }
      }
    }
  }
  
  /**
   * Adds an endpoint that is already built.
   * 
   * @param ee an endpoint to add
   */
  public final void addEndpoint(final EdgeEndpoint ee) {
    if (ee.coord < getStartCoord()) return;
    else if (ee.coord > getEndCoord()) return;
    else {
      if (endpoints == null) {
        endpoints = new LinkedNodeList();
        endpoints.add(ee);
      } else {
        boolean atSpace = false;
        ListNode2 dissector = endpoints.head;
        while (dissector != null && atSpace == false) {
          double value = ((EdgeEndpoint) dissector.value).coord;
          // Unlike the other overload, an endpoint with the same edge and end at an equal
          // coordinate is not added twice.
          if (value > ee.coord) {
            dissector = endpoints.insertBefore(ee, dissector);
            atSpace = true;
          } else if (value < ee.coord) {
            dissector = LinkedNodeList.nextNode(dissector);
          } else {
            // same coordinate: stop if this endpoint is already present
            EdgeEndpoint deusEx = (EdgeEndpoint) dissector.value;
            if (deusEx.edge == ee.edge && deusEx.sourceEnd == ee.sourceEnd)
              atSpace = true;
            else
              dissector = LinkedNodeList.nextNode(dissector);
          }
        }
        if (atSpace == false) {
          endpoints.add(ee);
        }
      }
    }
  }
  
  /**
   * Removes an endpoint at a location.
   * 
   * @param e the edge
   * @param ec the coordinate of the endpoint
   * @param isSource <code>true</code> if the endpoint is a source endpoint, or
   * <code>false</code> if the endpoint is a target endpoint
   */
  public final void removeEndpoint(final Edge e, final double ec,
      final boolean isSource) {
    // Coordinates are matched by exact double equality, and only the first match is removed.
    if (endpoints == null) return;
    
    boolean lookSafe = false;
    ListCursor endpointPin = endpoints.cursor();
    while (endpointPin.hasCurrent() && lookSafe == false) {
      EdgeEndpoint po = (EdgeEndpoint) endpointPin.current();
      if (e == po.edge && ec == po.coord && isSource == po.sourceEnd) {
        endpoints.remove(endpointPin);
        lookSafe = true;
      }
      
      endpointPin.advance();
    }
  }
  
  /**
   * Removes an endpoint that is already in hand.
   * 
   * @param ee an endpoint to remove
   */
  public final void removeEndpoint(final EdgeEndpoint ee) {
    // Matching is by identity, so an equal but distinct endpoint is not removed.
    if (endpoints == null) return;
    
    boolean lookSafe = false;
    ListCursor endpointPin = endpoints.cursor();
    while (endpointPin.hasCurrent() && lookSafe == false) {
      if (ee == (EdgeEndpoint) endpointPin.current()) {
        endpoints.remove(endpointPin);
        lookSafe = true;
      }
      
      endpointPin.advance();
    }
  }
  
  ////
  // 
  // mechanics
  
  private void updateBounds(final boolean atStart) {
    // Only one bound is reset, taken from the segment's start or end coordinate.
    if (atStart == true) leftBound = getStartCoord();
    else rightBound = getEndCoord();
  }
}
