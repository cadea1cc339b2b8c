/*
 * Checks RecursiveGroupLayouter on a two-level group hierarchy described by the GroupingKeys maps,
 * the parent lookup of AdjacencyIndex over those same maps, and GraphReducer.transitiveClosure on
 * a plain chain. The helpers build nodes, attach the three key maps as graph properties and
 * compare layout boxes. group must run after every node exists, because it walks getNodeArray to
 * give each node its id.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Grouped graphs (RecursiveGroupLayouter over the grouping keys) and the graph reductions the
 * crossing reduction rests on.
 */
public class GroupLayoutTest {

    private static Node2 node(LayoutGraph g, double x, double y, double w, double h) {
        Node2 n = g.createNode();
        g.setSize(n, w, h);
        g.setLocation(n, x, y);
        return n;
    }

    /** Sets the grouping keys: ids are the nodes themselves, parents as given, groups flagged. */
    private static void group(LayoutGraph g, Node2[] children, Node2[] parents, Node2[] groups) {
        NodeMap ids = g.createNodeMap();
        NodeMap parentIds = g.createNodeMap();
        NodeMap isGroup = g.createNodeMap();
        // Every node, group or not, is its own id, so a parent entry can name the parent node
        // directly; nodes missing from children get no parent entry at all.
        for (Node2 v : g.getNodeArray()) {
            ids.setObject(v, v);
        }
        // children and parents are parallel arrays: children[i] is placed in parents[i], so both
        // must have the same length.
        for (int i = 0; i < children.length; i++) {
            parentIds.setObject(children[i], parents[i]);
        }
        for (Node2 v : groups) {
            isGroup.setBoolean(v, true);
        }
        g.setProperty(GroupingKeys.NODE_ID_KEY, ids);
        g.setProperty(GroupingKeys.PARENT_NODE_ID_KEY, parentIds);
        g.setProperty(GroupingKeys.GROUP_KEY, isGroup);
    }

    /**
     * Containment is inclusive on all four sides, so a child touching the group border still
     * counts as inside.
     */
    private static boolean inside(LayoutGraph g, Node2 inner, Node2 outer) {
        Bounds4 p = g.getNodeLayout(inner);
        Bounds4 q = g.getNodeLayout(outer);
        return p.getX() >= q.getX() && p.getY() >= q.getY()
                && p.getX() + p.getWidth() <= q.getX() + q.getWidth()
                && p.getY() + p.getHeight() <= q.getY() + q.getHeight();
    }

    @Test
    public void nestedGroupsEncloseTheirChildren() {
        LayoutGraph g = new CachedGraph();
        Node2 outer = node(g, 0, 0, 10, 10);
        Node2 inner = node(g, 0, 0, 10, 10);
        Node2 a = node(g, 100, 100, 40, 30);
        Node2 b = node(g, 200, 150, 30, 30);
        Node2 c = node(g, 300, 300, 50, 20);
        Node2 d = node(g, 600, 0, 30, 30);
        g.createEdge(a, b);
        g.createEdge(c, d);
        g.createEdge(d, a);
        // This builds outer holding a, b and inner, and inner holding c; d stays outside every
        // group, and its edges to c and a cross group borders.
        group(g, new Node2[] {a, b, inner, c}, new Node2[] {outer, outer, outer, inner}, new Node2[] {outer, inner});

        new RecursiveGroupLayouter(RecursiveGroupLayouter.defaultLayouter).doLayout(g);

        assertTrue(inside(g, c, inner));
        assertTrue(inside(g, inner, outer));
        assertTrue(inside(g, a, outer));
        assertTrue(inside(g, b, outer));
        // the layouter keeps the content where it was: a and b keep their distance
        assertEquals(100, g.getNodeLayout(b).getX() - g.getNodeLayout(a).getX(), 1e-6);
        assertEquals(50, g.getNodeLayout(b).getY() - g.getNodeLayout(a).getY(), 1e-6);
        // d belongs to no group, so its box must not lie within outer's.
        assertTrue(!inside(g, d, outer));
        // The layouter neither adds nor removes nodes or edges.
        assertEquals(6, g.getNodeArray().length);
        assertEquals(3, g.getEdgeArray().length);
    }

    @Test
    public void groupHierarchyFindsTheChildHoldingANode() {
        LayoutGraph g = new CachedGraph();
        Node2 outer = node(g, 0, 0, 10, 10);
        Node2 inner = node(g, 0, 0, 10, 10);
        Node2 c = node(g, 0, 0, 10, 10);
        Node2 d = node(g, 0, 0, 10, 10);
        group(g, new Node2[] {inner, c}, new Node2[] {outer, inner}, new Node2[] {outer, inner});
        AdjacencyIndex h = new AdjacencyIndex(g);
        // Trace for c, which lies in inner, which lies in outer: the child of outer on c's path is
        // inner; asked for inner, the answer is c itself; asked for null, the top level, it is
        // outer.
        assertEquals(inner, h.connectingNode(c, outer));
        assertEquals(c, h.connectingNode(c, inner));
        assertEquals(outer, h.connectingNode(c, null));
        // d has no parent, so no child of outer holds it, yet against the top level it is still
        // found.
        assertNull(h.connectingNode(d, outer));
        assertNotNull(h.connectingNode(d, null));
    }

    @Test
    public void transitiveClosureAddsTheImpliedEdges() {
        Graph g = new Graph();
        Node2 a = g.createNode();
        Node2 b = g.createNode();
        Node2 c = g.createNode();
        Node2 d = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, c);
        g.createEdge(c, d);
        // The chain a→b→c→d has 3 edges; the closure adds a→c, a→d and b→d for 6 in all, and no
        // reverse edge such as d→a.
        GraphReducer.transitiveClosure(g);
        assertNotNull(a.getEdgeTo(c));
        assertNotNull(a.getEdgeTo(d));
        assertNotNull(b.getEdgeTo(d));
        assertNull(d.getEdgeTo(a));
        assertEquals(6, g.edges.count);
    }
}
