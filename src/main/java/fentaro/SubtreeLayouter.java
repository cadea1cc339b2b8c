package fentaro;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A layouter that uses two layouters. The fallback layouter handles graphs that
 * consist of a single part and lays out each longer path on its own. Every such
 * path is then replaced by a dummy node and the remaining graph is laid out with
 * the core layouter. The created dummy nodes are published under the
 * DUMMY_NODE_KEY while the core layouter runs, and the paths are moved back
 * to the positions of their dummy nodes afterwards.
 */
public final class SubtreeLayouter implements Filter
{

  /**
   * Key under which the set of dummy nodes is published to the core layouter; it is set only while
   * the core layouter runs.
   */
  public static final Object DUMMY_NODE_KEY = "y.layout.tree.TreeComponentLayouter.DUMMY_NODE_DPKEY";

  /**
   * The layouter for the graph in which the paths are replaced by dummy nodes.
   */
  private Filter layouter;

  /**
   * The layouter for graphs with a single part and for each single path.
   */
  private Filter fallback;
  
  /**
   * determines whether the final drawing may be mirrored
   */
  public boolean flipEnabled;

  /**
   * Creates a new SubtreeLayouter with the given fallback layouter.
   */
  public SubtreeLayouter(Filter fallback) {
	  this.fallback = fallback;
  }

  @Override
  public final boolean isReady(LayoutGraph layoutGraph) {
    // The core layouter is set only through setLayouter and the fallback only through the
    // constructor, so both must be supplied before layout.
    return layouter != null && fallback != null;
  }

  /**
   * Lays out the graph. This layouter is customizable with two
   * layouters, layouter and fallback.
   */
  @Override
  public final void layout(final LayoutGraph graph) {

    // One node list per part; edgesPerPart later uses the same order, so edges[i] belongs to
    // paths[i].
    NodeList[] paths = GraphOrdering.computeParts(graph);

    // A single part holding every node leaves nothing to replace, so the fallback lays out the
    // whole graph; graphs that are not face simple go through a SelfLoopRouter around the
    // fallback.
    if (paths.length == 1 && paths[0].size() == graph.nodes.count) {
      if (Planarity.isFaceSimple(graph)) {
        fallback.layout(graph);
      } else {
        final SelfLoopRouter selfLoopRouter = new SelfLoopRouter(fallback);
        selfLoopRouter.layout(graph);
      }
      return;
    } else if (GraphOrdering.isAcyclic(graph)) {
      fallback.layout(graph);
      return;
    } else {

      // reverse every edge while the parts are computed again
      {
        // The parts are computed a second time on the reversed graph, so that a graph that forms
        // one part only in reverse direction also goes to the fallback.
        EdgeCursor ec = graph.edges.cursor();
        while (ec.ok()) {
          graph.reverseEdge(ec.current());
          ec.next();
        }
      }

      final NodeList[] reversedPaths = GraphOrdering.computeParts(graph);

      // reverse the edges back
      {
        // Reversing every edge a second time restores the original directions, which all later
        // steps rely on.
        EdgeCursor ec = graph.edges.cursor();
        while (ec.ok()) {
          graph.reverseEdge(ec.current());
          ec.next();
        }
      }

      if (reversedPaths.length == 1 && reversedPaths[0].size() == graph.nodes.count) {
        if (Planarity.isFaceSimple(graph)) {
          fallback.layout(graph);
        } else {
          final SelfLoopRouter selfLoopRouter = new SelfLoopRouter(fallback);
          selfLoopRouter.layout(graph);
        }
        return;
      }

      final GraphRemover remover = new GraphRemover(graph);
      final Set dummyNodes = new HashSet();
      final EdgeList[] edges = GraphOrdering.edgesPerPart(graph, paths);

      // stores the LayoutBlock objects of the paths that are replaced by dummy nodes
      final List layoutBlocks = new ArrayList();

      // remove all edges and nodes
      remover.removeAllNodes();

      // Only paths with more than two nodes are replaced; shorter ones stay in the graph for the
      // core layouter.
      for (int i = 0; i < paths.length; ++i) {
        final NodeList path = paths[i];
        final EdgeList pathEdges = edges[i];
        path.firstNode();
        if (path.size() > 2) {

          // Only this path's edges are restored, so the fallback lays out just this path.
          GraphRemover.restoreEdges(graph, pathEdges.firstValue());

          // store the old dimension
          final Dimension oldGraphSize = graph.getDimension();

          fallback.layout(graph);

          // compute the bounding box of the path without its first node,
          // including the bends of the path's edges

          double minX = Double.MAX_VALUE;
          // Start values at the opposite extremes so the first node sets the box;
          // -Double.MAX_VALUE is used because Double.MIN_VALUE is positive.
          double minY = Double.MAX_VALUE;
          double maxX = -Double.MAX_VALUE;
          double maxY = -Double.MAX_VALUE;

          {
            final NodeCursor nc = path.nodes();
            // The first node is left out, as it stays in the graph and anchors the dummy edge;
            // with more than two nodes at least two nodes remain, so the box is never empty.
            nc.next();
            for (; nc.ok(); ) {
              final Bounds4 bounds = graph.getBox(nc.current());

              minX = Math.min(minX, bounds.getX());
              minY = Math.min(minY, bounds.getY());
              // Right and bottom come from location plus size, e.g. x 10 and width 30 give maxX
              // 40.
              maxX = Math.max(maxX, bounds.getX() + bounds.getWidth());
              maxY = Math.max(maxY, bounds.getY() + bounds.getHeight());
              nc.next();
            }

            // iterate over all bends that are already computed and update
            // the bounding box
            for (EdgeCursor ec = pathEdges.firstValue(); ec.ok(); ) {
              // Bends are points, so they widen the box only by their own coordinates.
              final BendList bends = graph.getBends(ec.current());

              Point current;
              for (int j = 0; j < bends.size(); j++) {
                current = bends.pointAt(j);
                minX = Math.min(minX, current.x);
                minY = Math.min(minY, current.y);
                maxX = Math.max(maxX, current.x);
                maxY = Math.max(maxY, current.y);
              }

              ec.next();
            }

            path.nodes().next();
            final Node2 dummy = graph.createNode();

            dummyNodes.add(dummy);

            // The dummy node gets the size of the path's box and starts at the graph size from
            // before the fallback ran.
            final Bounds4 bounds = graph.getBox(dummy);

            // adjust size of the dummy node
            bounds.setSize(maxX - minX, maxY - minY);
            // place the dummy node at the old graph size
            bounds.setLocation(oldGraphSize.width, oldGraphSize.height);

            // create the (new) dummy edge
            final Edge dummyEdge = graph.createEdge(path.first(), dummy);

            // finally remove the path nodes
            remover.removeNodeList(path);

            remover.removeAllNodes();

            // create the layout block and add it to the list
            final LayoutBlock block = new LayoutBlock();

            block.edge = dummyEdge;
            block.node = dummy;
            // This box holds the path's position from the fallback layout and later serves as the
            // origin when the path is moved.
            block.bounds = new Rectangle3(minX, minY, maxX - minX, maxY - minY);
            block.path = path;
            block.pathEdges = edges[i];

            layoutBlocks.add(block);
          }
        }
      }

      remover.pruneNodesAndEdges();

      // remove the nodes of all replaced paths
      for (int i = 0; i < layoutBlocks.size(); i++) {
        // The first node of each replaced path stays in the graph, since the dummy edge starts
        // there.
        final NodeCursor nc = ((LayoutBlock) layoutBlocks.get(i)).path.nodes();
        // skip the first node
        nc.next();
        for (; nc.ok(); ) {
          remover.removeNode(nc.current());
          nc.next();
        }
      }

      // Answers true only for the dummy nodes, so the core layouter can tell them apart.
      final NodeSetFilter2 layoutFilter = new NodeSetFilter2(dummyNodes);

      // layout the actual graph while a data provider marks the dummy nodes
      layoutWithFilter(graph, layoutFilter);

      remover.pruneNodesAndEdges();

      // iterate over all layout blocks and move each path to the position of
      // its dummy node, mirrored according to the direction of the dummy edge
      int orientationChanges = 0;
      // Path sizes are summed, negative where the path was flipped, e.g. a flipped path of 5 nodes
      // and an unflipped one of 3 give -2, which later mirrors the drawing on that axis.
      int flipChanges = 0;
      for (int layoutBlockIterator = 0; layoutBlockIterator < layoutBlocks.size(); ++layoutBlockIterator) {
        final LayoutBlock layoutBlock = (LayoutBlock) layoutBlocks.get(layoutBlockIterator);

        // Read before the dummy edge is removed below; it is put back in front of the bends of the
        // edges that leave the first node.
        final Point startPoint = graph.getBends(layoutBlock.edge).firstPoint();

        // determine which orientation should be used for the incident edges of
        // the path
        BendList bends;
        boolean vertical = true;
        // vertical is true when the first segment of the dummy edge spans more in x than in y,
        // e.g. source (0,0) and first bend (50,10) give true; it picks the corner point added
        // below.
        if ((bends = graph.getBends(layoutBlock.edge)).size() > 0) {
          final Point source = graph.sourcePoint(layoutBlock.edge);
          final Point firstBend = bends.pointAt(0);
          if (Math.abs(source.x - firstBend.x) > Math.abs(source.y - firstBend.y)) {
            vertical = true;
          } else {
            vertical = false;
          }
        } else {
          final Point source = graph.sourcePoint(layoutBlock.edge);
          final Point target = graph.targetPoint(layoutBlock.edge);
          if (Math.abs(source.x - target.x) > Math.abs(source.y - target.y)) {
            vertical = true;
          } else {
            vertical = false;
          }
        }

        //get the bounds of the dummy node
        final Bounds4 currentPathBounds = graph.getBox(layoutBlock.node);

        //dummy layout bounds
        final double xInitialCenter = layoutBlock.bounds.getX() + layoutBlock.bounds.getWidth() / 2.0d;
        final double yInitialCenter = layoutBlock.bounds.getY() + layoutBlock.bounds.getHeight() / 2.0d;

        //dummy node center
        final double xCurrentNodeCenter = currentPathBounds.getX() + currentPathBounds.getWidth() / 2.0d;
        // Center of the dummy node as the core layouter placed it.
        final double yCurrentNodeCenter = currentPathBounds.getY() + currentPathBounds.getHeight() / 2.0d;

        //first node in the path
        NodeCursor nc = layoutBlock.path.nodes();

        graph.getBox(nc.current());

        // determine whether the path has to be flipped along the x axis or not
        final boolean flipX = graph.targetPoint(layoutBlock.edge).x < graph.sourcePoint(layoutBlock.edge).x;

        // determine whether the path has to be flipped along the y axis or not
        final boolean flipY = graph.targetPoint(layoutBlock.edge).y < graph.sourcePoint(layoutBlock.edge).y;

        // Both flip directions are taken from the dummy edge's end points, so it can be removed
        // only after they are read.
        graph.removeEdge(layoutBlock.edge);

        // sum up the path sizes, counted negative for flipped paths
        orientationChanges += flipX ? -layoutBlock.path.size() : layoutBlock.path.size();
        flipChanges += flipY ? -layoutBlock.path.size() : layoutBlock.path.size();

        // skip the first node
        nc.next();

        //iterate over the path again and relocate the nodes such that they
        //are positioned at the corresponding dummy node
        for (; nc.ok(); ) {
          final Bounds4 currentNodeBounds = graph.getBox(nc.current());
          final double xCurrentCenter = currentNodeBounds.getX() + currentNodeBounds.getWidth() / 2.0d;
          final double yCurrentCenter = currentNodeBounds.getY() + currentNodeBounds.getHeight() / 2.0d;

          double xNewCenter = 0.0;
          double yNewCenter = 0.0;

          // X Coordinate
          if (flipX) {
            // this mirrors the node's center position at the Y-Axis
            xNewCenter = xCurrentNodeCenter - (xCurrentCenter - xInitialCenter);
          } else {
            // New center is the dummy center plus the offset from the old box center, e.g. old box
            // center 100, node center 130 and dummy center 400 give 430, or 370 when flipped.
            xNewCenter = xCurrentNodeCenter + (xCurrentCenter - xInitialCenter);
          }

          //  Y Coordinate analogously
          if (flipY) {
            yNewCenter = yCurrentNodeCenter - (yCurrentCenter - yInitialCenter);
          } else {
            yNewCenter = yCurrentNodeCenter + (yCurrentCenter - yInitialCenter);
          }

          // set the new nodes location
          currentNodeBounds.setLocation(xNewCenter - currentNodeBounds.getWidth() / 2.0, yNewCenter - currentNodeBounds.getHeight() / 2.0);

          nc.next();

        }

        // bend coordinates, which are used to update edges of the current path
        double xCurrentCoord = 0.0d;
        double yCurrentCoord = 0.0d;

        // this list holds all intermediate points for the current edge
        final List updatedBendPoints = new ArrayList(6);

        // iterate over all edges of current path
        for (EdgeCursor ec = layoutBlock.pathEdges.firstValue(); ec.ok(); ) {

          // clear the bend list
          updatedBendPoints.clear();

          bends = graph.getBends(ec.current());

          // now iterate over all bend points
          updatedBendPoints.clear();

          for (int bendLocationIterator = 0; bendLocationIterator < bends.size(); ++bendLocationIterator) {
            final Point bendLocation = bends.pointAt(bendLocationIterator);
            xCurrentCoord = bendLocation.x;
            yCurrentCoord = bendLocation.y;

            // X Coordinate
            if (flipX) {
              // this mirrors the bend position at the Y-Axis
              xCurrentCoord = xCurrentNodeCenter - (xCurrentCoord - xInitialCenter);
            } else {
              // Bends move by the same mapping as the node centers, so the edges keep their shape
              // relative to the nodes.
              xCurrentCoord = xCurrentNodeCenter + (xCurrentCoord - xInitialCenter);
            }

            //  Y Coordinate analogously
            if (flipY) {
              yCurrentCoord = yCurrentNodeCenter - (yCurrentCoord - yInitialCenter);
            } else {
              yCurrentCoord = yCurrentNodeCenter + (yCurrentCoord - yInitialCenter);
            }

            updatedBendPoints.add(new Point(xCurrentCoord, yCurrentCoord));

          }

          // The bend list is refilled in the same order with the moved points.
          bends.clear();
          for (int newBendsIterator = 0; newBendsIterator < updatedBendPoints.size(); ++newBendsIterator) {
            final Point newBendLocation = (Point) updatedBendPoints.get(newBendsIterator);
            bends.addPoint(newBendLocation.x, newBendLocation.y);
          }

          // Edges that leave the first node, which did not move, are joined to its new position.
          if (ec.current().source == layoutBlock.path.first()) {
            // we have to restore the original start point
            // as bend and update the corresponding path
            final Point lastBend = bends.lastPoint();
            bends.appendPoint(new Point(flipX ? -lastBend.x : lastBend.x, flipY ? -lastBend.y : lastBend.y));
            bends.prependPoint(startPoint);
            final Point edgeSource = graph.sourcePoint(ec.current());
            final Point edgeTarget = bends.size() > 0 ? bends.pointAt(0) : graph.targetPoint(ec.current());
            final LinkedNodeList path = graph.getPathList(ec.current());

            if (vertical) {
              // The corner point gives the edge one horizontal and one vertical leg, e.g. source
              // (0,0) and target (40,60) give (40,0).
              path.addFirst(new Point(edgeTarget.x, edgeSource.y));
            } else {
              path.addFirst(new Point(edgeSource.x, edgeTarget.y));
            }

            graph.setPath(ec.current(), path);

          } else {

            // mirror the first bend and insert it in front
            final Point firstBend = bends.firstPoint();
            bends.prependPoint(new Point(flipX ? -firstBend.x : firstBend.x, flipY ? -firstBend.y : firstBend.y));
          }

          ec.next();
        }
        // The dummy node is removed only after its path has been moved into its place.
        graph.removeNode(layoutBlock.node);
      }

      // mirror the whole drawing along each axis whose sum is negative
      if (isFlipEnabled() && (orientationChanges < 0 || flipChanges < 0)) {
        // Mirroring runs only when flipEnabled is set and a sum is negative.
        for (NodeCursor nc = graph.nodes.cursor(); nc.ok(); ) {
          Node2 current = nc.current();
          final Bounds4 nodeBounds = graph.getBox(current);

          if (orientationChanges < 0) {
            // Using -x - width keeps the box over the mirrored range, e.g. [10,30] becomes
            // [-30,-10].
            nodeBounds.setLocation(-nodeBounds.getX() - nodeBounds.getWidth(),
                                   nodeBounds.getY());
          }
          if (flipChanges < 0) {
            nodeBounds.setLocation(nodeBounds.getX(),
                                   -nodeBounds.getY() - nodeBounds.getHeight());
          }

          // update incident edges
          for (EdgeCursor ec = current.incidentEdges(); ec.ok(); ec.next()) {
            Edge currentEdge = ec.current();
            // add mirrored copies of the first and the last bend
            BendList bendList = graph.getBends(currentEdge);
            Point first = bendList.firstPoint();
            bendList.prependPoint(new Point(orientationChanges < 0 ? -first.x : first.x,
                                            flipChanges < 0 ? -first.y : first.y));
            Point last = bendList.lastPoint();
            bendList.appendPoint(new Point(orientationChanges < 0 ? -last.x : last.x,
                                           flipChanges < 0 ? -last.y : last.y));
            // update paths
            LinkedNodeList pathList = graph.getPathList(currentEdge);
            // Every path point is negated in place on the mirrored axes, then written back to the
            // edge.
            for (ListNode2 currentNode = pathList.head; currentNode != null; currentNode = currentNode.next) {
              Point currentPoint = (Point) currentNode.value;
              currentNode.value =
                  new Point(orientationChanges < 0 ? -currentPoint.x : currentPoint.x,
                            flipChanges < 0 ? -currentPoint.y : currentPoint.y);
            }
            graph.setPath(currentEdge, pathList);

          }
          nc.next();
        }
      }
      //clear list
      layoutBlocks.clear();
    }

  }

  /**
   * Runs the layouter on the given graph and sets the given data provider.
   * After that it removes the data provider from the graph.
   * @param graph the graph that should be layouted
   * @param filter the filter for the layouter
   */
  private void layoutWithFilter(final LayoutGraph graph, final PropertyReader filter) {
    final Filter layouter = getLayouter();
    // The filter is visible under DUMMY_NODE_KEY only for this one core layout run and is removed
    // afterwards.
    graph.setLayoutData(DUMMY_NODE_KEY, filter);
    layouter.layout(graph);
    graph.removeLayoutData(DUMMY_NODE_KEY);

  }

  /**
   * Implementation of Filter#getLayouter()
   */
  @Override
  public final Filter getLayouter() {
    return layouter;
  }

  /**
   * Implementation of Filter#setLayouter(Layouter)
   */
  @Override
  public final void setLayouter(Filter layouter) {
    this.layouter = layouter;
  }

  /**
   * Gets the fallback.
   * @return the fallback
   */
  private Filter getFallback() {
    return fallback;
  }

  /**
   * Sets the fallback.
   * @param fallback the fallback to set
   */
  private void setFallback(Filter fallback) {
    this.fallback = fallback;
  }

  /**
   * Indicates whether the final drawing may be mirrored.
   * @return <code>true</code> if mirroring is enabled; <code>false</code> otherwise.  
   */
  private boolean isFlipEnabled() {
    return flipEnabled;
  }

  /**
   * @param flipEnabled determines whether the flip functionality should be enabled.
   */
  private void setFlipEnabled(boolean flipEnabled) {
    this.flipEnabled = flipEnabled;
  }
}
