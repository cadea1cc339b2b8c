/*
 * Builds a small drawing with an overlap and an edge running through a foreign node. It then
 * checks the conflict count of ConflictDetector, and how hasNewConflicts judges moved nodes
 * against the conflicts it already knows.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The conflict check of a drawing: overlapping nodes and an edge running through a node that is
 * not one of its ends are conflicts, an edge leaving its own nodes is not; between checks only
 * pairs of moved nodes count, and only when they are new.
 */
public class RoutingConflictTest {

	/**
	 * Creates a node and gives it its box in one step; the tests depend only on the bounds set
	 * here.
	 */
	private static Node2 node(CachedGraph g, double x, double y, double w, double h) {
		Node2 n = g.createNode();
		g.setNodeBounds(n, x, y, w, h);
		return n;
	}

	@Test
	public void overlapsAndEdgesThroughNodesAreConflicts() {
		CachedGraph g = new CachedGraph();
		Node2 a = node(g, 0, 0, 40, 40);
		node(g, 30, 0, 40, 40);
		Node2 c = node(g, 200, 0, 40, 40);
		Node2 d = node(g, 200, 200, 40, 40);
		Edge cd = g.createEdge(c, d);
		g.setSourcePointAbs(cd, new Point(220, 40));
		g.setTargetPointAbs(cd, new Point(220, 200));
		node(g, 210, 100, 20, 20);

		ConflictDetector detector = new ConflictDetector(g);
		// There are two conflicts. Node a (x 0..40) overlaps the node at x 30..70. The edge from
		// (220,40) to (220,200) passes through the node spanning x 210..230 and y 100..120, which
		// is neither of its ends.
		assertEquals(2, detector.collectConflicts());
		// nothing moved since: no candidates
		assertFalse(detector.hasNewConflicts());
		// a moved node with a known conflict brings nothing new
		detector.setMoved(a);
		assertFalse(detector.hasNewConflicts());

		// A fresh detector has never collected conflicts, so the overlap of a, once a is marked as
		// moved, counts as new.
		ConflictDetector fresh = new ConflictDetector(g);
		fresh.setMoved(a);
		assertTrue(fresh.hasNewConflicts());
	}
}
