/*
 * Builds tiny graphs by hand, flags the EdgeLabelPlacer as ready, and calls layoutEdges with one
 * layer per node. The returned array holds a label layer between each pair of consecutive node
 * layers, and each labelled edge is routed through a dummy of the label's size. The first test
 * then places the dummy as the layered layout would and calls layout. Afterwards the label's box
 * must lie within the dummy's box. The placer is built with two fresh node maps and a provider
 * that is constant FALSE.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Labels of layered edges: EdgeLabelPlacer splits a labelled edge at a dummy node of an extra
 * label layer sized to the label, and once the dummy has its place the label stands on it, between
 * the ends of the edge and off its nodes.
 */
public class EdgeLabelLayerTest {

  private static boolean overlap(Bounds4 p, Bounds4 q) {
    // Strict comparisons: boxes that only share an edge do not count as overlapping.
    return p.getX() < q.getX() + q.getWidth() && q.getX() < p.getX() + p.getWidth()
        && p.getY() < q.getY() + q.getHeight() && q.getY() < p.getY() + p.getHeight();
  }

  @Test
  public void labelLayerCarriesTheLabelBetweenTheNodes() {
    CachedGraph g = new CachedGraph();
    Node2 a = g.createNode();
    g.setSize(a, 30, 30);
    // Node a spans y 0 to 30 and node b spans y 200 to 230, leaving room between them for the
    // label layer.
    g.setLocation(a, 0, 0);
    Node2 b = g.createNode();
    g.setSize(b, 30, 30);
    g.setLocation(b, 0, 200);
    g.createEdge(a, b);
    // The label is 40 wide and 10 high, and the dummy must take exactly that size.
    EdgeLabelLayout label = new EdgeLabelLayout(0, 0, 40, 10);
    g.addDataProvider("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY",
        ConstantProviders.constant(new EdgeLabelLayout[] {label}));

    EdgeLabelPlacer placer = new EdgeLabelPlacer(g, g.createNodeMap(), g.createNodeMap(),
        ConstantProviders.constant(Boolean.FALSE));
    placer.ready = true;
    NodeList[] layers = placer.layoutEdges(new NodeList[] {new NodeList(a), new NodeList(b)});

    // a label layer between the two layers, with one dummy of the label's size on the edge
    assertEquals(3, layers.length);
    assertEquals(1, layers[1].size());
    Node2 dummy = (Node2) layers[1].first();
    assertEquals(40, g.getWidth(dummy), 1e-9);
    assertEquals(10, g.getHeight(dummy), 1e-9);
    assertNotNull(a.edgeTo(dummy));
    assertNotNull(dummy.edgeTo(b));
    // The direct a-to-b edge no longer exists: the edge is split through the dummy, not
    // duplicated.
    assertNull(a.edgeTo(b));

    // the layered layout puts the dummy between the layers of a and b
    g.setLocation(dummy, -5, 100);
    placer.layout(new EdgeList());
    assertTrue(label.getX() >= -5 && label.getX() + label.getWidth() <= 35);
    assertTrue(label.getY() >= 100 && label.getY() + label.getHeight() <= 110);
    // Node a ends at y 30 and node b starts at y 200, so a label within y 100 to 110 clears both.
    assertFalse(overlap(label, g.getNodeLayout(a)));
    assertFalse(overlap(label, g.getNodeLayout(b)));
  }

  /** A middle node's incoming label edge is not split again when its own layer gets a label layer. */
  @Test
  public void eachLabelledEdgeOfAChainGetsOneDummy() {
    CachedGraph g = new CachedGraph();
    Node2 a = g.createNode();
    Node2 b = g.createNode();
    Node2 c = g.createNode();
    for (Node2 n : new Node2[] {a, b, c}) {
      g.setSize(n, 30, 30);
    }
    g.createEdge(a, b);
    g.createEdge(b, c);
    g.addDataProvider("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY",
        ConstantProviders.constant(new EdgeLabelLayout[] {new EdgeLabelLayout(0, 0, 40, 10)}));

    EdgeLabelPlacer placer = new EdgeLabelPlacer(g, g.createNodeMap(), g.createNodeMap(),
        ConstantProviders.constant(Boolean.FALSE));
    placer.ready = true;
    NodeList[] layers = placer.layoutEdges(
        new NodeList[] {new NodeList(a), new NodeList(b), new NodeList(c)});

    // Three node layers with a label layer between each consecutive pair: a, label, b, label, c.
    assertEquals(5, layers.length);
    Node2 d1 = (Node2) layers[1].first();
    Node2 d2 = (Node2) layers[3].first();
    assertEquals(1, layers[1].size());
    assertEquals(1, layers[3].size());
    assertNotNull(a.edgeTo(d1));
    assertNotNull(d1.edgeTo(b));
    assertNotNull(b.edgeTo(d2));
    assertNotNull(d2.edgeTo(c));
    // One edge into b, one out of it, and four edges in all (two per split edge) show that neither
    // labelled edge was split a second time.
    assertEquals(1, b.inDegree());
    assertEquals(1, b.outDegree());
    assertEquals(4, g.edgeCount());
  }
}
