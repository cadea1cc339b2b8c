/*
 * Collects paths, single points and segments, then build turns them into one graph of zero-size
 * nodes. Horizontal pieces are grouped by y and vertical ones by x, overlapping or touching pieces
 * on a line are joined, and each joined segment is cut at its ends, at crossing segments, at added
 * points and at piece end points. nodeAt gives one node per distinct point, so segments that cross
 * or touch share a node. build must run after all pieces and points have been added, and the
 * segment lists and nodesByPoint are complete only after it.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Merges orthogonal paths into one graph: collinear pieces that overlap become one segment, and
 * the segments are split into edges at their ends, at the added points and where they cross. Each
 * node sits (with size 0) at its point; nodesByPoint finds the node of a point.
 */
final class BusGraphBuilder {
	final LayoutGraph graph = new CachedGraph();
	final Map nodesByPoint = new HashMap();
	/** The edges built from segments added as fixed. */
	final PropertyStore fixedEdges = graph.createEdgeMap();

	// pieces as {x1, y1, x2, y2, fixed}
	private final ArrayList pieces = new ArrayList();
	private final ArrayList points = new ArrayList();
	private final ArrayList horizontalSegments = new ArrayList();
	private final ArrayList verticalSegments = new ArrayList();

	BusGraphBuilder() {
	}

	final void addPath(Point[] path) {
		for (int i = 1; i < path.length; i++) {
			addPiece(path[i - 1].x, path[i - 1].y, path[i].x, path[i].y, false);
		}
		// A one-point path has no piece, so its point is kept as a cut point and still gets a
		// node.
		if (path.length == 1) {
			addPoint(path[0]);
		}
	}

	final void addPoint(Point p) {
		points.add(p);
	}

	final void addSegment(Point2 start, Point2 end, boolean fixed) {
		// Each coordinate is divided by approxW, so the segment is stored with plain x and y like
		// the other pieces.
		addPiece(start.approxX / start.approxW, start.approxY / start.approxW, end.approxX / end.approxW,
				end.approxY / end.approxW, fixed);
	}

	private void addPiece(double x1, double y1, double x2, double y2, boolean fixed) {
		pieces.add(new double[] { x1, y1, x2, y2, fixed ? 1 : 0 });
	}

	/** The merged horizontal (true) or vertical (false) segments, after build. */
	final List getSegments(boolean horizontal) {
		return horizontal ? horizontalSegments : verticalSegments;
	}

	final void build() {
		// line coordinate -> list of {min, max, fixed}
		TreeMap rows = new TreeMap();
		TreeMap columns = new TreeMap();
		for (Iterator it = pieces.iterator(); it.hasNext();) {
			double[] p = (double[]) it.next();
			// A zero-length piece has equal y values and is filed as a horizontal piece of length
			// 0.
			if (p[1] == p[3]) {
				line(rows, p[1]).add(new double[] { Math.min(p[0], p[2]), Math.max(p[0], p[2]), p[4] });
			} else if (p[0] == p[2]) {
				line(columns, p[0]).add(new double[] { Math.min(p[1], p[3]), Math.max(p[1], p[3]), p[4] });
			} else {
				// not axis-parallel: kept as one edge between its ends
				Edge e = graph.createEdge(nodeAt(p[0], p[1]), nodeAt(p[2], p[3]));
				// A slanted piece is not merged or cut; it keeps a single edge and its fixed flag.
				fixedEdges.set(e, p[4] != 0);
			}
		}
		List rowSegments = merge(rows);
		List columnSegments = merge(columns);
		// Rows are cut at columns and columns at rows; through nodeAt both sides use the same node
		// at each crossing.
		split(rowSegments, columnSegments, true);
		split(columnSegments, rowSegments, false);
		for (Iterator it = points.iterator(); it.hasNext();) {
			Point p = (Point) it.next();
			// A point that lies on no segment gets a node with no edges.
			nodeAt(p.x, p.y);
		}
	}

	private static List line(TreeMap lines, double c) {
		Double key = Double.valueOf(c);
		List l = (List) lines.get(key);
		if (l == null) {
			l = new ArrayList();
			lines.put(key, l);
		}
		return l;
	}

	/** Joins overlapping or touching intervals on each line; gives {line, min, max, fixed}. */
	private static List merge(TreeMap lines) {
		List result = new ArrayList();
		for (Iterator it = lines.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			double c = ((Double) entry.getKey()).doubleValue();
			List l = (List) entry.getValue();
			// Sorting by start lets one pass join runs: a piece starting at or before the current
			// end extends it.
			l.sort((a, b) -> Double.compare(((double[]) a)[0], ((double[]) b)[0]));
			double[] cur = null;
			for (Iterator i2 = l.iterator(); i2.hasNext();) {
				double[] iv = (double[]) i2.next();
				// Touching counts as overlapping; e.g. 0..4 and 4..7 on y 2 give {2, 0, 7, fixed}.
				if (cur != null && iv[0] <= cur[2]) {
					cur[2] = Math.max(cur[2], iv[1]);
					// The fixed flag is the largest of the joined pieces, so one fixed piece makes
					// the whole segment fixed.
					cur[3] = Math.max(cur[3], iv[2]);
				} else {
					cur = new double[] { c, iv[0], iv[1], iv[2] };
					result.add(cur);
				}
			}
		}
		return result;
	}

	/** Creates the nodes and edges of the segments, split at ends, points and crossings. */
	private void split(List segments, List crossing, boolean horizontal) {
		for (Iterator it = segments.iterator(); it.hasNext();) {
			double[] s = (double[]) it.next();
			TreeSet cuts = new TreeSet();
			cuts.add(Double.valueOf(s[1]));
			cuts.add(Double.valueOf(s[2]));
			for (Iterator i2 = crossing.iterator(); i2.hasNext();) {
				double[] o = (double[]) i2.next();
				// A crossing segment cuts this one when its line lies within this segment's range
				// and this segment's line lies within its range, end points included.
				if (o[0] >= s[1] && o[0] <= s[2] && s[0] >= o[1] && s[0] <= o[2]) {
					cuts.add(Double.valueOf(o[0]));
				}
			}
			for (Iterator i2 = points.iterator(); i2.hasNext();) {
				Point p = (Point) i2.next();
				double on = horizontal ? p.y : p.x, along = horizontal ? p.x : p.y;
				if (on == s[0] && along >= s[1] && along <= s[2]) {
					cuts.add(Double.valueOf(along));
				}
			}
			for (Iterator i2 = pieces.iterator(); i2.hasNext();) {
				double[] p = (double[]) i2.next();
				// Both ends of every piece on this line become cuts, so the points where paths
				// started or turned stay nodes.
				for (int k = 0; k < 4; k += 2) {
					double on = horizontal ? p[k + 1] : p[k], along = horizontal ? p[k] : p[k + 1];
					if (on == s[0] && along >= s[1] && along <= s[2]) {
						cuts.add(Double.valueOf(along));
					}
				}
			}
			Node2 first = null, prev = null;
			for (Iterator i2 = cuts.iterator(); i2.hasNext();) {
				double a = ((Double) i2.next()).doubleValue();
				Node2 n = horizontal ? nodeAt(a, s[0]) : nodeAt(s[0], a);
				// The TreeSet gives distinct cuts in increasing order, so consecutive cuts become
				// the edges along the segment.
				if (prev != null && prev != n) {
					Edge e = graph.createEdge(prev, n);
					fixedEdges.set(e, s[3] != 0);
				}
				if (first == null) {
					first = n;
				}
				prev = n;
			}
			(horizontal ? horizontalSegments : verticalSegments).add(new RouteSegment(first, prev));
		}
	}

	private Node2 nodeAt(double x, double y) {
		Point p = new Point(x, y);
		Node2 n = (Node2) nodesByPoint.get(p);
		if (n == null) {
			n = graph.createNode();
			// The node is placed at x and y with size 0, so its bounds equal the point.
			graph.setNodeBounds(n, x, y, 0, 0);
			nodesByPoint.put(p, n);
		}
		return n;
	}
}
