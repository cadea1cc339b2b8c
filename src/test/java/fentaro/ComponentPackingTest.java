package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The component stage of the orthogonal layouter: each connected component is laid out alone by
 * the core, then the components are placed so that none overlaps another, each keeping its shape.
 */
public class ComponentPackingTest {

	@Test
	public void componentsLaidOutAloneDoNotOverlap() {
		CachedGraph g = new CachedGraph();
		Node2[] n = new Node2[5];
		for (int i = 0; i < n.length; i++) {
			n[i] = g.createNode();
			g.setNodeBounds(n[i], 0, 0, 30, 30);
		}
		g.createEdge(n[0], n[1]);
		g.createEdge(n[1], n[2]);
		g.createEdge(n[3], n[4]);
		// the core puts the nodes it sees in a row from the origin
		Filter core = new Filter() {
			@Override
			public boolean canLayout(LayoutGraph graph) {
				return true;
			}

			@Override
			public void doLayout(LayoutGraph graph) {
				int i = 0;
				for (NodeIterator c = graph.nodes.cursor(); c.hasCurrent(); c.advance())
					graph.setLocation(c.current(), 50 * i++, 0);
			}
		};
		ComponentLayout stage = new ComponentLayout();
		stage.setDelegate(core);
		stage.doLayout(g);

		assertEquals(50.0, g.getX(n[1]) - g.getX(n[0]), 1e-9);
		assertEquals(50.0, g.getX(n[2]) - g.getX(n[1]), 1e-9);
		assertEquals(50.0, g.getX(n[4]) - g.getX(n[3]), 1e-9);
		assertEquals(g.getY(n[0]), g.getY(n[2]), 1e-9);
		for (int i = 0; i < 3; i++)
			for (int j = 3; j < 5; j++)
				assertFalse("nodes " + i + " and " + j + " overlap", overlap(g, n[i], n[j]));
	}

	private static boolean overlap(LayoutGraph g, Node2 a, Node2 b) {
		return g.getX(a) < g.getX(b) + 30 && g.getX(b) < g.getX(a) + 30 && g.getY(a) < g.getY(b) + 30
				&& g.getY(b) < g.getY(a) + 30;
	}
}
