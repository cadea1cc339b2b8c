/*
 * Groups the cursor's edges into buses and tidies point paths for the bus conversions.
 * findComponents copies the cursor into a list and marks those edges in a temporary edge map. It
 * then walks the list. An edge with no selected end becomes a bus alone. An unvisited selected end
 * starts a breadth-first search that collects every marked edge reachable through selected nodes
 * and clears each mark, so a shared edge lands in one bus. normalizePath rounds the points with
 * BusRouter2 and drops repeated and straight-through points. The last two helpers hand their work
 * to BusGeometry.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the bus conversions: the buses of a set of edges, paths without repeated or
 * collinear points, and points as map keys.
 */
final class BusSupport {
	private BusSupport() {
	}

	/**
	 * Splits the edges into buses: an edge between two unselected nodes is a bus of its own, the
	 * other edges form one bus per set of selected nodes connected by edges of the cursor. The
	 * buses get the ids 0, 1, 2, ... in the order they are found.
	 */
	static BusComponent[] findComponents(LayoutGraph graph, EdgeCursor edges, PropertyReader nodeSelection) {
		List components = new ArrayList();
		EdgeList all = new EdgeList();
		// The mark means "in the cursor and not yet in a bus". The search clears it on taking an
		// edge, so an edge between two selected nodes is added once, not once from each end.
		PropertyStore inCursor = graph.createEdgeMap();
		for (edges.toFirst(); edges.hasCurrent(); edges.advance()) {
			Edge e = edges.edge();
			all.add(e);
			inCursor.setBool(e, true);
		}

		NodeMap visited = graph.createNodeMap();
		for (EdgeCursor ec = all.edges(); ec.hasCurrent(); ec.advance()) {
			Edge e = ec.edge();
			// With both ends unselected, no selected node can link this edge to others, so it is a
			// bus alone. Ids follow components.size(), so the third bus found gets id 2.
			if (!nodeSelection.getBoolean(e.source) && !nodeSelection.getBoolean(e.target)) {
				BusComponent c = new BusComponent(graph, Integer.valueOf(components.size()));
				c.add(e, nodeSelection);
				components.add(c);
				continue;
			}

			// Otherwise the search starts at a selected end. If that end is already visited, an
			// earlier bus holds this edge and the edge is skipped.
			Node2 start = nodeSelection.getBoolean(e.source) ? e.source : e.target;
			if (visited.getBoolean(start)) {
				continue;
			}

			// breadth-first over the selected nodes; every edge is taken from its first selected end
			BusComponent c = new BusComponent(graph, Integer.valueOf(components.size()));
			NodeList queue = new NodeList();
			visited.setBoolean(start, true);
			queue.add(start);
			while (!queue.isEmpty()) {
				Node2 n = queue.pollFirst();
				for (EdgeCursor ic = n.incidentEdges(); ic.hasCurrent(); ic.advance()) {
					Edge ie = ic.edge();
					// Edges outside the cursor, or already taken from their other selected end,
					// are not followed.
					if (!inCursor.getBool(ie)) {
						continue;
					}
					inCursor.setBool(ie, false);
					Node2 m = ie.opposite(n);
					// An unselected opposite node ends the bus there. The edge joins the bus but
					// the search does not go on through that node.
					if (!nodeSelection.getBoolean(m)) {
						c.add(ie, nodeSelection);
					} else if (!visited.getBoolean(m)) {
						visited.setBoolean(m, true);
						queue.addLast(m);
						c.add(ie, nodeSelection);
					} else {
						// an edge closing a cycle, a parallel edge or a self-loop at a hub, taken once
						c.add(ie, nodeSelection);
					}
				}
			}
			components.add(c);
		}

		// Both temporary maps are handed back to the graph before returning.
		graph.disposeNodeMap(visited);
		graph.disposeEdgeMap(inCursor);
		return (BusComponent[]) components.toArray(new BusComponent[components.size()]);
	}

	/**
	 * The points of the path without repeated points and without points that lie between their
	 * neighbours on one axis-parallel line; the points are rounded as the bus router rounds them.
	 */
	static Point[] normalizePath(Point[] path) {
		List result = new ArrayList();
		for (int i = 0; i < path.length; i++) {
			Point p = BusRouter2.roundPoint(path[i]);
			int n = result.size();
			// A point that rounds to the same point as the last kept one adds nothing.
			if (n > 0 && p.equals(result.get(n - 1))) {
				continue;
			}
			if (n > 1) {
				Point a = (Point) result.get(n - 2);
				Point b = (Point) result.get(n - 1);
				// The last kept point is dropped when it lies strictly between its neighbours on
				// one vertical or horizontal line. For example (0,0),(0,5),(0,9) has product 5*4 >
				// 0 and becomes (0,0),(0,9). A reversal such as (0,0),(0,5),(0,2) has a negative
				// product and keeps all three points.
				if (a.x == b.x && b.x == p.x && (b.y - a.y) * (p.y - b.y) > 0
						|| a.y == b.y && b.y == p.y && (b.x - a.x) * (p.x - b.x) > 0) {
					// The point replaces the middle point instead of being appended, so a long
					// straight run shrinks to its two ends as each point is compared with the new
					// last one.
					result.set(n - 1, p);
					continue;
				}
			}
			result.add(p);
		}
		return (Point[]) result.toArray(new Point[result.size()]);
	}

	static Point toPoint(Point p) {
		return BusGeometry.toPoint(p);
	}

	/** The x coordinate for true, the y coordinate for false. */
	static double coordinate(Point p, boolean direction) {
		return BusGeometry.sideCoord(p, direction);
	}
}
