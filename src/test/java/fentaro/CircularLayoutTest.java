package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The circular and radial layouts on small graphs: a cycle ends up on one circle, and a radial
 * tree places every child further from the root than its parent, both without overlaps.
 */
public class CircularLayoutTest {

  private static CachedGraph graph(int n, int[][] edges) {
    CachedGraph g = new CachedGraph();
    Node2[] v = new Node2[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      // mixed sizes, so that corners and centres lie apart differently per node
      g.setSize(v[i], i % 2 == 0 ? 80 : 20, i % 3 == 0 ? 50 : 20);
      g.setLocation(v[i], (i * 37) % 90, (i * 53) % 70);
    }
    for (int[] e : edges) {
      g.createEdge(v[e[0]], v[e[1]]);
    }
    return g;
  }

  private static CachedGraph cycle(int n) {
    int[][] edges = new int[n][];
    for (int i = 0; i < n; i++) {
      edges[i] = new int[] {i, (i + 1) % n};
    }
    return graph(n, edges);
  }

  private static double distance(LayoutGraph g, Node2 v, double x, double y) {
    return Point.distance(x, y, g.getCenterX(v), g.getCenterY(v));
  }

  private static void assertNoOverlaps(LayoutGraph g) {
    Node2[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++) {
      for (int j = i + 1; j < v.length; j++) {
        Bounds4 p = g.getNodeBox(v[i]), q = g.getNodeBox(v[j]);
        assertFalse(v[i] + " overlaps " + v[j],
            p.getX() < q.getX() + q.getWidth() - 1e-6 && q.getX() < p.getX() + p.getWidth() - 1e-6
            && p.getY() < q.getY() + q.getHeight() - 1e-6 && q.getY() < p.getY() + p.getHeight() - 1e-6);
      }
    }
  }

  /** All node centres lie at one distance r from the origin, the centre of the layouts. */
  private static void assertOnOneCircle(LayoutGraph g, Node2[] v, double r) {
    assertTrue(r > 1);
    for (Node2 n : v) {
      assertEquals(n + " off the circle", r, distance(g, n, 0, 0), 1e-6);
    }
  }

  @Test
  public void cycleNodesEndUpOnOneCircleWithoutOverlaps() {
    // radius fitted to the node sizes, a fixed radius, and the order by angle around the centre
    for (int mode = 0; mode < 3; mode++) {
      CachedGraph g = cycle(8);
      CircularLayouter layouter = new CircularLayouter();
      layouter.fitToGraph = mode != 1;
      layouter.useAngularSequence = mode == 2;
      layouter.layout(g);
      Node2[] v = g.getNodeArray();
      assertOnOneCircle(g, v, distance(g, v[0], 0, 0));
      assertNoOverlaps(g);
    }
    // the radial layout puts the nodes it assigns on one circle around its centre
    CachedGraph g = cycle(6);
    RadialLayout radial = new RadialLayout();
    radial.nodeMap = g.createNodeMap();
    radial.padding = 30;
    radial.layout(g);
    assertTrue(radial.ordering.size() >= 3);
    Node2[] placed = new Node2[radial.ordering.size()];
    for (int i = 0; i < placed.length; i++) {
      placed[i] = (Node2) radial.ordering.get(i);
      assertTrue(radial.nodeMap.getBool(placed[i]));
    }
    assertOnOneCircle(g, placed, radial.radius);
  }

  @Test
  public void radialTreePlacesEachChildFurtherFromTheRootThanItsParent() {
    // the root has four children, every other inner node two
    int[][] edges = new int[28][];
    for (int i = 0; i < 28; i++) {
      edges[i] = new int[] {i < 4 ? 0 : i / 2 - 1, i + 1};
    }
    CachedGraph g = graph(29, edges);
    Node2[] v = g.getNodeArray();
    new RadialTreeLayouter().doLayout(g);
    // the root, the centroid of the tree, is put at the origin
    assertEquals(0, distance(g, v[0], 0, 0), 1e-6);
    for (int[] e : edges) {
      assertTrue(v[e[1]] + " not further out than " + v[e[0]],
          distance(g, v[e[1]], 0, 0) > distance(g, v[e[0]], 0, 0) + 1);
      // the edges keep their direction
      assertTrue(v[e[0]].firstOut != null && v[e[1]].firstIn.source == v[e[0]]);
    }
    assertNoOverlaps(g);
  }

  @Test
  public void orderingSequencerKeepsTheEdgesAndPlacesEveryNode() throws Exception {
    // a path (all bridges), a path of two parts and K4, each node once in the order
    int[][][] cases = {{{0, 1}, {1, 2}, {2, 3}, {3, 4}}, {{0, 1}, {1, 2}, {3, 4}, {4, 5}},
        {{0, 1}, {0, 2}, {1, 2}, {0, 3}, {1, 3}, {2, 3}}};
    for (int[][] edges : cases) {
      CachedGraph g = graph(edges[3][1] + 1, edges);
      NodeCursor c = new OrderingLayout().layout(g);
      assertEquals(edges.length, g.edgeCount());
      java.util.Set<Node2> seen = new java.util.HashSet<>();
      for (; c.ok(); c.next()) {
        assertTrue(seen.add(c.node()));
      }
      assertEquals(g.nodeCount(), seen.size());
    }
    // computeOrder orders the graph of the last layout call again
    CachedGraph g = graph(5, cases[0]);
    OrderingLayout sequencer = new OrderingLayout();
    sequencer.layout(g);
    java.lang.reflect.Method computeOrder = OrderingLayout.class.getDeclaredMethod("computeOrder");
    computeOrder.setAccessible(true);
    assertEquals(5, ((NodeList) computeOrder.invoke(sequencer)).size());
    assertEquals(4, g.edgeCount());
  }
}
