/*
 * Grows each node to cover its labels before a minimum-distance layout, then shrinks it back
 * afterwards. placeLabels merges every label rectangle, offset from the node center, into the node
 * rectangle; where labels stick out, it stores the overhang per side in a CellBox and enlarges the
 * node in the shared MinDistLayout context. getLabelShapes splits such a node back into its inner
 * cell and its label rectangles. applyLayout restores the original size, shifts the node by its
 * paddings, pulls edge ends inward and disposes the context's maps. placeLabels must run first,
 * since both later methods read context and labelLayouts.
 */
package fentaro;

/**
 * Custom node label placing and positioning.
 */
public final class LabelPlacer2 {

  /**
   * Shared layout state created by placeLabels; applyLayout reads its boxes, edge maps and graph,
   * and sets it back to null when done.
   */
  public MinDistLayout context = null;
  /**
   * Maps each node whose labels reach outside it to its CellBox; the entry is null when the
   * context has no boxes map, and nodes that already cover their labels get no entry.
   */
  public NodeMap labelLayouts = null;

  private void placeLabels(final LayoutGraph graph, final int gridSize) {
    context = new MinDistLayout(graph, gridSize);

    final PropertyReader labelKeys = graph.getProperty("LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY");

    // Recreated on each call, so entries from an earlier run are dropped.
    labelLayouts = Containers.newObjectMap();

    if (labelKeys != null) {
      Node2 node;
      Bounds3 nodeBds;

      for (NodeIterator i = graph.nodes.nodeCursor(); i.hasCurrent(); i.advance()) {
        node = i.current();
        nodeBds = graph.nodeRect(node);

        final EdgeLabelLayout[] labels = (EdgeLabelLayout[]) labelKeys.getValue(i.current());
        if (labels != null && labels.length > 0) {
          Bounds3 labelBds;

          for (int j = 0; j < labels.length; j++) {
            labelBds = labels[j].layout.getBounds();
            // Label bounds are relative to the node center, so they are shifted by it before being
            // merged.
            labelBds = translate(labelBds, graph.getCenter(node));

            nodeBds = union(nodeBds, labelBds);
          }
        }

        // A fresh rectangle is compared with the merged one to tell whether any label reached
        // outside the node; if none did, the node gets no padding.
        final Bounds3 origBds = graph.nodeRect(node);
        if (!origBds.equals(nodeBds)) {
          // The four differences are how far the labels extend beyond each side; e.g. node
          // (0,0,40,20) and merged bounds (-10,-5,50,35) give top 5, bottom 10, left 10, right 0.
          double topDiff = origBds.originY - nodeBds.originY;

          double bottomDiff =
              nodeBds.originY + nodeBds.height - origBds.originY
                  - origBds.height;

          double leftDiff = origBds.originX - nodeBds.originX;

          double rightDiff =
              nodeBds.originX + nodeBds.width - origBds.originX
                  - origBds.width;

          CellBox nb;
          if (context.boxes == null) {
            nb = null;
          } else {
            nb = new CellBox(context, node, topDiff, bottomDiff, leftDiff, rightDiff);
            context.boxes.set(node, nb);

            // Enlarge the node by its paddings
            final LayoutGraph cellGraph = (LayoutGraph) nb.cell.graph;
            double width = cellGraph.getWidth(nb.cell);
            double height = cellGraph.getHeight(nb.cell);
            // Indices 0 and 1 (top and bottom, as getLabelShapes reads them) add to the height,
            // and the others (left and right) add to the width, so the enlarged node covers the
            // cell plus its labels.
            for (int k = 0; k < nb.padded.length; k++) {
              if (k != 0 && k != 1) {
                width += nb.padded[k];
              } else {
                height += nb.padded[k];
              }
            }
            context.graph.setSize(node, new Size(width, height));
          }
          labelLayouts.set(node, nb);
        }
      }
    }
  }

  private LinkedNodeList getLabelShapes(final LayoutGraph graph, final Node2 node) {
    final LinkedNodeList shapes = new LinkedNodeList();

    final PropertyReader labelKeys = graph.getProperty("LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY");

    final Bounds3 nodeBds = graph.nodeRect(node);

    // Without a CellBox the node was never padded, so the else branch returns only its rectangle.
    final CellBox nb = labelLayouts != null ? (CellBox) labelLayouts.get(node) : null;

    if (labelKeys != null && nb != null) {
      final double ch = nb.padded[0];
      final double cf = nb.padded[1];
      final double cl = nb.padded[2];
      final double cr = nb.padded[3];

      // Shrinks the padded node back to its inner cell; e.g. padded node (0,0,60,40) with top 5,
      // bottom 10, left 10, right 0 gives (10,5,50,25).
      final Bounds3 cellBds =
          new Bounds3(nodeBds.originX + cl, nodeBds.originY + ch, nodeBds.width - cl - cr,
              nodeBds.height - ch - cf);

      shapes.add(cellBds);

      final EdgeLabelLayout[] labels = (EdgeLabelLayout[]) labelKeys.getValue(node);
      if (labels != null && labels.length > 0) {
        Bounds3 labelBds;
        for (int i = 0; i < labels.length; ++i) {
          labelBds = labels[i].layout.getBounds();
          // Labels are laid out around the inner cell's center, (35,17.5) in that example, just as
          // placeLabels laid them out around the node's center.
          labelBds =
              translate(labelBds, new Point(cellBds.originX + cellBds.width * 0.5, cellBds
                  .originY + cellBds.height * 0.5));

          shapes.add(labelBds);
        }
      }
    } else {
      shapes.add(nodeBds);
    }

    return shapes;
  }

  @SuppressWarnings("unused")
  private static Point centerOf(final Bounds3 bounds) {
    return new Point(bounds.originX + bounds.width * 0.5, bounds.originY + bounds.height
        * 0.5);
  }

  /**
   * Moves the bounds by the vector d and keeps their size; this turns center-relative label bounds
   * into absolute ones.
   */
  public static Bounds3 translate(final Bounds3 bounds, final Point d) {
    return new Bounds3(d.x + bounds.originX, d.y + bounds.originY, bounds.width,
        bounds.height);
  }

  /**
   * Translates the results of the node label layout calculation into corresponding layouts.
   */
  private void applyLayout() {
    // Without a context or a boxes map there is nothing to undo, but context is still cleared at
    // the end.
    if (context != null && context.boxes != null) {
      // Directions and end points are saved for every edge before any node is moved or resized,
      // because the loop below changes node geometry and reads these saved values instead of live
      // ones.
      for (EdgeCursor cur = context.graph.edges.edgeCursor(); cur.hasCurrent(); cur.advance()) {
        final Edge e = cur.current();

        context.dirsFwd.set(e, context.directionOf(e, true));
        context.dirsBwd.set(e, context.directionOf(e, false));
        context.posFwd.set(e, context.graph.sourceLocation(e));
        context.posBwd.set(e, context.graph.targetLocation(e));
      }

      Node2 node2;
      CellBox cb;
      Point center;
      Point moveTo;

      for (NodeIterator j = context.graph.nodes.nodeCursor(); j.hasCurrent(); j.advance()) {
        node2 = j.current();

        if ((cb = (CellBox) context.boxes.get(node2)) == null) {
          continue;
        }

        // A node is restored only when at least one padding is positive; otherwise it is left as
        // it is.
        boolean padded = false;
        for (int k = 0; k < cb.padded.length; k++) {
          if (cb.padded[k] > 0) {
            padded = true;
            break;
          }
        }

        if (!padded) {
          continue;
        }

        center = cb.owner.graph.getLocation(cb.cell);
        // Shifts the location by the left and top padding, e.g. (100,50) with left 10 and top 5
        // becomes (110,55), before the original size cb.origin is set back.
        moveTo = new Point(center.x + cb.padded[2], center.y + cb.padded[0]);

        cb.owner.graph.setNodeSize(cb.cell, cb.origin);
        cb.owner.graph.moveTo(cb.cell, moveTo);

        // Edges from this node
        for (EdgeCursor ec1 = cb.cell.outEdges(); ec1.hasCurrent(); ec1.advance()) {
          final Edge edge = ec1.current();
          Point sourcePosFwd;
          LabelBox lb;

          sourcePosFwd = (Point) cb.owner.posFwd.get(edge);

          lb = (LabelBox) cb.owner.dirsFwd.get(edge);

          // Each source end is moved inward by the padding of the side it leaves from: down for
          // top, up for bottom, left for right and right for left; an end on none of these sides
          // is left unchanged.
          if (lb.isSide(LabelBox.TOP)) {
            cb.owner.graph.setSourcePoint(edge, new Point(sourcePosFwd.x, sourcePosFwd.y
                + cb.padded[0]));
          } else if (lb.isSide(LabelBox.BOTTOM)) {
            cb.owner.graph.setSourcePoint(edge, new Point(sourcePosFwd.x, sourcePosFwd.y
                - cb.padded[1]));
          } else if (lb.isSide(LabelBox.RIGHT)) {
            cb.owner.graph
                .setSourcePoint(edge, new Point(sourcePosFwd.x - cb.padded[3], sourcePosFwd.y));
          } else if (lb.isSide(LabelBox.LEFT)) {
            cb.owner.graph
                .setSourcePoint(edge, new Point(sourcePosFwd.x + cb.padded[2], sourcePosFwd.y));
          }
        }

        // Edges to this node
        for (EdgeCursor ec2 = cb.cell.inEdges(); ec2.hasCurrent(); ec2.advance()) {
          final Edge edge2 = ec2.current();
          Point sourcePosBwd;
          LabelBox lb2;

          // Incoming edges get the same shift per side, applied to the saved target location.
          sourcePosBwd = (Point) cb.owner.posBwd.get(edge2);

          lb2 = (LabelBox) cb.owner.dirsBwd.get(edge2);

          if (lb2.isSide(LabelBox.TOP)) {
            cb.owner.graph.setTargetPoint(edge2, new Point(sourcePosBwd.x, sourcePosBwd.y
                + cb.padded[0]));
          } else if (lb2.isSide(LabelBox.BOTTOM)) {
            cb.owner.graph.setTargetPoint(edge2, new Point(sourcePosBwd.x, sourcePosBwd.y
                - cb.padded[1]));
          } else if (lb2.isSide(LabelBox.RIGHT)) {
            cb.owner.graph
                .setTargetPoint(edge2, new Point(sourcePosBwd.x - cb.padded[3], sourcePosBwd.y));
          } else if (lb2.isSide(LabelBox.LEFT)) {
            cb.owner.graph
                .setTargetPoint(edge2, new Point(sourcePosBwd.x + cb.padded[2], sourcePosBwd.y));
          }

        }
      }

      // Cleanup
      context.graph.disposeMap(context.dirsFwd);
      context.graph.disposeMap(context.dirsBwd);
      context.graph.disposeMap(context.posFwd);
      context.graph.disposeMap(context.posBwd);
      // Besides the edge maps, the MIN_DIST_DP_KEY property and the boxes map are released, so the
      // context cannot be reused after this point.
      context.graph.removeProperty("MIN_DIST_DP_KEY");

      context.graph.disposeMap(context.boxes);
    }

    context = null;
  }

  private static Bounds3 union(final Bounds3 alpha, final Bounds3 beta) {
    // Smallest rectangle holding both inputs, built from the minimum and maximum of their edges on
    // each axis.
    double minX = Math.min(alpha.originX, beta.originX);
    double maxX = Math.max(alpha.originX + alpha.width, beta.originX + beta.width);
    double minY = Math.min(alpha.originY, beta.originY);
    double maxY = Math.max(alpha.originY + alpha.height, beta.originY + beta.height);
    return new Bounds3(minX, minY, maxX - minX, maxY - minY);
  }
}
