/*
 * labeling and helper must be set before run; a null strategy leaves the longest path positions as
 * they are. run fills two temporary edge maps and lets helper build the Segment graphs. It then
 * adds the labeling's constraints, runs the strategy and measures the result from coordinates.
 */
package fentaro;

import java.util.List;

/**
 * One compaction of an orthogonal representation: builds the segment graphs from the directions
 * and minimum lengths of the edges and the size constraints of the labeling, lets the strategy
 * improve them passes times and writes the grid point of every node. width, height, area and
 * edgeLength (the total edge length) are those of the result, in grid units.
 */
final class CompactionRun {

  int passes = 1;
  CompactionStep strategy;
  CompactionHelper helper;
  AnalysisContext labeling;
  // set once a strategy has been applied
  boolean compacted;

  double width;
  double height;
  double area;
  double edgeLength;

  final void run(NodeMap coordinates) {
    Flags2 mesh = labeling.graph;
    Graph graph = mesh.getGraph();
    PropertyStore direction = graph.createEdgeMap();
    PropertyStore minDist = graph.createEdgeMap();
    Edge[] edges = graph.edgeArray();
    for (int i = 0; i < edges.length; i++) {
      // The index maps as follows: TOP 0 gives 3 (NORTH), RIGHT 1 gives 0 (EAST), BOTTOM 2 gives 1
      // (SOUTH) and LEFT 3 gives 2 (WEST); an edge without a box counts as EAST.
      LabelBox box = labeling.getLabelBox(edges[i]);
      // label boxes run TOP, RIGHT, BOTTOM, LEFT; the helper's directions EAST, SOUTH, WEST, NORTH
      direction.put(edges[i], box == null ? CompactionHelper.EAST : (box.outDegreeIndex + 3) & 3);
      minDist.put(edges[i], labeling.getMinDist(edges[i]));
    }
    helper.build(mesh, direction, minDist);

    // size constraints: a minimum distance along the axis in which the two nodes differ
    List constraints = labeling.getConstraints();
    for (int i = 0; i < constraints.size(); i++) {
      Constraint c = (Constraint) constraints.get(i);
      // Nodes in one x Segment lie on one vertical line, so their distance must be kept in y;
      // otherwise it is kept in x.
      SegmentGraph g = helper.g0.segmentOf(c.from) == helper.g0.segmentOf(c.to) ? helper.g1 : helper.g0;
      CompactionSegment a = g.segmentOf(c.from), b = g.segmentOf(c.to);
      if (a == b) {
        continue;
      }
      // The edge follows the present order of the two Segments; equal positions put from first.
      if (a.position <= b.position) {
        g.addEdge(a, b, c.length);
      } else {
        g.addEdge(b, a, c.length);
      }
    }
    // Positions are recomputed only when constraints may have raised them.
    if (!constraints.isEmpty()) {
      helper.g0.computeLongestPaths();
      helper.g1.computeLongestPaths();
    }

    if (strategy != null) {
      for (int i = 0; i < passes; i++) {
        strategy.apply(helper.problem, helper.g0, helper.g1);
      }
      compacted = compacted || passes > 0;
    }
    helper.writeCoordinates(coordinates);

    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (NodeIterator ni = graph.nodes(); ni.hasCurrent(); ni.advance()) {
      Point p = (Point) coordinates.getValue(ni.node());
      minX = Math.min(minX, p.x);
      minY = Math.min(minY, p.y);
      maxX = Math.max(maxX, p.x);
      maxY = Math.max(maxY, p.y);
    }
    double length = 0;
    for (int i = 0; i < edges.length; i++) {
      if (mesh.isRedirected(edges[i])) {
        continue;
      }
      Point s = (Point) coordinates.getValue(edges[i].source);
      Point t = (Point) coordinates.getValue(edges[i].target);
      // Each edge that is not redirected adds its Manhattan length.
      length += Math.abs(s.x - t.x) + Math.abs(s.y - t.y);
    }
    // An empty graph leaves the extremes at plus or minus Double.MAX_VALUE, so its size is set to
    // 0 instead.
    width = edges.length == 0 && graph.nodes.count == 0 ? 0 : maxX - minX;
    height = graph.nodes.count == 0 ? 0 : maxY - minY;
    area = width * height;
    edgeLength = length;
    graph.disposeEdgeMap(direction);
    graph.disposeEdgeMap(minDist);
  }
}
