/*
 * Enlarges graph nodes by grid-aligned padding and later shrinks them back, moving node positions
 * and edge end points to match. createBox builds a CellBox, stores it in a node map registered
 * with the graph under MIN_DIST_KEY, and sets the node's padded size. compact records each edge's
 * direction and end offsets at both ends, then applies each box's shift. Finally it releases every
 * store and removes the registration, so one compact call ends the object's use of them.
 */
package fentaro;

/**
 * Pads cells to grid-aligned minimum distances and moves their edge
 * end points accordingly.
 */

public final class MinDistLayout {
  public LayoutGraph graph;
  /**
   * Grid step for the padding; it must be nonzero, since CellBox divides by it.
   */
  int gridSize;
  /** Key under which the cell box map is registered with the graph */
  public static final String MIN_DIST_KEY = "MIN_DIST_DP_KEY";
  public NodeMap boxes;
  /**
   * Per-edge data written by compact before any node moves: Fwd entries are read for a cell's
   * out-edges and Bwd entries for its in-edges, holding directions here and end offsets in posFwd
   * and posBwd.
   */
  PropertyStore dirsFwd;
  PropertyStore dirsBwd;
  PropertyStore posFwd;
  PropertyStore posBwd;

  public MinDistLayout(LayoutGraph graph, int grid) {
    super();
    this.graph = graph;
    gridSize = grid;
    dirsFwd = graph.newPropertyStore();
    dirsBwd = graph.newPropertyStore();
    posFwd = graph.newPropertyStore();
    posBwd = graph.newPropertyStore();
    // Registered under MIN_DIST_KEY so the boxes can be reached through the graph until
    // detachFields removes the registration again.
    boxes = graph.newNodeMap();
    graph.registerNodeMap(MIN_DIST_KEY, boxes);
  }

  /**
   * The box is created before setNodeSize so that it captures the unpadded size. The new size is
   * the cell's getX and getY values plus the padding sums; for example, getX 5 with slots 2 and 3
   * at 10 and 20 gives a first size component of 35.
   */
  private CellBox createBox(Node2 cell, double leftPad, double topPad,
      double rightPad, double bottomPad) {
    if (boxes == null) {
      return null;
    }

    CellBox cb = new CellBox(this, cell, leftPad, topPad, rightPad, bottomPad);
    boxes.put(cell, cb);

    LayoutGraph g = (LayoutGraph) cb.cell.graph;
    double x = g.getX(cb.cell);
    double y = g.getY(cb.cell);

    // the first two paddings are vertical, the other two horizontal
    for (int i = 0; i < cb.padded.length; i++) {
      if (i == 0 || i == 1) {
        y += cb.padded[i];
      } else {
        x += cb.padded[i];
      }
    }

    graph.setNodeSize(cell, new Size(x, y));
    return cb;
  }

  /**
   * Called last in compact, because the loop before it still reads all four stores and the box
   * map.
   */
  private void detachFields() {
    graph.release(dirsFwd);
    graph.release(dirsBwd);
    graph.release(posFwd);
    graph.release(posBwd);
    graph.removeDataProvider(MIN_DIST_KEY);
    graph.release(boxes);
  }


  /**
   * Takes the first two bend points, from the reversed list when increasing is false, and
   * classifies that segment; the list needs at least two points. Equal x gives UP if y grows,
   * otherwise DOWN (equal y included). If x differs, the result is LEFT when x grows, otherwise
   * RIGHT. Example: (0,0) then (0,5) gives UP forward and DOWN backward.
   */
  final DirectionKind directionOf(Edge edge, boolean increasing) {
    LinkedNodeList bends = graph.bendPoints(edge);

    if (!increasing) {
      bends.reverse();
    }
    Point p0 = (Point) bends.pollFirst();
    Point p1 = (Point) bends.pollFirst();

    if (p0.x == p1.x) {
      if (p0.y < p1.y) {
        return DirectionKind.UP;
      } else {
        return DirectionKind.DOWN;
      }
    }

    if (p0.x < p1.x) {
      return DirectionKind.LEFT;
    } else {
      return DirectionKind.RIGHT;
    }
  }

  public final void compact() {
    CellBox cb;
    Point p;

    if (boxes == null) {
      return;
    }

    Point dp;
    DirectionKind dir;

    // Directions and offsets are recorded for every edge before any node moves, so each shift
    // below starts from the pre-compact values even when both ends of an edge are padded.
    for (EdgeCursor i = graph.edges.cursor(); i.hasCurrent(); i.advance()) {
      Edge e = i.currentEdge();
      dirsFwd.put(e, this.directionOf(e, true));
      dirsBwd.put(e, this.directionOf(e, false));
      posFwd.put(e, graph.forwardOffset(e));
      posBwd.put(e, graph.backwardOffset(e));
    }


    for (NodeIterator nit = graph.nodes.cursor(); nit.hasCurrent(); nit.advance()) {
      Node2 n = nit.currentNode();
      cb = (CellBox) boxes.get(n);

      if (cb != null) {
        boolean has = false;

        for (int k = 0; k < cb.padded.length; k++) {
          if (cb.padded[k] > 0) {
            has = true;

            break;
          }
        }

        // Same steps as CellBox.shiftCell: restore the size, move by slot 2 in x and slot 0 in y,
        // then shift end points by the slot that matches each recorded direction.
        if (has) {
          p = cb.owner.graph.location(cb.cell);
          Point np = new Point(p.x + cb.padded[2], p.y + cb.padded[0]);

          cb.owner.graph.setNodeSize(cb.cell, cb.origin);
          cb.owner.graph.setLocation(cb.cell, np);

          for (EdgeCursor outIt = cb.cell.outEdges(); outIt.hasCurrent();
               outIt.advance()) {
            Edge outE = outIt.currentEdge();
            dp = (Point) cb.owner.posFwd.get(outE);
            dir = (DirectionKind) cb.owner.dirsFwd.get(outE);

            if (dir.is(DirectionKind.DOWN)) {
              cb.owner.graph.setFwdPoint(outE,
                  new Point(dp.x, dp.y + cb.padded[0]));
            } else if (dir.is(DirectionKind.UP)) {
              cb.owner.graph.setFwdPoint(outE,
                  new Point(dp.x, dp.y - cb.padded[1]));
            } else if (dir.is(DirectionKind.RIGHT)) {
              cb.owner.graph.setFwdPoint(outE,
                  new Point(dp.x + cb.padded[2], dp.y));
            } else if (dir.is(DirectionKind.LEFT)) {
              cb.owner.graph.setFwdPoint(outE,
                  new Point(dp.x - cb.padded[3], dp.y));
            }
          }

          for (EdgeCursor inIt = cb.cell.inEdges(); inIt.hasCurrent();
               inIt.advance()) {
            Edge inE = inIt.currentEdge();
            dp = (Point) cb.owner.posBwd.get(inE);
            dir = (DirectionKind) cb.owner.dirsBwd.get(inE);

            if (dir.is(DirectionKind.DOWN)) {
              cb.owner.graph.setBwdPoint(inE,
                  new Point(dp.x, dp.y + cb.padded[0]));
            } else if (dir.is(DirectionKind.UP)) {
              cb.owner.graph.setBwdPoint(inE,
                  new Point(dp.x, dp.y - cb.padded[1]));
            } else if (dir.is(DirectionKind.RIGHT)) {
              cb.owner.graph.setBwdPoint(inE,
                  new Point(dp.x + cb.padded[2], dp.y));
            } else if (dir.is(DirectionKind.LEFT)) {
              cb.owner.graph.setBwdPoint(inE,
                  new Point(dp.x - cb.padded[3], dp.y));
            }
          }
        }
      }
    }

    this.detachFields();
  }
}
