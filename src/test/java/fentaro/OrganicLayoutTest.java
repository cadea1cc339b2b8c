/*
 * Exercises the force-directed layouts and their parts on small graphs of equal 30 by 20 nodes.
 * Two tests run a whole layouter and judge the result only by overlaps and distances between
 * centres. One test places three nodes by hand and calls single forces directly through a
 * LayoutMetrics and SolverContext. The remaining tests drive the edge-betweenness clusterer, the
 * pinned-node context and the weighted cell grid each on its own.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The organic layouter on a small graph, the sum of forces it moves nodes by, and the edge
 * betweenness clustering.
 */
public class OrganicLayoutTest {

  /**
   * Node i of the returned graph is the i-th created node, which the tests read back through
   * getNodeArray.
   */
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

  /**
   * Each side gives up 1e-6, so boxes that touch or overlap by less than that still pass.
   */
  private static boolean overlap(LayoutGraph g, Node2 a, Node2 b) {
    Bounds4 p = g.getNodeBox(a), q = g.getNodeBox(b);
    return p.getX() < q.getX() + q.getWidth() - 1e-6 && q.getX() < p.getX() + p.getWidth() - 1e-6
        && p.getY() < q.getY() + q.getHeight() - 1e-6 && q.getY() < p.getY() + p.getHeight() - 1e-6;
  }

  private static double distance(LayoutGraph g, Node2 a, Node2 b) {
    return Math.hypot(g.getCenterX(a) - g.getCenterX(b), g.getCenterY(a) - g.getCenterY(b));
  }

  @Test
  public void organicLayoutSeparatesNodesAndKeepsNeighboursClose() {
    // two triangles joined by one edge
    CachedGraph g = graph(6, new int[][] {{0, 1}, {1, 2}, {2, 0}, {3, 4}, {4, 5}, {5, 3}, {2, 3}});
    OrganicLayouter layouter = new OrganicLayouter(true);
    layouter.addLayoutStage(new ForceConfig());
    ((ConvergenceCriterion) layouter.stopCriterion).setMaxElapsed(3000);
    layouter.layout(g);

    Node2[] v = g.getNodeArray();
    double adjacent = 0, apart = 0;
    int na = 0, nu = 0;
    for (int i = 0; i < v.length; i++) {
      for (int j = i + 1; j < v.length; j++) {
        assertFalse(v[i] + " overlaps " + v[j], overlap(g, v[i], v[j]));
        // Edges are directed, so adjacency is checked both ways.
        if (v[i].getEdgeTo(v[j]) != null || v[j].getEdgeTo(v[i]) != null) {
          adjacent += distance(g, v[i], v[j]);
          na++;
        } else {
          apart += distance(g, v[i], v[j]);
          nu++;
        }
      }
    }
    // Of the 15 pairs, 7 are joined by an edge (na = 7, nu = 8); their mean distance must be below
    // that of the unjoined pairs.
    assertTrue("connected " + adjacent / na + " vs unconnected " + apart / nu, adjacent / na < apart / nu);
  }

  @Test
  public void multilevelLayoutPlacesADisconnectedGraph() {
    // a triangle and a separate edge
    CachedGraph g = graph(5, new int[][] {{0, 1}, {1, 2}, {2, 0}, {3, 4}});
    ForceDirectedLayout2 layouter = new ForceDirectedLayout2();
    layouter.seeded = true;
    layouter.doLayout(g);

    Node2[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++) {
      for (int j = i + 1; j < v.length; j++) {
        assertFalse(v[i] + " overlaps " + v[j], overlap(g, v[i], v[j]));
      }
    }
    // The lone edge's ends must be 40 ± 20 apart, that is, between 20 and 60.
    assertEquals(40, distance(g, v[3], v[4]), 20);
  }

  @Test
  public void forcesSumAndShapesScaleThem() {
    CachedGraph g = graph(3, new int[][] {{0, 1}});
    Node2[] v = g.getNodeArray();
    // n0 sits at the origin, its neighbour n1 at (300, 0) and the unconnected n2 at (0, 400). So
    // the pull on n0 runs only along +x, while the push from n1 and n2 runs toward -x and -y.
    g.setCenter(v[0], 0, 0);
    g.setCenter(v[1], 300, 0);
    g.setCenter(v[2], 0, 400);
    OrganicLayouter layouter = new OrganicLayouter(true);
    LayoutMetrics state = new LayoutMetrics(g, 50);
    SolverContext ctx = new SolverContext(state, layouter, true);
    LayoutNode2 n0 = state.getNodeLayout(v[0]);

    final Force attraction = new EdgeAttractionForce();
    final Force repulsion = new NodeRepulsionForce();
    Vector3 a = attraction.apply(n0, ctx, new DefaultVector3());
    Vector3 r = repulsion.apply(n0, ctx, new DefaultVector3());
    assertTrue("edge pulls toward its other end", a.getX() > 0 && a.getY() == 0);
    assertTrue("other nodes push away", r.getX() < 0 && r.getY() < 0);

    // An anonymous subclass gives the two forces, and the composite must return their
    // component-wise sum.
    CompositeForce both = new CompositeForce() {
      @Override
      protected List getForces(LayoutNode2 n, SolverContext c) {
        return Arrays.asList(attraction, repulsion);
      }
    };
    Vector3 sum = both.apply(n0, ctx, new DefaultVector3());
    assertEquals(a.getX() + r.getX(), sum.getX(), 1e-9);
    assertEquals(a.getY() + r.getY(), sum.getY(), 1e-9);

    // With weight 2 and strength 0.25 the test expects half the attraction's x, their product.
    // With strength 0 the result must be the zero vector.
    ObstacleShape shape = new ObstacleShape(attraction, ObstacleShape.CURVE_STEEP, 50);
    shape.weight = 2;
    shape.strength = 0.25;
    assertEquals(a.getX() * 0.5, shape.apply(n0, ctx, new DefaultVector3()).getX(), 1e-9);
    shape.strength = 0;
    assertTrue(shape.apply(n0, ctx, new DefaultVector3()).isZero());
  }

  @Test
  public void clustererFindsTwoCliquesJoinedByABridge() {
    // Two 4-cliques, {0..3} and {4..7}, are joined only by the bridge 3-4. Each of strategies 0, 1
    // and 2 must return 2 clusters split at that bridge.
    int[][] edges = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3},
        {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}, {3, 4}};
    for (int strategy = 0; strategy <= 2; strategy++) {
      CachedGraph g = graph(8, edges);
      NodeMap groups = g.createNodeMap();
      Clusterer clusterer = new Clusterer();
      clusterer.setStrategy(strategy);
      assertEquals(2, clusterer.cluster(g, groups));
      Node2[] v = g.getNodeArray();
      for (int i = 1; i < 8; i++) {
        if (i < 4) {
          assertEquals("strategy " + strategy, groups.getInt(v[0]), groups.getInt(v[i]));
        } else {
          assertEquals("strategy " + strategy, groups.getInt(v[4]), groups.getInt(v[i]));
        }
      }
      assertNotEquals(groups.getInt(v[0]), groups.getInt(v[4]));
    }
  }

  @Test
  public void organicContextKeepsPinnedNodesInPlace() {
    // The path 0-1-2-3 starts 10 apart along x with 30-wide nodes, so the boxes overlap before the
    // layout.
    CachedGraph g = graph(4, new int[][] {{0, 1}, {1, 2}, {2, 3}});
    Node2[] v = g.getNodeArray();
    for (int i = 0; i < 4; i++) {
      g.setCenter(v[i], 10 * i, 0);
    }
    NodeMap pinned = g.createNodeMap();
    pinned.setBoolean(v[0], true);
    g.setValue(LayoutContext.PINNED_NODE_KEY, pinned);
    LayoutContext context = new LayoutContext();
    context.keepPositions = true;
    context.spacing = 60;
    // prepare is called before apply; after apply, pinned v0 must still be centred at the origin
    // and every other node more than 30 from it.
    context.prepare();
    context.apply(g);

    assertEquals(0, g.getCenterX(v[0]), 1e-9);
    assertEquals(0, g.getCenterY(v[0]), 1e-9);
    for (int i = 1; i < 4; i++) {
      assertTrue("node " + i + " moved away from the pinned one", distance(g, v[0], v[i]) > 30);
    }
  }

  @Test
  public void weightedGridMovesNodeBetweenCells() {
    CachedGraph g = graph(1, new int[0][]);
    Node2 v = g.getNodeArray()[0];
    g.setCenter(v, 0, 0);
    // Every node gets weight 2, which becomes the mean Z of a cell holding only that node.
    WeightedCellGrid grid = new WeightedCellGrid(300, 300, n -> 2);
    grid.addAllNodes(g);
    // a node move as the organic layouter reports it: out of the old cell, into the new one
    grid.removeNodeAt(v, 0, 0, 2);
    grid.addNodeAt(v, 400, 0, 2);
    assertEquals(0, grid.getCell(0, 0).getNodeCount());
    WeightedAggregateCell moved = (WeightedAggregateCell) grid.getCell(400, 0);
    assertEquals(1, moved.getNodeCount());
    assertEquals(2, moved.getMeanZ(), 1e-9);
  }
}
