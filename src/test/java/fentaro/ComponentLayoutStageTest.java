/*
 * Creates one fixed node and three chains of one, two and three nodes, all starting from the
 * origin. It ties the longest chain to the fixed node with an edge, marks the chain nodes through
 * the partition property and runs ComponentLayout2. The checks expect three components, the fixed
 * node unmoved, each chain's shape kept, and at least 20 between any two boxes. The chain tied to
 * the fixed node must sit exactly 20 from it.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The component stage of ComponentLayout2: the marked nodes fall into components, which are moved
 * to free places near the fixed nodes they are tied to, keeping their shape.
 */
public class ComponentLayoutStageTest {

	@Test
	public void threeComponentsDoNotOverlap() {
		CachedGraph g = new CachedGraph();
		Node2 fixed = g.createNode();
		g.setNodeBounds(fixed, 0, 0, 30, 30);
		// three components drawn on top of each other and of the fixed node
		Node2[][] comps = new Node2[3][];
		for (int c = 0; c < 3; c++) {
			comps[c] = new Node2[c + 1];
			for (int i = 0; i < comps[c].length; i++) {
				comps[c][i] = g.createNode();
				// Node i of every chain starts at x = 40 i, so the first node of each chain lies
				// on the fixed node and on the other chains.
				g.setNodeBounds(comps[c][i], 40 * i, 0, 30, 30);
				if (i > 0)
					g.createEdge(comps[c][i - 1], comps[c][i]);
			}
		}
		// Only the third chain is tied to the fixed node; the other two have no edge to it.
		g.createEdge(fixed, comps[2][0]);
		NodeMap marked = g.createNodeMap();
		for (Node2[] comp : comps)
			for (Node2 v : comp)
				marked.setBoolean(v, true);
		// The fixed node is left out of the map, which the test relies on to keep it at (0, 0).
		g.setProperty(ComponentLayout2.PARTITION_KEY, marked);

		ComponentLayout2 layout = new ComponentLayout2();
		layout.doLayout(g);

		assertEquals(3, layout.components.length);
		assertEquals(0, g.getX(fixed), 1e-9);
		assertEquals(0, g.getY(fixed), 1e-9);
		// shapes kept
		assertEquals(40, g.getX(comps[2][2]) - g.getX(comps[2][1]), 1e-9);
		assertEquals(g.getY(comps[2][0]), g.getY(comps[2][2]), 1e-9);
		Rectangle3[] boxes = new Rectangle3[3];
		for (int c = 0; c < 3; c++) {
			// Takes the bounding box of each chain's nodes from a cursor over them.
			boxes[c] = LayoutUtil.getBoundingBox(g, new NodeList(comps[c]).cursor(), null, false);
			assertTrue("component " + c + " too near the fixed node", gap(boxes[c], g.getNodeLayout(fixed)) >= 20 - 1e-6);
		}
		for (int a = 0; a < 3; a++)
			for (int b = a + 1; b < 3; b++)
				assertTrue("components " + a + " and " + b + " overlap", gap(boxes[a], boxes[b]) >= 20 - 1e-6);
		// the component tied to the fixed node lies right beside it
		assertEquals(20, gap(boxes[2], g.getNodeLayout(fixed)), 1e-6);
	}

	/** The gap between two boxes along the axis they are apart on; negative where they overlap. */
	private static double gap(Bounds4 a, Bounds4 b) {
		// Returns the largest of the four signed gaps: a box at x 0, width 30, and one at x 50
		// give 50 - 0 - 30 = 20 on x, while both y gaps are negative when the rows share a band.
		return Math.max(Math.max(b.getX() - a.getX() - a.getWidth(), a.getX() - b.getX() - b.getWidth()),
				Math.max(b.getY() - a.getY() - a.getHeight(), a.getY() - b.getY() - b.getHeight()));
	}
}
