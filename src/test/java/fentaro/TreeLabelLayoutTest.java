package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Edge label placement and the label conflict rule of the label solver on small graphs.
 */
public class TreeLabelLayoutTest {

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

  private static boolean overlap(Bounds4 p, Bounds4 q) {
    return p.getX() < q.getX() + q.getWidth() - 1e-6 && q.getX() < p.getX() + p.getWidth() - 1e-6
        && p.getY() < q.getY() + q.getHeight() - 1e-6 && q.getY() < p.getY() + p.getHeight() - 1e-6;
  }

  /** An edge label model that offers the given boxes (x, y, 20 x 10), in that order. */
  private static LabelContext edgeLabel(final double[][] places) {
    final LabelContext label = new LabelContext();
    label.setShape(new LabelShape(0, 0, 20, 10));
    label.strategy = new LabelPlacementStrategy() {
      @Override
      public LinkedNodeList createCandidates(Arc arc, BendList path, Bounds4 source, Bounds4 target) {
        LinkedNodeList list = new LinkedNodeList();
        for (int i = 0; i < places.length; i++) {
          Bounds3 b = new Bounds3(places[i][0], places[i][1], 20, 10);
          list.add(new LabelCandidate(new LabelShape(b), Integer.valueOf(i), arc));
        }
        return list;
      }
    };
    return label;
  }

  private static Bounds4 box(LabelContext label) {
    Bounds3 b = label.getLabelBox().getBounds();
    return new RectangleLayout(b.originX, b.originY, b.width, b.height);
  }

  @Test
  public void edgeLabelEndsNextToItsEdgeAndOffTheNodes() {
    // A - B along y = 10; C sits just under the middle of the edge.
    CachedGraph g = graph(3, new int[][] {{0, 1}});
    Node2[] v = g.getNodeArray();
    g.setLocation(v[0], 0, 0);
    g.setLocation(v[1], 200, 0);
    g.setSize(v[2], 40, 30);
    g.setLocation(v[2], 95, 12);
    // the first place lies on C, the second just above the edge
    LabelContext label = edgeLabel(new double[][] {{105, 14}, {105, -2}});
    Edge e = g.getEdgeArray()[0];
    g.setEdgePorts(e, new Arc[] {label});
    new PriorityOrderSolver().layout(g);
    Bounds4 b = box(label);
    for (Node2 n : v) {
      assertFalse("label on node " + n, overlap(b, g.getNodeBox(n)));
    }
    assertTrue("label next to its edge", b.getY() + b.getHeight() >= 10 - 5 && b.getY() <= 10 + 5);
    assertEquals(Integer.valueOf(1), label.getModelParameter());
  }

  @Test
  public void conflictingLabelsTakeDifferentPlaces() {
    // two parallel edges at y = 10 and y = 40 whose labels both prefer the space between them
    CachedGraph g = graph(4, new int[][] {{0, 1}, {2, 3}});
    Node2[] v = g.getNodeArray();
    g.setLocation(v[0], 0, 0);
    g.setLocation(v[1], 200, 0);
    g.setLocation(v[2], 0, 30);
    g.setLocation(v[3], 200, 30);
    LabelContext first = edgeLabel(new double[][] {{100, 20}, {100, -5}});
    LabelContext second = edgeLabel(new double[][] {{100, 20}, {100, 45}});
    Edge[] edges = g.getEdgeArray();
    g.setEdgePorts(edges[0], new Arc[] {first});
    g.setEdgePorts(edges[1], new Arc[] {second});
    new PriorityOrderSolver().layout(g);
    assertFalse("labels overlap", overlap(box(first), box(second)));
    assertTrue("one label keeps the middle",
        box(first).getY() == 20 || box(second).getY() == 20);
  }

  @Test
  public void selectionKeyLimitsTheLabelsPlaced() {
    CachedGraph g = graph(4, new int[][] {{0, 1}, {2, 3}});
    Node2[] v = g.getNodeArray();
    g.setLocation(v[1], 200, 0);
    g.setLocation(v[2], 0, 100);
    g.setLocation(v[3], 200, 100);
    final LabelContext chosen = edgeLabel(new double[][] {{100, -12}});
    LabelContext other = edgeLabel(new double[][] {{100, 88}});
    Edge[] edges = g.getEdgeArray();
    g.setEdgePorts(edges[0], new Arc[] {chosen});
    g.setEdgePorts(edges[1], new Arc[] {other});
    g.setDataProvider("LABELS_TO_CONSIDER", new BooleanPredicate() {
      @Override
      public boolean getBoolean(Object label) {
        return label == chosen;
      }
    });
    double before = box(other).getY();
    PriorityOrderSolver solver = new PriorityOrderSolver();
    solver.placeNodeLabels = false;
    solver.selectionKey = "LABELS_TO_CONSIDER";
    solver.run(g);
    assertEquals(-12.0, box(chosen).getY(), 1e-9);
    assertEquals("the unselected label stays where it was", before, box(other).getY(), 1e-9);
  }
}
