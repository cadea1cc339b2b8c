/*
 * Takes a one-time snapshot of a LayoutGraph: node boxes, edge segments and two port leads per
 * edge, each stored as an entry in one list. It then tests every pair of entries with different
 * payloads through a ConflictVisitor. collectConflicts fills the shared conflicts map and returns
 * its size, while hasNewConflicts reports the visitor's changed flag. Entry geometry is never
 * rebuilt after construction, but hitsLine reads node boxes from the graph each time it is called.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds the overlaps of a drawing: node boxes that overlap, edge segments that cross, edges that
 * pass through a node other than their ends, and port leads (the short first and last pieces of
 * an edge at its nodes) that touch other elements. Entries of moved nodes are flagged; between
 * two checks only pairs with a flagged entry are candidates. Conflicts are kept as ArgPairs.
 */
final class ConflictDetector {
	// length of a port lead along its edge
	static final double LEAD_LENGTH = 5.0;

	/**
	 * Filled through the visitors; its size is what collectConflicts returns.
	 */
	final HashMap conflicts = new HashMap();
	// the graph whose node positions are read
	final LayoutGraph positions;
	private final ArrayList entries = new ArrayList();
	/**
	 * Maps each node to its box entry so setMoved can find it.
	 */
	private final HashMap nodeEntries = new HashMap();

	ConflictDetector(LayoutGraph graph) {
		this.positions = graph;
		this.buildEntries();
	}

	/** One entry per node box, per edge segment and per port lead. */
	private void buildEntries() {
		// One counter across all kinds, so an entry's index equals its position in entries.
		int index = 0;
		for (NodeCursor nc = positions.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
			Node2 v = nc.current();
			Bounds4 b = positions.getNodeLayout(v);
			Bounds3 box = new Bounds3(b.getX(), b.getY(), b.getWidth(), b.getHeight());
			ConflictEntry entry = new ConflictEntry(this, v, index++, box, box, ConflictEntry.KIND_NODE);
			entries.add(entry);
			nodeEntries.put(v, entry);
		}
		for (EdgeCursor ec = positions.edges.cursor(); ec.hasCurrent(); ec.advance()) {
			Edge e = ec.current();
			Point[] bends = positions.getPoints(e);
			// The path runs from the absolute source point through the bends to the absolute
			// target point, so k bends give k + 1 segments.
			Point[] path = new Point[bends.length + 2];
			path[0] = positions.getSourcePointAbs(e);
			System.arraycopy(bends, 0, path, 1, bends.length);
			path[path.length - 1] = positions.getTargetPointAbs(e);
			for (int i = 1; i < path.length; i++) {
				Line3 segment = new Line3(path[i - 1], path[i]);
				// Only straight edges get a SegmentBuilder, built from the non-absolute source and
				// target points.
				if (bends.length == 0) {
					Point so = positions.getSourcePoint(e), to = positions.getTargetPoint(e);
					entries.add(new ConflictEntry(this, e, index++, segment, new SegmentBuilder(e, so, to)));
				} else {
					entries.add(new ConflictEntry(this, e, index++, segment));
				}
			}
			// Each lead starts at an end of the path and points inward along its first or last
			// segment.
			entries.add(new ConflictEntry(this, e, index++, lead(path[0], path[1]), null, ConflictEntry.KIND_PORT));
			entries.add(new ConflictEntry(this, e, index++, lead(path[path.length - 1], path[path.length - 2]), null,
					ConflictEntry.KIND_PORT));
		}
	}

	/** The piece of the segment from p towards q, LEAD_LENGTH long at most. */
	private static Line3 lead(Point p, Point q) {
		// Example: p = (0,0), q = (30,40) gives d = 50 and f = 0.1, so the lead ends at (3,4),
		// length 5; segments of length 5 or less are used whole.
		double d = Math.sqrt((q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y));
		if (d <= LEAD_LENGTH) {
			return new Line3(p, q);
		}
		double f = LEAD_LENGTH / d;
		return new Line3(p, new Point(p.x + (q.x - p.x) * f, p.y + (q.y - p.y) * f));
	}

	/** Marks the node's entry as moved, so its pairs are tested again. */
	final void setMoved(Node2 v) {
		ConflictEntry entry = (ConflictEntry) nodeEntries.get(v);
		if (entry != null) {
			entry.flagged = true;
		}
	}

	/** Collects all conflicts of the drawing into conflicts; returns their number. */
	final int collectConflicts() {
		ConflictVisitor visitor = new ConflictVisitor(this, true);
		this.visitPairs(visitor);
		return conflicts.size();
	}

	/** Whether a candidate pair conflicts that is not known yet. */
	final boolean hasNewConflicts() {
		ConflictVisitor visitor = new ConflictVisitor(this, false);
		this.visitPairs(visitor);
		return visitor.changed;
	}

	private void visitPairs(ConflictVisitor visitor) {
		for (int i = 0; i < entries.size(); i++) {
			ConflictEntry a = (ConflictEntry) entries.get(i);
			// Starting at i + 1 visits each unordered pair once: n entries give n(n-1)/2 visits.
			for (int j = i + 1; j < entries.size(); j++) {
				ConflictEntry b = (ConflictEntry) entries.get(j);
				// the pieces of one edge never conflict with each other
				if (a.payload != b.payload) {
					visitor.visit(a, b);
				}
			}
		}
	}

	/** A pair is tested again only if one of its entries belongs to a moved node. */
	static boolean isCandidatePair(ConflictEntry c1, ConflictEntry c2) {
		return c1.flagged || c2.flagged;
	}

	/** Whether the boxes of two node entries overlap with a positive area. */
	final boolean testNNIntersection(ConflictEntry c1, ConflictEntry c2) {
		Bounds3 a = c1.getBounds();
		Bounds3 b = c2.getBounds();
		// Strict comparisons, so boxes that only share a side do not count: x ranges 0..10 and
		// 10..20 fail since 10 < 10 is false.
		return a.originX < b.originX + b.width && b.originX < a.originX + a.width && a.originY < b.originY + b.height
				&& b.originY < a.originY + a.height;
	}

	/** Whether the segment runs through the inside of the node's box. */
	final boolean hitsLine(Node2 node, Line3 segment) {
		Bounds4 b = positions.getNodeLayout(node);
		double x1 = b.getX(), y1 = b.getY(), x2 = x1 + b.getWidth(), y2 = y1 + b.getHeight();
		// clip the segment against the box (Liang-Barsky)
		double px = segment.start.x, py = segment.start.y;
		double dx = segment.end.x - px, dy = segment.end.y - py;
		double t0 = 0, t1 = 1;
		// Pairs i = 0..3 test the left, right, lower and upper sides; p is the segment's direction
		// against that side, q its start's distance inside it.
		double[] p = { -dx, dx, -dy, dy };
		double[] q = { px - x1, x2 - px, py - y1, y2 - py };
		for (int i = 0; i < 4; i++) {
			// Parallel to this side: a start outside or exactly on the side means no hit.
			if (p[i] == 0) {
				if (q[i] <= 0) {
					return false;
				}
			} else {
				double r = q[i] / p[i];
				// Negative p means the segment enters across this side, so it raises t0; positive
				// p means it leaves, so it lowers t1.
				if (p[i] < 0) {
					t0 = Math.max(t0, r);
				} else {
					t1 = Math.min(t1, r);
				}
			}
		}
		// Example: box 0..10 and segment (-5,5) to (15,5) give t0 = 0.25 and t1 = 0.75, a hit; a
		// segment just touching a corner gives t0 = t1, no hit.
		return t0 < t1;
	}

	/** Whether a port lead touches a node other than the one its edge ends at. */
	final boolean touchesNode(ConflictEntry nodeEntry, ConflictEntry portEntry) {
		Node2 node = (Node2) nodeEntry.payload;
		Edge edge = (Edge) portEntry.payload;
		// A lead always touches its own end nodes, so those are excluded.
		if (edge.source() == node || edge.target() == node) {
			return false;
		}
		return hitsLine(node, (Line3) portEntry.parent);
	}

	/** The angle of the direction from origin to p, between 0 and 2 pi. */
	static double angle(Point origin, Point p) {
		double a = Math.atan2(p.y - origin.y, p.x - origin.x);
		// atan2 lies in (-pi, pi]; adding 2 pi to negatives maps straight down, -pi/2, to 3 pi/2.
		return a < 0 ? a + 2 * Math.PI : a;
	}

	/** The out-edges of v ordered by the angle of their targets around v, largest first from threshold. */
	final EdgeList edgesByAngle(Node2 v, double threshold) {
		EdgeList out = new EdgeList();
		for (EdgeCursor ec = v.outEdges(); ec.hasCurrent(); ec.advance()) {
			out.add(ec.current());
		}
		// Sorts around v's current position with the given threshold.
		out.sort(new TargetAngleComparator(this, positions.positionOf(v), threshold));
		return out;
	}
}
