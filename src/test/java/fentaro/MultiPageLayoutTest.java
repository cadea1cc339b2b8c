/*
 * Drives MultiPageLayouter, built with an OrthogonalMixedLayouter, on a 15-node binary tree and a
 * 12-node star, with 300 × 300 pages. layOut builds the graph with node and edge ids and one label
 * per edge, then calls the layouter by reflection. It walks the resulting MappingChain page by
 * page: each page must fit the page size and have no overlaps, and each plain node maps back to
 * one original node, recorded in onPage. neighbour and between find nodes and edges on a page, and
 * labels counts an edge's labels. The two tests then check how cut edges are represented.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The multi-page layout on graphs larger than one page: every page fits the page size and has no
 * overlapping nodes, every node is laid out on exactly one page, and an edge between nodes of
 * different pages is kept as a pair of connectors (each half with the edge's label) or as a proxy
 * of its end with a reference node back to it. The layouter has no caller in the program yet and
 * keeps its constructor and calcLayout private, so they are reached by reflection.
 */
public class MultiPageLayoutTest {

  /**
   * Width and height of a page. Both tests expect their graph to need more than one page of this
   * size.
   */
  private static final double PAGE = 300;

  /**
   * Set by layOut and read by the test that called it.
   */
  private CachedGraph g;
  private Node2[] v;
  private MappingChain result;
  /**
   * Maps each original node to its plain copy on a page. JUnit 4 makes a new instance per test
   * method, so the map starts empty in each test.
   */
  private final Map<Node2, Node2> onPage = new HashMap<>();
  private int pages;

  private void layOut(int n, int[][] edges) throws Exception {
    g = new CachedGraph();
    v = new Node2[n];
    NodeMap ids = g.createNodeMap();
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 60, 40);
      // Nodes get ids "n0", "n1", ... and edges "e0", .... The two label id keys get a provider
      // built from a constant null.
      ids.set(v[i], "n" + i);
    }
    PropertyStore edgeIds = g.createEdgeMap();
    for (int i = 0; i < edges.length; i++) {
      Edge e = g.createEdge(v[edges[i][0]], v[edges[i][1]]);
      edgeIds.put(e, "e" + i);
      LabelContext label = new LabelContext();
      // Each edge gets exactly one 20 × 10 label. This is why each half of a cut edge must carry
      // one label.
      label.setShape(new LabelShape(0, 0, 20, 10));
      g.setEdgePorts(e, new Arc[] {label});
    }
    g.addDataProvider(MultiPageLayouter.nodeIdKey, ids);
    g.addDataProvider(MultiPageLayouter.edgeIdKey, edgeIds);
    g.addDataProvider(MultiPageLayouter.nodeLabelIdKey, ConstantProviders.constant(null));
    g.addDataProvider(MultiPageLayouter.edgeLabelIdKey, ConstantProviders.constant(null));
    Constructor<MultiPageLayouter> c = MultiPageLayouter.class.getDeclaredConstructor(GraphLayouter.class);
    c.setAccessible(true);
    // pageSize must be set on the instance before calcLayout runs.
    MultiPageLayouter layouter = c.newInstance(new OrthogonalMixedLayouter());
    layouter.pageSize = new Size(PAGE, PAGE);
    Method calc = MultiPageLayouter.class.getDeclaredMethod("calcLayout", LayoutGraph.class);
    calc.setAccessible(true);
    result = (MappingChain) calc.invoke(layouter, g);

    // graphCount and graphAt are also reached by reflection with setAccessible.
    Method count = MappingChain.class.getDeclaredMethod("graphCount");
    Method page = MappingChain.class.getDeclaredMethod("graphAt", int.class);
    count.setAccessible(true);
    page.setAccessible(true);
    pages = (Integer) count.invoke(result);
    for (int i = 0; i < pages; i++) {
      LayoutGraph p = (LayoutGraph) page.invoke(result, i);
      // The bounding box of the page's nodes and edges must be no larger than PAGE in either
      // direction.
      Bounds4 box = LayoutUtil.getBoundingBox(p, p.nodeGraph.nodeCursor(), p.edgeGraph.edgeCursor(), true);
      assertTrue("page " + i + " is " + box.width() + " x " + box.height(),
          box.width() <= PAGE && box.height() <= PAGE);
      Node2[] w = p.getNodeArray();
      for (int a = 0; a < w.length; a++) {
        for (int b = a + 1; b < w.length; b++) {
          assertFalse(w[a] + " overlaps " + w[b] + " on page " + i, overlap(p, w[a], w[b]));
        }
      }
      for (Node2 x : p.getNodeArray()) {
        GraphElementHandle h = result.anchorOf(x);
        // Each node's anchor records the index of the page it is on.
        assertEquals(i, h.getIndex());
        if (h.getKind() == GraphElementHandle.KIND_PLAIN) {
          // Map.put returns the previous value, so a non-null result means the same original node
          // already appeared as a plain node. Connectors, proxies and reference nodes are not
          // counted.
          assertNull(h.getTargetNode() + " is on two pages", onPage.put(h.getTargetNode(), x));
        }
      }
    }
    // After all pages, every original node must have a plain copy somewhere.
    for (Node2 x : v) {
      assertNotNull(x + " is on no page", onPage.get(x));
    }
  }

  private static boolean overlap(LayoutGraph g, Node2 a, Node2 b) {
    Bounds4 p = g.getNodeBox(a), q = g.getNodeBox(b);
    return p.getX() < q.getX() + q.getWidth() - 1e-6 && q.getX() < p.getX() + p.getWidth() - 1e-6
        && p.getY() < q.getY() + q.getHeight() - 1e-6 && q.getY() < p.getY() + p.getHeight() - 1e-6;
  }

  /** The neighbour of x of the given kind that stands for target. */
  private Node2 neighbour(Node2 x, byte kind, Node2 target) {
    // Scans x's neighbours on its page for one whose anchor has the given kind and target. Returns
    // null when there is none.
    for (NodeIterator it = x.neighbors(); it.hasCurrent(); it.advance()) {
      GraphElementHandle h = result.anchorOf(it.current());
      if (h.getKind() == kind && h.getTargetNode() == target) {
        return it.current();
      }
    }
    return null;
  }

  private static Edge between(Node2 a, Node2 b) {
    // An edge may run either way on a page, so both directions are tried. Returns null when the
    // nodes are not adjacent.
    return a.getEdgeBetween(b) != null ? a.getEdgeBetween(b) : b.getEdgeBetween(a);
  }

  private static int labels(Node2 a, Node2 b) {
    // An edge's ports are its labels, one LabelContext each as set up in layOut.
    return ((LayoutGraph) a.graph).getEdgePorts(between(a, b)).length;
  }

  @Test
  public void treeIsSplitIntoPagesLinkedByConnectorPairs() throws Exception {
    int[][] edges = new int[14][];
    for (int i = 1; i <= 14; i++) {
      // Node i hangs under (i - 1) / 2: nodes 1 and 2 under 0, 3 and 4 under 1, up to 13 and 14
      // under 6.
      edges[i - 1] = new int[] {(i - 1) / 2, i};
    }
    layOut(15, edges);
    assertTrue(pages > 1);
    int cut = 0;
    for (Edge e : g.getEdgeArray()) {
      Node2 s = onPage.get(e.source), t = onPage.get(e.target);
      // When both ends are on the same page graph, the edge must be there with its one label.
      if (s.graph == t.graph) {
        assertNotNull(between(s, t));
        assertEquals(1, labels(s, t));
        continue;
      }
      cut++;
      // each end has a connector standing for the other end, the two connectors are partners
      // and both halves of the edge keep its label
      Node2 cs = neighbour(s, GraphElementHandle.KIND_MULTI, e.target);
      Node2 ct = neighbour(t, GraphElementHandle.KIND_MULTI, e.source);
      assertNotNull(e + " has no connector at its source", cs);
      assertNotNull(e + " has no connector at its target", ct);
      assertEquals(ct, result.anchorOf(cs).getValueNode());
      assertEquals(cs, result.anchorOf(ct).getValueNode());
      assertEquals(1, labels(s, cs));
      assertEquals(1, labels(t, ct));
    }
    assertTrue(cut > 0);
  }

  @Test
  public void hubTooLargeForOnePageIsSplitThroughProxies() throws Exception {
    int[][] edges = new int[11][];
    for (int i = 1; i <= 11; i++) {
      // Node 0 is a hub with eleven leaves.
      edges[i - 1] = new int[] {0, i};
    }
    layOut(12, edges);
    assertTrue(pages > 1);
    Node2 hub = onPage.get(v[0]);
    int cut = 0;
    for (int i = 1; i <= 11; i++) {
      Node2 leaf = onPage.get(v[i]);
      // A leaf on the hub's page is linked to the hub directly and is skipped.
      if (between(leaf, hub) != null) {
        continue;
      }
      cut++;
      // the leaf hangs at a proxy of the hub, whose reference node sits at the hub
      Node2 proxy = neighbour(leaf, GraphElementHandle.KIND_DERIVED, v[0]);
      assertNotNull(leaf + " has no proxy of the hub", proxy);
      // The proxy's value node is a reference node. That node's anchor must be KIND_PAIRED and
      // point back to the proxy, and it must be adjacent to the hub.
      Node2 reference = result.anchorOf(proxy).getValueNode();
      assertEquals(GraphElementHandle.KIND_PAIRED, result.anchorOf(reference).getKind());
      assertEquals(proxy, result.anchorOf(reference).getValueNode());
      assertNotNull(between(reference, hub));
    }
    assertTrue(cut > 0);
  }
}
