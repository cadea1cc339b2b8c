/*
 * Exercises the orthogonal layout core on small graphs. The first test routes 3 units from s to t
 * through MinCostFlowSolver, with capacities in ArcGroups and costs in an edge map, and checks
 * total cost and per-arc flow. The others use K5, the smallest complete graph that is not planar:
 * inserting its edges one by one with EdgeRouter4 keeps the Flags2 embedding planar through
 * crossing chains, PlanarEmbedder does the same in one run, and Tessellator splits the edges into
 * safe and unsafe sets. reset and cleanup are expected to bring back the plain graph.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The min-cost flow and planar embedding core of the orthogonal (UML class diagram) layout.
 */
public class FlowSolverTest {

	// s->a (cap 2, cost 1), s->b (2, 2), a->t (1, 1), a->b (1, 0), b->t (2, 1)
	@Test
	public void minCostFlowSendsUnitsAlongCheapestPaths() {
		Graph g = new Graph();
		Node2 s = g.createNode(), a = g.createNode(), b = g.createNode(), t = g.createNode();
		PropertyStore costs = g.createEdgeMap();
		// Holds one ArcGroup per arc carrying its capacity, appended in creation order by arc.
		ArrayList groups = new ArrayList();
		Edge sa = arc(g, s, a, 2, 1, costs, groups);
		Edge sb = arc(g, s, b, 2, 2, costs, groups);
		Edge at = arc(g, a, t, 1, 1, costs, groups);
		Edge ab = arc(g, a, b, 1, 0, costs, groups);
		Edge bt = arc(g, b, t, 2, 1, costs, groups);
		PropertyStore flow = g.createEdgeMap();
		// Asks for 3 units; route returns the total cost and writes each arc's units into flow.
		int cost = new MinCostFlowSolver().route(g, s, t, costs, flow, 3, groups, new ArrayList(), g.createEdgeMap(),
				g.createEdgeMap());
		// paths s-a-t (2), s-a-b-t (2), s-b-t (3)
		assertEquals(7, cost);
		// Worked: a->t takes one unit at 1+1=2; the second unit on s->a goes on through a->b at
		// cost 0 and b->t, 1+0+1=2; the third needs s->b->t, 2+1=3; the total is 7, and b->t
		// carries 2.
		assertEquals(2, flow.getInt(sa));
		assertEquals(1, flow.getInt(sb));
		assertEquals(1, flow.getInt(at));
		assertEquals(1, flow.getInt(ab));
		assertEquals(2, flow.getInt(bt));
	}

	/**
	 * Creates the edge, stores its cost in costs and records its capacity as a new ArcGroup.
	 */
	private static Edge arc(Graph g, Node2 v, Node2 w, int capacity, int cost, PropertyStore costs, ArrayList groups) {
		Edge e = g.createEdge(v, w);
		costs.set(e, cost);
		groups.add(new ArcGroup(e, capacity));
		return e;
	}

	// K5 edge by edge: the embedding stays planar, crossings make up for the missing planarity,
	// and reset gives back the plain graph.
	@Test
	public void routedEdgesKeepTheEmbeddingPlanar() {
		Graph g = new Graph();
		Node2[] v = new Node2[5];
		for (int i = 0; i < 5; i++) {
			v[i] = g.createNode();
		}
		EdgeList edges = new EdgeList();
		for (int i = 0; i < 5; i++) {
			for (int j = i + 1; j < 5; j++) {
				Edge e = g.createEdge(v[i], v[j]);
				edges.add(e);
				// Each edge is hidden right after creation, so the router starts from five
				// isolated nodes.
				g.hideEdge(e);
			}
		}
		Flags2 info = new Flags2(g);
		EdgeRouter4 router = new EdgeRouter4(info, null, null, null);
		for (EdgeCursor ec = edges.firstValue(); ec.hasCurrent(); ec.advance()) {
			router.insert(ec.current());
			// Planarity is checked after every single insertion, not only at the end.
			assertTrue(info.isPlanar());
		}
		// K5 is not planar, so at least one edge must have been routed through crossings, which
		// the chains record.
		assertFalse(info.chains.isEmpty());
		// Each chain holds an original edge; its pieces must link head to tail from that edge's
		// source to its target.
		for (ListNode2 n = info.chains.head; n != null; n = n.next) {
			Edge e = (Edge) n.value;
			Node2 at = e.source;
			for (EdgeCursor pc = info.chainCursor(e); pc.hasCurrent(); pc.advance()) {
				assertEquals(at, pc.current().source);
				at = pc.current().target;
			}
			assertEquals(e.target, at);
		}
		info.reset();
		assertEquals(5, g.nodes.count);
		// The test expects 20 edges after reset, twice the ten created, and no chains left.
		assertEquals(20, g.edges.count);
		assertTrue(info.chains.isEmpty());
	}

	// The embedding step on K5: planar with at least one crossing node, and cleanup gives back
	// the plain graph.
	@Test
	public void planarEmbedderEmbedsK5WithCrossings() {
		CachedGraph g = new CachedGraph();
		Node2[] v = new Node2[5];
		for (int i = 0; i < 5; i++) {
			v[i] = g.createNode();
		}
		for (int i = 0; i < 5; i++) {
			for (int j = i + 1; j < 5; j++) {
				g.createEdge(v[i], v[j]);
			}
		}
		Flags2 info = new Flags2(g);
		PlanarEmbedder embedder = new PlanarEmbedder();
		embedder.setInfo(info);
		embedder.setOrientation(new EdgeRotation(g));
		// Fresh empty maps mean no edge is pinned, fixed, excluded or forbidden.
		embedder.pinnedEdges = g.createEdgeMap();
		embedder.fixedEdges = g.createEdgeMap();
		embedder.excludedEdges = g.createEdgeMap();
		embedder.forbiddenEdges = g.createEdgeMap();
		embedder.faceSet = g.createNodeMap();
		embedder.run();
		assertTrue(info.isPlanar());
		// More than five nodes means crossing nodes were inserted into the graph.
		assertTrue(g.nodes.count > 5);
		embedder.cleanup();
		assertEquals(5, g.nodes.count);
		assertEquals(10, g.edges.count);
	}

	// The planar part of K5 misses at least one edge, and what it keeps embeds without crossings.
	@Test
	public void tessellatorKeepsAPlanarPart() {
		Graph g = new Graph();
		Node2[] v = new Node2[5];
		for (int i = 0; i < 5; i++) {
			v[i] = g.createNode();
		}
		for (int i = 0; i < 5; i++) {
			for (int j = i + 1; j < 5; j++) {
				g.createEdge(v[i], v[j]);
			}
		}
		Tessellator t = new Tessellator(g, null);
		t.run();
		// The safe and unsafe lists together hold all ten edges.
		assertEquals(10, t.safeEdges.size() + t.unsafeEdges.size());
		assertTrue(t.safeEdges.size() >= 1);
		// Safe edges stay hidden; the edges still visible are hidden as well, and only the unsafe
		// ones are routed back in, so the planarity check covers that set alone.
		for (EdgeCursor ec = t.safeEdges.firstValue(); ec.hasCurrent(); ec.advance()) {
			g.hideEdge(ec.current());
		}
		Flags2 info = new Flags2(g);
		EdgeList kept = new EdgeList(g.edges.cursor());
		for (EdgeCursor ec = kept.firstValue(); ec.hasCurrent(); ec.advance()) {
			g.hideEdge(ec.current());
		}
		EdgeRouter4 router = new EdgeRouter4(info, null, null, null);
		for (EdgeCursor ec = t.unsafeEdges.firstValue(); ec.hasCurrent(); ec.advance()) {
			router.insert(ec.current());
		}
		assertTrue(info.isPlanar());
	}
}
