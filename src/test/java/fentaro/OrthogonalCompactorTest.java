/*
 * Checks OrthogonalCompactor and the SourceGraph embedding it works on. The first test hand-labels
 * a 2 by 3 mesh with directions on an embedding that has reverse edges, then compacts it with a
 * grid unit of 10. Each edge must come out exactly one unit long in its direction, with no two
 * nodes on the same point. The second test splits a triangle edge and checks the parts, their
 * twins and the faces.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The orthogonal compactor: a labeled orthogonal representation becomes coordinates in which
 * every edge runs in its direction at least its minimum length and no two nodes meet; the
 * split embedding it works on keeps every edge with its twin.
 */
public class OrthogonalCompactorTest {

	/** A 2x3 mesh: a b c above d e f, all edges of minimum length one grid unit of 10. */
	@Test
	public void compactionKeepsDirectionsAndMinimumDistances() {
		CachedGraph g = new CachedGraph();
		Node2[] n = new Node2[6];
		for (int i = 0; i < 6; i++) {
			n[i] = g.createNode();
			// scattered start positions, so the result comes from the compaction
			g.setNodeBounds(n[i], 37 * i, 91 * (5 - i), 1, 1);
		}
		// Four horizontal edges labelled RIGHT and three vertical ones labelled BOTTOM, kept in
		// matching order in the two arrays.
		int[][] edges = { {0, 1}, {1, 2}, {3, 4}, {4, 5}, {0, 3}, {1, 4}, {2, 5} };
		LabelBox[] dirs = { LabelBox.RIGHT, LabelBox.RIGHT, LabelBox.RIGHT, LabelBox.RIGHT, LabelBox.BOTTOM, LabelBox.BOTTOM, LabelBox.BOTTOM };
		Edge[] e = new Edge[edges.length];
		for (int i = 0; i < edges.length; i++)
			e[i] = g.createEdge(n[edges[i][0]], n[edges[i][1]]);
		// Reverse edges are created and the embedding recomputed before any labels are set on it.
		SourceGraph emb = new SourceGraph(g);
		emb.createReverseEdges();
		emb.recompute();
		AnalysisContext labeling = new AnalysisContext(emb);
		for (int i = 0; i < e.length; i++) {
			labeling.setLabelBox(e[i], dirs[i]);
			// Each label is set and then updated on its own edge.
			labeling.updateLabel(e[i]);
		}
		OrthogonalCompactor compactor = new OrthogonalCompactor();
		compactor.setLabeling(labeling);
		// A grid unit of 10 makes the minimum edge length 10 in coordinates.
		compactor.setGridUnit(10);
		Statistics statistics = new Statistics();
		compactor.setStatistics(statistics);
		compactor.compact();

		// Each edge's offset is measured from source to target. It must be 0 across its direction
		// and exactly 10 along it, so a reversed edge would fail.
		for (int i = 0; i < e.length; i++) {
			double dx = g.getX(n[edges[i][1]]) - g.getX(n[edges[i][0]]);
			double dy = g.getY(n[edges[i][1]]) - g.getY(n[edges[i][0]]);
			if (dirs[i] == LabelBox.RIGHT) {
				assertEquals("edge " + i + " not horizontal", 0.0, dy, 1e-9);
				assertEquals("edge " + i + " length", 10.0, dx, 1e-9);
			} else {
				assertEquals("edge " + i + " not vertical", 0.0, dx, 1e-9);
				assertEquals("edge " + i + " length", 10.0, dy, 1e-9);
			}
		}
		// Two nodes meet only when both their x and y are equal.
		for (int i = 0; i < 6; i++)
			for (int j = i + 1; j < 6; j++)
				assertTrue("nodes " + i + " and " + j + " meet", g.getX(n[i]) != g.getX(n[j]) || g.getY(n[i]) != g.getY(n[j]));
		// width 2, height 1 grid units
		assertEquals(2.0, statistics.width, 0);
		// The statistics count grid units: three columns make width 2, and two rows make height 1.
		assertEquals(1.0, statistics.height, 0);
	}

	/** Splitting an edge of a triangle twice gives three parts in a row, each with its twin. */
	@Test
	public void splitEdgeKeepsTwinsAndFaces() {
		// A triangle a-b-c with edges ab, bc and ca.
		Graph g = new Graph();
		Node2 a = g.createNode(), b = g.createNode(), c = g.createNode();
		Edge ab = g.createEdge(a, b);
		g.createEdge(b, c);
		g.createEdge(c, a);
		SourceGraph emb = new SourceGraph(g);
		emb.createReverseEdges();
		emb.recompute();

		// Splitting ab with a count of 2 inserts two new nodes, so three parts run from a to b.
		EdgeList parts = emb.splitEdge(ab, 2);

		assertEquals(3, parts.size());
		// popFirst takes the parts in list order. The chain check shows they run from a through
		// the two new nodes to b.
		Edge p0 = parts.popFirst(), p1 = parts.popFirst(), p2 = parts.popFirst();
		assertTrue(p0.source == a && p0.target == p1.source && p1.target == p2.source && p2.target == b);
		for (Edge p : new Edge[] { p0, p1, p2 }) {
			assertTrue(emb.hasTwin(p));
			assertTrue(emb.twinEdge(p).source == p.target && emb.twinEdge(p).target == p.source);
		}
		// The embedding has two faces, inside and outside. The face of the middle part has five
		// edges: the three parts, bc and ca.
		assertEquals(2, emb.faceList.size());
		assertEquals(5, emb.faceOf(p1).size());
		assertTrue(emb.isPlanar());
	}
}
