/*
 * Tests the compaction steps on small inputs. The first test builds a 2x3 mesh with a direction
 * and a minimum length per edge, lets CompactionHelper turn it into a problem plus two graphs,
 * runs sweep-line compaction on them and writes the node coordinates back. The second test checks
 * flow and alternate compaction on a three-segment graph where a weighted edge makes only one
 * solution cheapest.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SegmentCompactionTest {
	/** A 2x3 grid whose first top edge asks for length 3, compacted by sweeps over both graphs. */
	@Test
	public void sweepCompactionKeepsMinimumDistancesWithoutOverlap() {
		Graph mesh = new Graph();
		// Indices 0..2 are the top row a, b, c and 3..5 the bottom row d, e, f.
		Node2[] n = new Node2[6]; // a b c on the top row, d e f below
		for (int i = 0; i < 6; i++)
			n[i] = mesh.createNode();
		PropertyStore dir = mesh.createEdgeMap(), min = mesh.createEdgeMap();
		// Each row is {source index, target index, direction, minimum length}. Edge 0-1 needs 3,
		// and 4-1 (north) needs 2.
		int[][] edges = { {0, 1, CompactionHelper.EAST, 3}, {1, 2, CompactionHelper.EAST, 1},
				{3, 4, CompactionHelper.EAST, 1}, {5, 4, CompactionHelper.WEST, 1},
				{0, 3, CompactionHelper.SOUTH, 1}, {4, 1, CompactionHelper.NORTH, 2}, {2, 5, CompactionHelper.SOUTH, 1} };
		for (int[] e : edges) {
			Edge edge = mesh.createEdge(n[e[0]], n[e[1]]);
			dir.put(edge, e[2]);
			min.put(edge, e[3]);
		}
		CompactionHelper helper = new CompactionHelper();
		// build has to run before the compaction, because it fills the helper's problem, g0 and g1
		// from the direction and minimum maps.
		helper.build(new Flags2(mesh), dir, min);
		new SweepLineCompaction().apply(helper.problem, helper.g0, helper.g1);
		NodeMap at = mesh.createNodeMap();
		// writeCoordinates stores a Point for each mesh node in the given map.
		helper.writeCoordinates(at);

		Point[] p = new Point[6];
		for (int i = 0; i < 6; i++)
			p[i] = (Point) at.getValue(n[i]);
		for (int i = 0; i < 6; i++)
			for (int j = i + 1; j < 6; j++)
				assertTrue("nodes " + i + " and " + j + " overlap", p[i].x != p[j].x || p[i].y != p[j].y);
		// The minimum lengths must be met exactly, not just at least: 3, 1 and 2.
		assertEquals(3.0, p[1].x - p[0].x, 0);
		assertEquals(1.0, p[2].x - p[1].x, 0);
		assertEquals(2.0, p[4].y - p[1].y, 0);
		assertEquals(p[0].y, p[2].y, 0);
		assertEquals(p[3].x, p[0].x, 0);
	}

	/** b needs 2 after a (weight 1) and 1 after c (weight 3): only the cheap solution is right. */
	@Test
	public void flowAndAlternateKeepMinimumDistancesAtLeastCost() {
		// Method 0 runs FlowCompaction and method 1 runs AlternateCompaction on an identical new
		// graph.
		for (int method = 0; method < 2; method++) {
			SegmentGraph g = new SegmentGraph();
			CompactionSegment a = g.createSegment(), b = g.createSegment(), c = g.createSegment();
			g.addEdge(a, b, 2);
			// The edge c->b has minimum 1 and weight 3, so stretching it costs three times as much
			// as stretching a->b.
			g.setWeight(g.addEdge(c, b, 1), 3);
			if (method == 0)
				new FlowCompaction().compact(g);
			else
				new AlternateCompaction().compact(g);
			// With b = a + 2 and b = c + 1 both edges are at their minimum lengths; this is the
			// solution the test accepts.
			assertEquals(2, b.position - a.position);
			assertEquals(1, b.position - c.position);
		}
	}

	private static CompactionSegment column(SegmentGraph g, Node2 n, int position) {
		CompactionSegment s = g.createSegment();
		g.addNode(s, n);
		s.position = position;
		return s;
	}
}
