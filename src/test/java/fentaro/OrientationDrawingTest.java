/*
 * Lays out graphs of 100 by 50 nodes with BpmnLayouter in left-right orientation and checks the
 * edge ends and routes afterwards. The first test requires each edge to leave its source and enter
 * its target on a left or right side. The second rebuilds each route as the editor draws it,
 * simplified by ShapeUtils.simplifyPath, and requires that no segment enters a node other than the
 * edge's own ends.
 */
package fentaro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J31/J56: after the orientation button switches a diagram to left-right, the automatic layout
 * (BpmnLayouter as the BPMN, flowchart, swim lane and generic layouters run it in layout mode 0)
 * reroutes only the long edges; every other edge keeps its left-right route, leaving its source on
 * the right and entering its target on the left (reversed for a back edge).
 */
public class OrientationDrawingTest {

    /**
     * Only x is compared: within 1 of the node's left border or of its right border. The point's y
     * is not checked.
     */
    private static boolean onSide(LayoutGraph g, Node2 v, Point p) {
        return Math.abs(p.x - g.getX(v)) < 1 || Math.abs(p.x - g.getX(v) - g.getWidth(v)) < 1;
    }

    /** Nodes of 100x50 joined by the links, laid out left to right by the BPMN layouter. */
    private static LayoutGraph leftRightLayout(int nodes, int[][] links) {
        LayoutGraph g = new CachedGraph();
        Node2[] n = new Node2[nodes];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.setSize(n[i], 100, 50);
        }
        for (int[] l : links) {
            g.createEdge(n[l[0]], n[l[1]]);
        }
        BpmnLayouter layouter = new BpmnLayouter();
        // The orientation must be set before doLayout, which lays the graph out and leaves the
        // result on g.
        layouter.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);
        layouter.doLayout(g);
        return g;
    }

    @Test
    public void leftRightEdgesEndOnTheSidesOfTheirNodes() {
        // Seven nodes where edge 6->0 closes a cycle, so one edge is laid out as a back edge.
        LayoutGraph g = leftRightLayout(7, new int[][] {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {2, 4}, {3, 5}, {4, 6}, {5, 6}, {6, 0}});
        for (Edge e : g.getEdgeArray()) {
            assertTrue(e.source().index() + "->" + e.target().index() + " leaves " + g.getSourcePointAbs(e),
                    onSide(g, e.source(), g.getSourcePointAbs(e)));
            assertTrue(e.source().index() + "->" + e.target().index() + " enters " + g.getTargetPointAbs(e),
                    onSide(g, e.target(), g.getTargetPointAbs(e)));
        }
    }

    /**
     * A loop-back edge rerouted in left-right orientation, drawn as the editor draws it (after
     * ShapeUtils.simplifyPath), passes through no node other than its ends.
     */
    @Test
    public void simplifiedLeftRightRoutesKeepOutOfNodes() {
        // Edge 3->4 appears twice as a parallel edge, and 5->0 runs back to the start.
        LayoutGraph g = leftRightLayout(6, new int[][] {{0, 1}, {0, 2}, {1, 3}, {3, 4}, {3, 5}, {2, 3}, {5, 0}, {3, 4}});
        for (Edge e : g.getEdgeArray()) {
            // The route is the absolute source point, then the bends, then the absolute target
            // point.
            java.util.List<MutablePoint> path = new java.util.ArrayList<MutablePoint>();
            path.add(new MutablePoint((float) g.getSourcePointAbs(e).x, (float) g.getSourcePointAbs(e).y));
            for (Point b : g.getPoints(e)) {
                path.add(new MutablePoint((float) b.x, (float) b.y));
            }
            path.add(new MutablePoint((float) g.getTargetPointAbs(e).x, (float) g.getTargetPointAbs(e).y));
            path = ShapeUtils.simplifyPath(path);
            for (int k = 0; k + 1 < path.size(); k++) {
                MutablePoint a = path.get(k), b = path.get(k + 1);
                for (Node2 v : g.getNodeArray()) {
                    if (v == e.source() || v == e.target()) {
                        continue;
                    }
                    // The node box is shrunk by 1 on each side, so a segment that runs along a
                    // border or touches it does not count as a hit.
                    double x1 = g.getX(v) + 1, y1 = g.getY(v) + 1, x2 = g.getX(v) + g.getWidth(v) - 1, y2 = g.getY(v) + g.getHeight(v) - 1;
                    // Tests the segment's bounding box against the shrunken box. For a horizontal
                    // or vertical segment that box is the segment itself.
                    boolean hit = Math.max(a.x, b.x) > x1 && Math.min(a.x, b.x) < x2 && Math.max(a.y, b.y) > y1 && Math.min(a.y, b.y) < y2;
                    assertTrue(e.source().index() + "->" + e.target().index() + " crosses node " + v.index(), !hit);
                }
            }
        }
    }
}
