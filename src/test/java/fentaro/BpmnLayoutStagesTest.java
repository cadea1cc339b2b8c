/*
 * Builds a small graph with a group node and three sized, placed nodes, then records two of them
 * as members in the node map stored under the group property key. It runs the group stage and
 * checks that the group's box afterwards encloses both members but not the third node.
 */
package fentaro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stages around the BPMN layout.
 */
public class BpmnLayoutStagesTest {

    /**
     * All four comparisons are strict, so a node touching the group's border counts as not inside;
     * the group must leave a margin around each member.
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
        g.setProperty("BpmnElementPlacerStage_BPMN_GROUP", groups);
        Node2 group = g.createNode();
        g.setSize(group, 10, 10);
        Node2 a = g.createNode();
        g.setSize(a, 60, 40);
        g.setLocation(a, 100, 50);
        Node2 b = g.createNode();
        g.setSize(b, 60, 40);
        g.setLocation(b, 250, 120);
        Node2 outsider = g.createNode();
        g.setSize(outsider, 60, 40);
        g.setLocation(outsider, 400, 300);
        groups.put(a, group);
        groups.put(b, group);

        // The group node was given only a 10 by 10 size and no location, so passing needs the
        // stage to move and grow it around the members.
        new GroupLayoutStage((byte) 1).apply(g);

        assertTrue(inside(g, a, group));
        assertTrue(inside(g, b, group));
        assertTrue(!inside(g, outsider, group));
    }
}
