/*
 * Builds a fixed 13-node tree in a CachedGraph and gives every node the same placer through a node
 * map registered under LayoutContext2.NODE_PLACER_KEY. It then runs LayoutContext2 and checks the
 * resulting boxes: each is placed at a finite point, each child lies wholly below its parent, and
 * no two boxes overlap. The assistant test also marks nodes 1 and 2 under
 * AssistantTreePlacer.assistantKey and requires the other root children below both of them.
 */
package fentaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The node placers built on AbstractTreeLayout, run by the generic tree layouter (LayoutContext2).
 */
public class DualSideTreeLayoutTest {

  /**
   * Parent-child pairs by index. Root 0 has five children, nodes 1, 3 and 5 have children of their
   * own, and the path 0-3-8-9 is the deepest at three edges.
   */
  private static final int[][] EDGES = {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {1, 6}, {1, 7}, {3, 8}, {8, 9},
      {5, 10}, {5, 11}, {5, 12}};

  private static CachedGraph tree() {
    CachedGraph g = new CachedGraph();
    Node2[] v = new Node2[13];
    for (int i = 0; i < v.length; i++) {
      v[i] = g.createNode();
      // Widths cycle through 30, 35 and 40 by index mod 3 (for example node 4 is 35 wide), and
      // every node is 20 high, so the placers face siblings of different widths.
      g.setSize(v[i], 30 + 5 * (i % 3), 20);
    }
    for (int[] e : EDGES) {
      g.createEdge(v[e[0]], v[e[1]]);
    }
    return g;
  }

  private static boolean overlap(Bounds4 p, Bounds4 q) {
    // Each comparison is shrunk by 1e-6, so boxes that touch, or overlap by less than that through
    // rounding, count as disjoint.
    return p.getX() < q.getX() + q.getWidth() - 1e-6 && q.getX() < p.getX() + p.getWidth() - 1e-6
        && p.getY() < q.getY() + q.getHeight() - 1e-6 && q.getY() < p.getY() + p.getHeight() - 1e-6;
  }

  private static CachedGraph layout(Object placer) {
    CachedGraph g = tree();
    NodeMap placers = g.createNodeMap();
    for (Node2 n : g.getNodeArray()) {
      // One placer instance serves every node of the tree.
      placers.set(n, placer);
    }
    g.addDataProvider(LayoutContext2.NODE_PLACER_KEY, placers);
    new LayoutContext2().layout(g);
    return g;
  }

  private static void assertBelowWithoutOverlaps(CachedGraph g) {
    Node2[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++) {
      Bounds4 b = g.getNodeBox(v[i]);
      // A coordinate of a million or more in either direction is treated as not placed.
      assertTrue(i + " at a finite place", Math.abs(b.getX()) < 1e6 && Math.abs(b.getY()) < 1e6);
    }
    for (int[] e : EDGES) {
      Bounds4 parent = g.getNodeBox(v[e[0]]), child = g.getNodeBox(v[e[1]]);
      // The child's top must be at or below the parent's bottom edge; a gap of zero passes.
      assertTrue(e[1] + " below " + e[0], child.getY() >= parent.getY() + parent.getHeight());
    }
    for (int i = 0; i < v.length; i++) {
      for (int j = i + 1; j < v.length; j++) {
        assertFalse(i + " overlaps " + j, overlap(g.getNodeBox(v[i]), g.getNodeBox(v[j])));
      }
    }
  }

  @Test
  public void dualSidePlacerPutsChildrenBelowWithoutOverlaps() {
    assertBelowWithoutOverlaps(layout(new DualSideTreeLayout()));
  }

  /** Assistants (1, 2) go beside a bus below the root, the other children (3, 4, 5) below them. */
  @Test
  public void assistantPlacerPutsAssistantsAboveTheOtherChildren() {
    CachedGraph g = tree();
    Node2[] v = g.getNodeArray();
    NodeMap placers = g.createNodeMap();
    NodeMap assistants = g.createNodeMap();
    AssistantTreePlacer placer = new AssistantTreePlacer();
    for (Node2 n : v) {
      placers.set(n, placer);
    }
    // Only nodes 1 and 2 are marked as assistants.
    assistants.setBoolean(v[1], true);
    assistants.setBoolean(v[2], true);
    g.addDataProvider(LayoutContext2.NODE_PLACER_KEY, placers);
    g.addDataProvider(AssistantTreePlacer.assistantKey, assistants);
    new LayoutContext2().layout(g);
    assertBelowWithoutOverlaps(g);
    for (int a = 1; a <= 2; a++) {
      for (int c = 3; c <= 5; c++) {
        assertTrue(c + " below assistant " + a,
            g.getNodeBox(v[c]).getY() >= g.getNodeBox(v[a]).getY() + g.getNodeBox(v[a]).getHeight());
      }
    }
    // the helper node the placer adds for the other children is gone again
    assertTrue(g.getNodeArray().length == 13);
  }

  @Test
  public void columnPlacerPutsChildrenBelowWithoutOverlaps() {
    assertBelowWithoutOverlaps(layout(new ColumnLayoutStrategy()));
  }
}
