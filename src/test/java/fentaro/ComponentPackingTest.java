package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The component stage of the orthogonal layouter: each connected component is laid out alone by
 * the core, then the components are placed so that none overlaps another, each keeping its shape.
 */
public class ComponentPackingTest {

	// the core puts the nodes it sees in a row from the origin
	private static Filter rowCore() {
		return new Filter() {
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
	}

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
		ComponentLayout stage = new ComponentLayout();
		stage.setDelegate(rowCore());
		stage.doLayout(g);

		assertEquals(50.0, g.getX(n[1]) - g.getX(n[0]), 1e-9);
		assertEquals(50.0, g.getX(n[2]) - g.getX(n[1]), 1e-9);
		assertEquals(50.0, g.getX(n[4]) - g.getX(n[3]), 1e-9);
		assertEquals(g.getY(n[0]), g.getY(n[2]), 1e-9);
		for (int i = 0; i < 3; i++)
			for (int j = 3; j < 5; j++)
				assertFalse("nodes " + i + " and " + j + " overlap", overlap(g, n[i], n[j]));
	}

	@Test
	public void groupSitsAroundItsLaidOutChildren() {
		CachedGraph g = new CachedGraph();
		Node2[] n = new Node2[5];
		for (int i = 0; i < n.length; i++) {
			n[i] = g.createNode();
			g.setNodeBounds(n[i], 0, 0, 30, 30);
		}
		// n[0] is a group holding n[1] and n[2]; n[3] and n[4] are top-level
		NodeMap ids = g.createNodeMap(), parents = g.createNodeMap(), groups = g.createNodeMap();
		for (Node2 v : n)
			ids.setObject(v, v);
		parents.setObject(n[1], n[0]);
		parents.setObject(n[2], n[0]);
		groups.setBoolean(n[0], true);
		g.setProperty(GroupingKeys.NODE_ID_KEY, ids);
		g.setProperty(GroupingKeys.PARENT_NODE_ID_KEY, parents);
		g.setProperty(GroupingKeys.GROUP_KEY, groups);
		g.createEdge(n[1], n[2]);
		g.createEdge(n[3], n[4]);
		ComponentLayout stage = new ComponentLayout();
		stage.setDelegate(rowCore());
		stage.doLayout(g);

		for (int i = 1; i <= 2; i++) {
			assertTrue("child " + i + " outside its group", g.getX(n[i]) >= g.getX(n[0]) && g.getY(n[i]) >= g.getY(n[0])
					&& g.getX(n[i]) + 30 <= g.getX(n[0]) + g.getWidth(n[0])
					&& g.getY(n[i]) + 30 <= g.getY(n[0]) + g.getHeight(n[0]));
		}
	}

	@Test
	public void packedRowsFollowTheAlignmentConstants() {
		// rows [100] and [60, 30] for each alignment; x of the 60 and the 30 wide rect in the short row
		double[][] expected = { { 0, 60 }, { 5, 65 }, { 10, 70 }, { 0, 70 } };
		int[] alignments = { GraphLayoutUtils.ALIGN_START, GraphLayoutUtils.ALIGN_CENTER, GraphLayoutUtils.ALIGN_END,
				GraphLayoutUtils.ALIGN_JUSTIFY };
		for (int a = 0; a < alignments.length; a++) {
			Bounds2[] r = { new Rectangle3(0, 0, 100, 20), new Rectangle3(0, 0, 60, 20), new Rectangle3(0, 0, 30, 20) };
			assertEquals(2, GraphLayoutUtils.packRects(r, null, 3.0, alignments[a]));
			assertEquals("alignment " + alignments[a], expected[a][0], r[1].getX(), 1e-9);
			assertEquals("alignment " + alignments[a], expected[a][1], r[2].getX(), 1e-9);
		}
	}

	private static boolean overlap(LayoutGraph g, Node2 a, Node2 b) {
		return g.getX(a) < g.getX(b) + 30 && g.getX(b) < g.getX(a) + 30 && g.getY(a) < g.getY(b) + 30
				&& g.getY(b) < g.getY(a) + 30;
	}
}
