/*
 * Small-graph checks of three layouters. ForceDirectedLayout3 must leave no overlapping nodes,
 * DefaultLayouter must move only free nodes that overlap and keep the padding, and GraphCopier2
 * must copy node boxes and edges. graph builds n nodes of 30 × 20 with edges given as index pairs,
 * and overlap and assertNoOverlaps test node boxes.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Layout families on small graphs: overlap removal under the force-directed layouts, and the
 * graph copy the multi-page layout builds its pages with.
 */
public class LayoutFamiliesTest {

  private static CachedGraph graph(int n, int[][] edges) {
    CachedGraph g = new CachedGraph();
    Node2[] v = new Node2[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 20);
    }
    for (int[] e : edges) {
      g.createEdge(v[e[0]], v[e[1]]);
    }
    return g;
  }

  private static boolean overlap(LayoutGraph g, Node2 a, Node2 b) {
    Bounds4 p = g.getNodeBox(a), q = g.getNodeBox(b);
    // The 1e-6 slack lets boxes that touch, or overlap only by rounding error, count as apart.
    return p.getX() < q.getX() + q.getWidth() - 1e-6 && q.getX() < p.getX() + p.getWidth() - 1e-6
        && p.getY() < q.getY() + q.getHeight() - 1e-6 && q.getY() < p.getY() + p.getHeight() - 1e-6;
  }

  private static void assertNoOverlaps(LayoutGraph g) {
    Node2[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++) {
      for (int j = i + 1; j < v.length; j++) {
        assertFalse(v[i] + " overlaps " + v[j], overlap(g, v[i], v[j]));
      }
    }
  }

  @Test
  public void forceDirectedOverlapRemovalLeavesNoOverlaps() {
    CachedGraph g = graph(6, new int[][] {{0, 1}, {1, 2}, {2, 0}, {3, 4}, {4, 5}, {2, 3}});
    int i = 0;
    for (Node2 n : g.getNodeArray()) {
      // Positions (13i mod 40, 7i mod 25) pack the six 30 × 20 nodes into a small area. Node 1 at
      // (13, 7), for example, overlaps node 0 at (0, 0).
      g.setLocation(n, (i * 13) % 40, (i * 7) % 25);
      i++;
    }
    // The seeded generator makes every run take the same steps.
    ForceDirectedLayout3 layouter = new ForceDirectedLayout3(new ShuffleRandom(7L), 5.0);
    assertTrue(layouter.accepts(g));
    layouter.layout(g);
    assertNoOverlaps(g);
  }

  @Test
  public void overlapRemovalMovesOnlyTheFreeNodesThatOverlap() {
    CachedGraph g = graph(3, new int[0][]);
    Node2[] v = g.getNodeArray();
    g.setLocation(v[0], 0, 0);
    // v[1] at (10, 5) overlaps the fixed v[0] by 20 × 15. v[2] at (200, 200) touches nothing.
    g.setLocation(v[1], 10, 5);
    g.setLocation(v[2], 200, 200);
    NodeMap fixed = g.createNodeMap();
    fixed.setBoolean(v[0], true);
    g.setProperty(DefaultLayouter.FIXED_NODE_KEY, fixed);
    DefaultLayouter layouter = new DefaultLayouter();
    layouter.setPadding(4);
    layouter.doLayout(g);
    assertNoOverlaps(g);
    // the fixed node and the node clear of the others stay where they were
    assertEquals(0, g.getX(v[0]), 1e-9);
    assertEquals(0, g.getY(v[0]), 1e-9);
    assertEquals(200, g.getX(v[2]), 1e-9);
    assertEquals(200, g.getY(v[2]), 1e-9);
    // the free node keeps the padding to the fixed one on the side of the smaller overlap
    assertTrue(g.getY(v[1]) >= 20 + 4 - 1e-9 || g.getX(v[1]) >= 30 + 4 - 1e-9);
  }

  @Test
  public void pageCopyKeepsNodeLayoutAndEdges() {
    CachedGraph g = graph(3, new int[][] {{0, 1}, {1, 2}});
    Node2[] v = g.getNodeArray();
    g.setLocation(v[0], 10, 20);
    g.setLocation(v[1], 100, 20);
    g.setLocation(v[2], 100, 120);
    g.setSize(v[2], 50, 40);
    LayoutGraph copy = (LayoutGraph) new GraphCopier2(new BaseGraphCopier() {
    }).copy(g);
    assertEquals(3, copy.nodeCount());
    assertEquals(2, copy.edgeCount());
    Node2[] w = copy.getNodeArray();
    // Nodes are paired by array position, so the copy must also keep the node order. v[2] also
    // checks the changed 50 × 40 size.
    for (int i = 0; i < 3; i++) {
      assertEquals(g.getX(v[i]), copy.getX(w[i]), 1e-9);
      assertEquals(g.getY(v[i]), copy.getY(w[i]), 1e-9);
      assertEquals(g.getWidth(v[i]), copy.getWidth(w[i]), 1e-9);
    }
    assertTrue(w[0].getEdgeBetween(w[1]) != null);
    assertTrue(w[1].getEdgeBetween(w[2]) != null);
  }
}
