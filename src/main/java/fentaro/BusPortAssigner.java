/*
 * Builds a template graph with BusGraphBuilder from connector paths, pending edge paths, obstacle
 * lines and the port anchors of the settled edges, then routes each settled edge through it with
 * BendPlanner. All points are rounded through BusRouter2 before they are added, so an anchor and a
 * path point that meet land on the same node. An edge fails when an anchor is missing, lies on no
 * segment or lies in another connected part than its partner anchor, or when its start edge was
 * turned away; the rest go to the planner, whose failures are added. Every map created here on
 * graph or template is disposed before returning.
 */
package fentaro;

import java.util.Collection;
import java.util.Iterator;

/**
 * Gives the movable edges of a bus their ports and paths: the routed connectors, the fixed edges
 * and the obstacle lines (fixed edge pieces and backbones) are merged into one template graph, and
 * every movable edge runs through it from the anchor of its source port to that of its target
 * port, so the edges of a bus share their segments.
 */
final class BusPortAssigner {
	private BusPortAssigner() {
	}

	/** Returns the movable edges that could not be routed through the template. */
	static EdgeList assignPorts(EdgeBundle bus, EdgeList connectorEdges, Collection obstacles) {
		LayoutGraph graph = bus.graph;
		BusGraphBuilder builder = new BusGraphBuilder();
		for (EdgeCursor ec = connectorEdges.edges(); ec.hasCurrent(); ec.advance()) {
			builder.addPath(BusRouter2.roundPoints(graph.getPath(ec.edge()).toArray()));
		}
		for (EdgeCursor ec = bus.pendingEdges.edges(); ec.hasCurrent(); ec.advance()) {
			builder.addPath(BusRouter2.roundPoints(graph.getPath(ec.edge()).toArray()));
		}
		for (Iterator it = obstacles.iterator(); it.hasNext();) {
			Line3 line = (Line3) it.next();
			builder.addPath(new Point[] { BusRouter2.roundPoint(line.start), BusRouter2.roundPoint(line.end) });
		}

		PropertyStore anchors = graph.createEdgeMap();
		// Only edges whose two anchors are known are recorded; the rest have no entry in anchors
		// and fail below.
		for (EdgeCursor ec = bus.settledEdges.edges(); ec.hasCurrent(); ec.advance()) {
			Edge e = ec.edge();
			Point source = anchorOf(graph, bus.startPort(e), e.source);
			Point target = anchorOf(graph, bus.endPort(e), e.target);
			if (source != null && target != null) {
				builder.addPoint(source);
				builder.addPoint(target);
				anchors.set(e, new Point[] { source, target });
			}
		}
		builder.build();

		LayoutGraph template = builder.graph;
		NodeMap component = template.createNodeMap();
		markComponents(template, component);

		EdgeList failed = new EdgeList();
		EdgeList routable = new EdgeList();
		PropertyStore starts = graph.createEdgeMap();
		PropertyStore ends = graph.createEdgeMap();
		for (EdgeCursor ec = bus.settledEdges.edges(); ec.hasCurrent(); ec.advance()) {
			Edge e = ec.edge();
			Point[] ends2 = (Point[]) anchors.get(e);
			Node2 s = ends2 == null ? null : (Node2) builder.nodesByPoint.get(ends2[0]);
			Node2 t = ends2 == null ? null : (Node2) builder.nodesByPoint.get(ends2[1]);
			// both anchors must lie on the template, in the same connected part of it
			if (s == null || t == null || s.degree() == 0 || t.degree() == 0 || component.getInt(s) != component.getInt(t)) {
				failed.add(e);
			} else {
				routable.add(e);
				// The planner is given an edge of the template ending at each anchor node instead
				// of the node itself.
				starts.set(e, incoming(template, s));
				ends.set(e, incoming(template, t));
			}
		}

		// reversing an edge for one anchor can take the incoming edge of another away
		for (EdgeCursor ec = new EdgeList(routable).edges(); ec.hasCurrent(); ec.advance()) {
			Edge e = ec.edge();
			Point[] ends2 = (Point[]) anchors.get(e);
			if (((Edge) starts.get(e)).target != builder.nodesByPoint.get(ends2[0])
					|| ((Edge) ends.get(e)).target != builder.nodesByPoint.get(ends2[1])) {
				routable.remove(e);
				failed.add(e);
			}
		}

		if (!routable.isEmpty()) {
			BendPlanner planner = new BendPlanner();
			planner.active = false;
			planner.routeEdges(routable.edges(), template, starts, ends);
			failed.addAll(planner.getFailedEdges());
		}

		template.disposeNodeMap(component);
		graph.disposeEdgeMap(anchors);
		graph.disposeEdgeMap(starts);
		graph.disposeEdgeMap(ends);
		return failed;
	}

	// the anchor found by the port router, else the point where a fixed edge pins the port
	private static Point anchorOf(LayoutGraph graph, BusPort port, Node2 node) {
		if (port == null) {
			return null;
		}
		if (port.anchor != null) {
			return BusRouter2.roundPoint(port.anchor);
		}
		if (port.portKey instanceof Point) {
			Point offset = (Point) port.portKey;
			Point center = graph.getCenter(node);
			return BusRouter2.roundPoint(new Point(center.x + offset.x, center.y + offset.y));
		}
		return null;
	}

	// an edge of the template that ends at the node (the planner starts at the target of an edge)
	private static Edge incoming(LayoutGraph template, Node2 node) {
		if (node.firstIn == null) {
			// A node without an incoming edge has its first outgoing edge reversed; this requires
			// degree above 0, which the caller has already checked.
			template.reverseEdge(node.firstOut);
		}
		return node.firstIn;
	}

	private static void markComponents(LayoutGraph template, NodeMap component) {
		// Labels start at 1, so 0 stays free to mark nodes not yet reached.
		int next = 1;
		for (NodeIterator nc = template.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
			Node2 root = nc.node();
			if (component.getInt(root) != 0) {
				continue;
			}
			NodeList queue = new NodeList();
			component.setInt(root, next);
			queue.add(root);
			// Breadth-first search over the incident edges in both directions, so each connected
			// part of the template gets one label.
			while (!queue.isEmpty()) {
				Node2 n = queue.pollFirst();
				for (EdgeCursor ec = n.incidentEdges(); ec.hasCurrent(); ec.advance()) {
					Node2 m = ec.edge().opposite(n);
					if (component.getInt(m) == 0) {
						component.setInt(m, next);
						queue.addLast(m);
					}
				}
			}
			next++;
		}
	}
}
