/*
 * Lays out a five-node process: a start, a task, and a gateway that splits into two paths meeting
 * at the end. It does this once for each orientation value 0 and 1, then checks that every edge
 * runs forward from its source along the flow axis and that no two node boxes overlap. The node
 * helper only creates and sizes nodes, so all positions come from BpmnLayouter.
 */
package fentaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The BPMN layout (BpmnLayouter, as BpmnRenderer and FlowchartLayouter run it) on a small process.
 */
public class BpmnLayouterOrientationTest {

    private static Node2 node(LayoutGraph g, double w, double h) {
        Node2 n = g.createNode();
        g.setSize(n, w, h);
        return n;
    }

    /**
     * Both axes use open intervals, so boxes that merely share a border pass; only boxes with a
     * common interior on x and y at once fail.
     */
    private static void assertNoOverlap(LayoutGraph g) {
        Node2[] nodes = g.getNodeArray();
        for (int i = 0; i < nodes.length; i++) {
            for (int j = i + 1; j < nodes.length; j++) {
                Bounds4 p = g.getNodeLayout(nodes[i]);
                Bounds4 q = g.getNodeLayout(nodes[j]);
                assertFalse(nodes[i] + " overlaps " + nodes[j],
                        p.getX() < q.getX() + q.getWidth() && q.getX() < p.getX() + p.getWidth()
                        && p.getY() < q.getY() + q.getHeight() && q.getY() < p.getY() + p.getHeight());
            }
        }
    }

    @Test
    public void flowFollowsOrientationWithoutOverlap() {
        // Both orientation values are tried; the branch below expects left to right for
        // ORIENTATION_LEFT_RIGHT and top down for the other value.
        for (byte orientation = 0; orientation <= 1; orientation++) {
            LayoutGraph g = new CachedGraph();
            Node2 start = node(g, 30, 30);
            Node2 task = node(g, 100, 60);
            Node2 gateway = node(g, 40, 40);
            Node2 other = node(g, 100, 60);
            Node2 end = node(g, 30, 30);
            Edge[] edges = {g.createEdge(start, task), g.createEdge(task, gateway), g.createEdge(gateway, other),
                g.createEdge(gateway, end), g.createEdge(other, end)};
            BpmnLayouter layouter = new BpmnLayouter();
            layouter.setOrientation(orientation);
            layouter.doLayout(g);
            for (Edge e : edges) {
                if (orientation == BpmnLayouter.ORIENTATION_LEFT_RIGHT) {
                    // Centres rather than corners are compared, so nodes of different widths, such
                    // as the 30 wide start and the 100 wide task, are judged alike.
                    assertTrue(e + " runs left to right", g.getCenterX(e.source) < g.getCenterX(e.target));
                } else {
                    assertTrue(e + " runs top down", g.getCenterY(e.source) < g.getCenterY(e.target));
                }
            }
            assertNoOverlap(g);
        }
    }
}
