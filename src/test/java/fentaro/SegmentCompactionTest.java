package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SegmentCompactionTest {
	static { Containers.newEdgeMap(); } // TEMP

	/** Three nodes in a row, far apart, and one node above the middle one, joined vertically. */
	@Test
	public void sweepCompactionPacksRowWithoutOverlap() {
		Graph mesh = new Graph();
		Node2 a = mesh.createNode(), b = mesh.createNode(), c = mesh.createNode(), d = mesh.createNode();
		Edge bd = mesh.createEdge(b, d);
		CompactionProblem p = new CompactionProblem(new Flags2(mesh));
		p.setOrientation(bd, Orientation.VERTICAL);

		SegmentGraph g0 = new SegmentGraph(); // x: one column per node, b and d share one
		CompactionSegment ca = column(g0, a, 0), cb = column(g0, b, 6), cc = column(g0, c, 13);
		g0.addNode(cb, d);
		SegmentGraph g1 = new SegmentGraph(); // y: a, b, c on row 0, d on row 4
		CompactionSegment row = g1.createSegment();
		g1.addNode(row, a);
		g1.addNode(row, b);
		g1.addNode(row, c);
		CompactionSegment top = column(g1, d, 4);
		g1.addEdge(row, top, 1);

		new SweepLineCompaction().apply(p, g0, g1);

		assertTrue(ca.position < cb.position && cb.position < cc.position);
		assertEquals(1, cb.position - ca.position);
		assertEquals(1, cc.position - cb.position);
		assertTrue(top.position - row.position >= 1);
	}

	/** b needs 2 after a (weight 1) and 1 after c (weight 3): only the cheap solution is right. */
	@Test
	public void flowAndAlternateKeepMinimumDistancesAtLeastCost() {
		for (int method = 0; method < 2; method++) {
			SegmentGraph g = new SegmentGraph();
			CompactionSegment a = g.createSegment(), b = g.createSegment(), c = g.createSegment();
			g.addEdge(a, b, 2);
			g.setWeight(g.addEdge(c, b, 1), 3);
			if (method == 0)
				new FlowCompaction().compact(g);
			else
				new AlternateCompaction().compact(g);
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
