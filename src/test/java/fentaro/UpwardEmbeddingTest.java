package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The upward embedding the planar embedder of the UML class layout starts from: on a directed
 * planar graph every edge stays in the planar subgraph and the rotations give a planar embedding.
 */
public class UpwardEmbeddingTest {

	@Test
	public void planarDagKeepsEveryEdgeInAPlanarEmbedding() {
		CachedGraph g = new CachedGraph();
		Node2[] n = new Node2[5];
		for (int i = 0; i < n.length; i++)
			n[i] = g.createNode();
		int[][] edges = { {0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 4}, {0, 4} };
		EdgeRotation states = new EdgeRotation(g);
		for (int i = 0; i < edges.length; i++)
			states.setEdgeState(g.createEdge(n[edges[i][0]], n[edges[i][1]]), 1);
		Flags2 info = new Flags2(g);
		UpwardFlowLayout layout = new UpwardFlowLayout();
		layout.setEdgeStates(states);
		layout.setEdgeCost(g.createEdgeMap());
		layout.layout(info);

		assertEquals("edges left out of the planar subgraph", 0, layout.getPlanarEdges().size());
		assertTrue("embedding not planar", info.isPlanar());
		// Euler: 6 edges, 5 nodes, one part: 3 faces
		assertEquals(3, info.faceList.size());
	}

	/** K3,3 is not planar: some edge is left out, and what stays is embedded planar. */
	@Test
	public void nonPlanarGraphLeavesEdgesOutAndStaysPlanar() {
		CachedGraph g = new CachedGraph();
		Node2[] n = new Node2[6];
		for (int i = 0; i < n.length; i++)
			n[i] = g.createNode();
		EdgeRotation states = new EdgeRotation(g);
		for (int i = 0; i < 3; i++)
			for (int j = 3; j < 6; j++)
				states.setEdgeState(g.createEdge(n[i], n[j]), 1);
		Flags2 info = new Flags2(g);
		UpwardFlowLayout layout = new UpwardFlowLayout();
		layout.setEdgeStates(states);
		layout.setEdgeCost(g.createEdgeMap());
		layout.layout(info);

		assertTrue("no edge left out of K3,3", layout.getPlanarEdges().size() >= 1);
		assertTrue("embedding not planar", info.isPlanar());
	}
}
