/*
 * Tests two BPMN layout stages on small hand-built graphs. GroupLayoutStage must fit a group node
 * around the nodes that a node map assigns to it. BpmnDummyInserter.collapseChains must merge a
 * path through a dummy node back into one edge. Each test builds a CachedGraph, runs a single
 * call, and then checks the geometry, the bend order or the node count.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stages around the BPMN layout.
 */
public class BpmnLayoutStagesTest {

    /**
     * Uses strict comparisons on all four sides, so an inner box that touches the outer box's
     * border counts as outside. For example, a at x 100 with width 60 reaches 160, so the group's
     * right edge must lie beyond 160.
     */
    private static boolean inside(LayoutGraph g, Node2 inner, Node2 outer) {
        Bounds4 p = g.getNodeLayout(inner);
        Bounds4 q = g.getNodeLayout(outer);
        return p.getX() > q.getX() && p.getY() > q.getY()
                && p.getX() + p.getWidth() < q.getX() + q.getWidth()
                && p.getY() + p.getHeight() < q.getY() + q.getHeight();
    }

    /**
     * After the layout a group encloses exactly its members, wherever the layout put it.
     */
    @Test
    public void groupEnclosesItsMembers() {
        LayoutGraph g = new CachedGraph();
        NodeMap groups = g.createNodeMap();
        // The member-to-group map goes into the graph under this key; without it the group would
        // have no members to enclose.
        g.setProperty("BpmnElementPlacerStage_BPMN_GROUP", groups);
        Node2 group = g.createNode();
        // A 10 by 10 group cannot hold a 60 by 40 member, so the assertions pass only if the stage
        // resizes and moves it.
        g.setSize(group, 10, 10);
        Node2 a = g.createNode();
        g.setSize(a, 60, 40);
        g.setLocation(a, 100, 50);
        Node2 b = g.createNode();
        g.setSize(b, 60, 40);
        g.setLocation(b, 250, 120);
        Node2 outsider = g.createNode();
        g.setSize(outsider, 60, 40);
        // Members a and b span x 100 to 310 and y 50 to 160, and the outsider starts at 400,300,
        // so a group that hugs its members must leave it out.
        g.setLocation(outsider, 400, 300);
        groups.put(a, group);
        groups.put(b, group);

        new GroupLayoutStage((byte) 1).apply(g);

        assertTrue(inside(g, a, group));
        assertTrue(inside(g, b, group));
        assertTrue(!inside(g, outsider, group));
    }

    /**
     * Collapsing a chain through one dummy gives the original edge the bends of both segments in
     * path order.
     */
    @Test
    public void collapsedChainKeepsTheSegmentBendsInOrder() {
        LayoutGraph g = new CachedGraph();
        Node2 a = g.createNode(), dummy = g.createNode(), b = g.createNode();
        Edge original = g.createEdge(a, b);
        // The original edge is taken out of the graph, leaving only the two segments through the
        // dummy; the test then reads its points back after the collapse.
        g.removeEdge(original);
        g.getBends(g.createEdge(a, dummy)).addPoint(50, 10);
        g.getBends(g.createEdge(dummy, b)).addPoint(80, 20);
        // getType answers 1 for the dummy and 0 for the end nodes, and every other NodeView method
        // returns the removed edge.
        EdgeVertexMapper evMap = new EdgeVertexMapper() {
            public NodeView getVertexInfo(Node2 v) {
                return (NodeView) java.lang.reflect.Proxy.newProxyInstance(NodeView.class.getClassLoader(),
                        new Class[] { NodeView.class },
                        (proxy, m, args) -> m.getName().equals("getType") ? (Object) (byte) (v == dummy ? 1 : 0) : original);
            }
            public TileContext getEdgeInfo(Edge e) { return null; }
        };

        BpmnDummyInserter.collapseChains(g, evMap);

        // Concatenates the points in path order, so the position of each bend in the string shows
        // its order along the edge.
        String path = "";
        for (Point p : g.getPoints(original)) {
            path += " " + p.x + "," + p.y;
        }
        // The first check is needed because indexOf returns -1 for a missing point. Without it, a
        // path lacking 50,10 would still pass the second check whenever 80,20 is present.
        assertTrue(path, path.indexOf("50.0,10.0") >= 0 && path.indexOf("50.0,10.0") < path.indexOf("80.0,20.0"));
        // Only a and b remain, so the collapse also removed the dummy node.
        assertEquals(2, g.nodeCount());
    }
}
