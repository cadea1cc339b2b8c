/*
 * Builds the same eight-node tree of 30 by 20 boxes for each test, gives every node one shared
 * placer object through a node map registered under NODE_PLACER_KEY, and runs LayoutContext2 on
 * it. assertTidy then checks that each child lies below its parent and that no two boxes overlap.
 * Three placers are tried: a row setting with orientation 1, an alternating setting, and
 * SimpleBendSpec; the last test checks that canLayout refuses a node with two parents.
 */
package fentaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The generic tree layouter (LayoutContext2) with the node placers the tree layouter gives it.
 */
public class GenericTreeLayoutTest {

  /**
   * Parent-child pairs with node 0 as root; seven edges over eight nodes form a tree.
   */
  private static final int[][] EDGES = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {3, 6}, {6, 7}};

  private static CachedGraph tree() {
    CachedGraph g = new CachedGraph();
    Node2[] v = new Node2[8];
    for (int i = 0; i < v.length; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 20);
    }
    for (int[] e : EDGES) {
      g.createEdge(v[e[0]], v[e[1]]);
    }
    return g;
  }

  private static boolean overlap(Bounds4 p, Bounds4 q) {
    return p.getX() < q.getX() + q.getWidth() - 1e-6 && q.getX() < p.getX() + p.getWidth() - 1e-6
        && p.getY() < q.getY() + q.getHeight() - 1e-6 && q.getY() < p.getY() + p.getHeight() - 1e-6;
  }

  /** Lays out with placer for every node and checks children below parents, no overlaps. */
  private static void assertTidy(Object placer) {
    CachedGraph g = tree();
    NodeMap placers = g.createNodeMap();
    Node2[] v = g.getNodeArray();
    for (Node2 n : v) {
      // The one placer object is shared by every node.
      placers.set(n, placer);
    }
    g.addDataProvider(LayoutContext2.NODE_PLACER_KEY, placers);
    new LayoutContext2().layout(g);
    for (int[] e : EDGES) {
      Bounds4 parent = g.getNodeBox(v[e[0]]), child = g.getNodeBox(v[e[1]]);
      assertTrue(e[1] + " below " + e[0], child.getY() >= parent.getY() + parent.getHeight());
    }
    for (int i = 0; i < v.length; i++) {
      for (int j = i + 1; j < v.length; j++) {
        assertFalse(i + " overlaps " + j, overlap(g.getNodeBox(v[i]), g.getNodeBox(v[j])));
      }
    }
  }

  @Test
  public void rowPlacerPutsChildrenBelowWithoutOverlaps() {
    NodeLayoutSettings settings = new NodeLayoutSettings(LayoutOption.DEFAULT, LayoutOption.DEFAULT);
    settings.orientation = 1;
    assertTidy(settings);
  }

  @Test
  public void alternatingPlacerPutsChildrenBelowWithoutOverlaps() {
    NodeLayoutSettings settings = new NodeLayoutSettings(LayoutOption.DEFAULT, LayoutOption.DEFAULT);
    settings.alternating = true;
    assertTidy(settings);
  }

  @Test
  public void busPlacerPutsChildrenBelowWithoutOverlaps() {
    assertTidy(new SimpleBendSpec());
  }

  @Test
  public void canLayoutRefusesANodeWithTwoParents() {
    CachedGraph g = tree();
    Node2[] v = g.getNodeArray();
    // v[4] already has parent v[1]; this edge gives it a second parent.
    g.createEdge(v[2], v[4]);
    assertFalse(LayoutContext2.canLayout(g, false));
    // A fresh tree is accepted, so the refusal comes from the extra edge alone.
    assertTrue(LayoutContext2.canLayout(tree(), false));
  }
}
