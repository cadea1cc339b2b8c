/*
 * Builds a three-generation family: grandparents pointing to family1, which points to son and
 * daughter, and son and wife pointing to family2, which points to grandson. Each node's kind is
 * kept in a node map registered on the graph under FAMILY_TYPE_KEY, which the layouter reads.
 * After doLayout the test checks that no two boxes overlap, that children lie below their parents,
 * that each family node is centred strictly between its parents with its edges meeting the right
 * boxes, and that couples share a row. The box helpers allow 1e-6 for overlaps and half a unit for
 * edge endpoints.
 */
package fentaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * GenealogyLayouter on a small family graph: parents point to their family node, the family node
 * points to the children.
 */
public class GenealogyLayoutTest {

    private static Node2 node(LayoutGraph g, NodeMap types, String type, double w, double h) {
        Node2 n = g.createNode();
        g.setSize(n, w, h);
        // All nodes start at the origin, fully overlapping, so any layout that passed without
        // moving them would fail the overlap check.
        g.setLocation(n, 0, 0);
        types.setObject(n, type);
        return n;
    }

    private static boolean overlap(Bounds4 a, Bounds4 b) {
        // Only strict interior overlap counts; boxes that merely touch pass, because each
        // comparison is shrunk by 1e-6.
        return a.getX() < b.getX() + b.getWidth() - 1e-6 && b.getX() < a.getX() + a.getWidth() - 1e-6
                && a.getY() < b.getY() + b.getHeight() - 1e-6 && b.getY() < a.getY() + a.getHeight() - 1e-6;
    }

    private static double center(LayoutGraph g, Node2 v) {
        Bounds4 b = g.getNodeLayout(v);
        return b.getX() + b.getWidth() / 2;
    }

    /**
     * Half a unit of slack lets an endpoint lying on the box border count as touching.
     */
    private static boolean touches(Bounds4 b, Point p) {
        return p.x >= b.getX() - 0.5 && p.x <= b.getX() + b.getWidth() + 0.5
                && p.y >= b.getY() - 0.5 && p.y <= b.getY() + b.getHeight() + 0.5;
    }

    @Test
    public void childrenBelowParentsWithoutOverlaps() {
        LayoutGraph g = new CachedGraph();
        NodeMap types = g.createNodeMap();
        String m = GenealogyLayouter.MALE_VALUE;
        String f = GenealogyLayouter.FEMALE_VALUE;
        String fam = GenealogyLayouter.FAMILY_VALUE;
        Node2 grandpa = node(g, types, m, 60, 30);
        Node2 grandma = node(g, types, f, 60, 30);
        Node2 family1 = node(g, types, fam, 10, 10);
        Node2 son = node(g, types, m, 60, 30);
        Node2 daughter = node(g, types, f, 60, 30);
        Node2 wife = node(g, types, f, 60, 30);
        Node2 family2 = node(g, types, fam, 10, 10);
        Node2 grandson = node(g, types, m, 60, 30);
        g.createEdge(grandpa, family1);
        g.createEdge(grandma, family1);
        g.createEdge(family1, son);
        g.createEdge(family1, daughter);
        g.createEdge(son, family2);
        g.createEdge(wife, family2);
        g.createEdge(family2, grandson);
        // The type map must be registered before canLayout and doLayout are called.
        g.setProperty(GenealogyLayouter.FAMILY_TYPE_KEY, types);

        GenealogyLayouter layouter = new GenealogyLayouter();
        assertTrue(layouter.canLayout(g));
        layouter.doLayout(g);

        Node2[] nodes = g.getNodeArray();
        // The layout neither adds nor removes nodes.
        assertTrue(nodes.length == 8);
        for (int i = 0; i < nodes.length; i++) {
            for (int j = i + 1; j < nodes.length; j++) {
                assertFalse("overlap " + i + " " + j, overlap(g.getNodeLayout(nodes[i]), g.getNodeLayout(nodes[j])));
            }
        }
        // every child lies below each parent of its family
        for (Node2 family : new Node2[] {family1, family2}) {
            for (NodeIterator parents = family.predecessors(); parents.ok(); parents.next()) {
                Bounds4 p = g.getNodeLayout(parents.node());
                for (NodeIterator children = family.successors(); children.ok(); children.next()) {
                    Bounds4 c = g.getNodeLayout(children.node());
                    assertTrue(c.getY() >= p.getY() + p.getHeight());
                }
            }
        }
        // a family node lies between its two parents, and its edges end at its children
        for (Node2 family : new Node2[] {family1, family2}) {
            // firstIn and its nextIn are the family's two incoming edges; every family here has
            // exactly two parents, so nextIn is not null.
            double a = center(g, family.firstIn.source);
            double b = center(g, family.firstIn.nextIn.source);
            double x = center(g, family);
            // Strict comparison: a family centred exactly on one parent fails.
            assertTrue(Math.min(a, b) < x && x < Math.max(a, b));
            for (EdgeCursor ec = family.outEdges(); ec.ok(); ec.next()) {
                // Each outgoing edge must end on its child's box and start on the family node's
                // box.
                assertTrue(touches(g.getNodeLayout(ec.edge().target), g.getTargetPointAbs(ec.edge())));
                assertTrue(touches(g.getNodeLayout(family), g.getSourcePointAbs(ec.edge())));
            }
        }
        // the couples stand side by side
        assertTrue(Math.abs(g.getNodeLayout(grandpa).getY() - g.getNodeLayout(grandma).getY()) < 1e-6);
        assertTrue(Math.abs(g.getNodeLayout(son).getY() - g.getNodeLayout(wife).getY()) < 1e-6);
    }
}
