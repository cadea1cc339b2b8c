/*
 * Runs ClassicLayerSequencer on a two-layer graph, with each node's layer given in a NodeMap. It
 * then checks that the returned order has no crossing among the edges a1-b1, a1-b2 and a2-b1.
 */
package fentaro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Crossing reduction of the layered layout: the classic layer sequencer.
 */
public class LayerSequencingTest {

    private static Node2 node(LayoutGraph g, double w, double h) {
        Node2 n = g.createNode();
        g.setSize(n, w, h);
        return n;
    }

    /**
     * The classic layer sequencer on two layers: the order found by its traversal has a crossing
     * that the sweeps remove.
     */
    @Test
    public void classicSequencerRemovesACrossing() {
        LayoutGraph g = new CachedGraph();
        Node2 a1 = node(g, 30, 30);
        Node2 a2 = node(g, 30, 30);
        Node2 b1 = node(g, 30, 30);
        Node2 b2 = node(g, 30, 30);
        g.createEdge(a1, b1);
        g.createEdge(a1, b2);
        g.createEdge(a2, b1);
        NodeMap layer = g.createNodeMap();
        layer.putInt(a1, 0);
        layer.putInt(a2, 0);
        layer.putInt(b1, 1);
        layer.putInt(b2, 1);
        NodeList[] layers = new ClassicLayerSequencer().layout(g, layer, 2);
        assertEquals(2, layers.length);
        assertEquals(2, layers[0].size());
        assertEquals(2, layers[1].size());
        // only a2 before a1 over b1 before b2 (or both mirrored) has no crossing
        int first = layers[0].indexOf(a2) < layers[0].indexOf(a1) ? 0 : 1;
        int second = layers[1].indexOf(b1) < layers[1].indexOf(b2) ? 0 : 1;
        assertEquals(first, second);
    }
}
