/*
 * Holds one graph node's padding and its unpadded size, so the node can be laid out enlarged and
 * later shrunk back. The constructor rounds four paddings up to whole grid steps and keeps each
 * pair at an even step count. It also reads the node size through the owner's graph. The private
 * helpers use that padding either to compute a padded size or to move the node and its edge end
 * points back.
 */
package fentaro;

public final class CellBox {
  /**
   * Indices into padded, matching the constructor: slot 0 takes the leftPad argument, slot 1
   * topPad, slot 2 rightPad and slot 3 bottomPad.
   */
  private static final byte SIDE_0 = 0;
  private static final byte SIDE_1 = 1;
  private static final byte SIDE_2 = 2;
  private static final byte SIDE_3 = 3;
  public Node2 cell;
  /**
   * Rounded paddings, one per slot; each value is a non-negative multiple of owner.gridSize.
   */
  public int[] padded;
  /**
   * Node size read from the graph when the box is built, and restored when the padding is removed.
   */
  Size origin;
  final MinDistLayout owner;

  public CellBox(MinDistLayout owner0, Node2 cell0, double leftPad,
      double topPad, double rightPad, double bottomPad) {
    super();
    owner = owner0;
    cell = cell0;
    padded = new int[4];
    // round each padding up to the grid; each pair must span an even number of cells
    int cLeftPad = Math.max(0, (int) Math.ceil(leftPad));
    int cTopPad = Math.max(0, (int) Math.ceil(topPad));
    int cRightPad = Math.max(0, (int) Math.ceil(rightPad));
    int cBottomPad = Math.max(0, (int) Math.ceil(bottomPad));
    // lp is the distance up to the next multiple of gridSize, or 0 when the value is already
    // aligned; a gridSize of 0 throws ArithmeticException here.
    int lp = cLeftPad % owner.gridSize == 0 ? 0 : (owner.gridSize
        - cLeftPad % owner.gridSize);
    int tp = cTopPad % owner.gridSize == 0 ? 0 : (owner.gridSize
        - cTopPad % owner.gridSize);

    // Example with gridSize 10: leftPad 3.2 gives 4, plus lp 6, for 10; topPad 20 gives tp 0. Then
    // (10+20)/10 = 3 is odd and lp > tp, so tp becomes 10 and top grows to 30, four steps in all.
    // On a tie, lp takes the extra step.
    if ((cLeftPad + lp + cTopPad + tp) / owner.gridSize % 2 == 1) {
      if (lp > tp) {
        tp += owner.gridSize;
      } else {
        lp += owner.gridSize;
      }
    }

    int rp = cRightPad % owner.gridSize == 0 ? 0 : (owner.gridSize
        - cRightPad % owner.gridSize);
    int bp = cBottomPad % owner.gridSize == 0 ? 0 : (owner.gridSize
        - cBottomPad % owner.gridSize);

    // Same parity fix for the second pair; here rp receives the extra step when rp and bp are
    // equal.
    if ((cRightPad + rp + cBottomPad + bp) / owner.gridSize % 2 == 1) {
      if (rp > bp) {
        bp += owner.gridSize;
      } else {
        rp += owner.gridSize;
      }
    }

    padded[SIDE_0] = cLeftPad + lp;
    padded[SIDE_1] = cTopPad + tp;
    padded[SIDE_2] = cRightPad + rp;
    padded[SIDE_3] = cBottomPad + bp;
    // Read before createBox enlarges the node, so origin holds the unpadded size.
    origin = owner.graph.nodeSize(cell);
  }

  private int getPadLeft() {
    return padded[SIDE_0];
  }

  private int getPadTop() {
    return padded[SIDE_1];
  }

  private int getPadRight() {
    return padded[SIDE_2];
  }

  private int getPadBottom() {
    return padded[SIDE_3];
  }

  /**
   * Adds slots 0 and 1 to the cell's getY value and slots 2 and 3 to its getX value, the same sums
   * createBox uses for the padded size.
   */
  private Size getPosition() {
    LayoutGraph g = (LayoutGraph) cell.graph;
    double x = g.getX(cell);
    double y = g.getY(cell);

    for (int i = 0; i < padded.length; i++) {
      if (i == SIDE_0 || i == SIDE_1) {
        y += padded[i];
      } else {
        x += padded[i];
      }
    }
    return new Size(x, y);
  }

  /**
   * Undoes the padding for this cell by restoring the origin size and moving the location by slot
   * 2 in x and slot 0 in y. It then moves each edge end point at the cell by the slot that matches
   * the edge's recorded direction. It reads owner.posFwd, dirsFwd, posBwd and dirsBwd, so those
   * stores must already hold entries for every edge at the cell, as compact fills them.
   */
  private void shiftCell() {
    CellBox cb = this;
    boolean has = false;

    for (int i = 0; i < cb.padded.length; i++) {
      if (cb.padded[i] > 0) {
        has = true;

        break;
      }
    }

    // With all slots zero, nothing about the cell or its edges is changed.
    if (!has) {
      return;
    }

    Point p = cb.owner.graph.location(cb.cell);
    Point np = new Point(p.x + cb.padded[SIDE_2], p.y + cb.padded[SIDE_0]);

    cb.owner.graph.setNodeSize(cb.cell, cb.origin);
    cb.owner.graph.setLocation(cb.cell, np);

    Point dp;
    DirectionKind dir;

    // Out-edges take their end point from posFwd and are shifted by the recorded direction: DOWN
    // adds slot 0 to y, UP subtracts slot 1, RIGHT adds slot 2 to x, and LEFT subtracts slot 3.
    for (EdgeCursor outIt = cb.cell.outEdges(); outIt.hasCurrent();
         outIt.advance()) {
      Edge outE = outIt.currentEdge();
      dp = (Point) cb.owner.posFwd.get(outE);
      dir = (DirectionKind) cb.owner.dirsFwd.get(outE);

      if (dir.is(DirectionKind.DOWN)) {
        cb.owner.graph.setFwdPoint(outE,
            new Point(dp.x, dp.y + cb.padded[SIDE_0]));
      } else if (dir.is(DirectionKind.UP)) {
        cb.owner.graph.setFwdPoint(outE,
            new Point(dp.x, dp.y - cb.padded[SIDE_1]));
      } else if (dir.is(DirectionKind.RIGHT)) {
        cb.owner.graph.setFwdPoint(outE,
            new Point(dp.x + cb.padded[SIDE_2], dp.y));
      } else if (dir.is(DirectionKind.LEFT)) {
        cb.owner.graph.setFwdPoint(outE,
            new Point(dp.x - cb.padded[SIDE_3], dp.y));
      }
    }

    // In-edges mirror the loop above, using posBwd, dirsBwd and setBwdPoint.
    for (EdgeCursor inIt = cb.cell.inEdges(); inIt.hasCurrent();
         inIt.advance()) {
      Edge inE = inIt.currentEdge();
      dp = (Point) cb.owner.posBwd.get(inE);
      dir = (DirectionKind) cb.owner.dirsBwd.get(inE);

      if (dir.is(DirectionKind.DOWN)) {
        cb.owner.graph.setBwdPoint(inE,
            new Point(dp.x, dp.y + cb.padded[SIDE_0]));
      } else if (dir.is(DirectionKind.UP)) {
        cb.owner.graph.setBwdPoint(inE,
            new Point(dp.x, dp.y - cb.padded[SIDE_1]));
      } else if (dir.is(DirectionKind.RIGHT)) {
        cb.owner.graph.setBwdPoint(inE,
            new Point(dp.x + cb.padded[SIDE_2], dp.y));
      } else if (dir.is(DirectionKind.LEFT)) {
        cb.owner.graph.setBwdPoint(inE,
            new Point(dp.x - cb.padded[SIDE_3], dp.y));
      }
    }
  }

  private Size getOrigin() {
    return origin;
  }

  /**
   * Returns true as soon as any slot is positive; every slot is at least 0 by construction.
   */
  private boolean hasPadding() {
    for (int i = 0; i < padded.length; i++) {
      if (padded[i] > 0) {
        return true;
      }
    }
    return false;
  }
}
