/*
 * Places edge endpoints on the nodes of a layered layout. layoutEdges records each node's position
 * within its layer, sorts every node's out-edges by target position and in-edges by source
 * position, then placeEdgePorts spreads source points evenly at y = nodeY + nodeHeight and target
 * points at y = nodeY in that edge order. placeSortedEdgePorts uses the same spacing but orders
 * each node's edges with comparators supplied by the caller. Nodes with a non-null value in the
 * fixed reader keep their endpoints.
 */
package fentaro;

import java.util.Comparator;

public final class EdgeLayoutHelper {
	private static void layoutEdges(
		final LayoutGraph layout,
		final NodeList[] layer
	,PropertyReader fixed
	) {
		// Nodes that are in no layer keep position 0.
		int[] idx = new int[layout.nodes.count];
		for(int i = 0; i < layer.length; i++) {
			int j = 0;
			for(NodeIterator n = layer[i].iterator(); n.hasCurrent(); j++, n.advance()) {
				idx[n.current().index()] = j;
			}
		}
		PositionComparator3 s_cmp = new PositionComparator3(idx, true);
		PositionComparator3 t_cmp = new PositionComparator3(idx, false);
		for(NodeIterator i = layout.nodes.cursor(); i.hasCurrent(); i.advance()) {
			i.current().sortOutEdges(t_cmp);
			i.current().sortInEdges(s_cmp);
		}
		placeEdgePorts(layout
				,fixed
		);
	}
	private static void placeEdgePorts(
		final LayoutGraph layout
	,final PropertyReader fixed
	) {
		for(NodeIterator i = layout.nodes.cursor(); i.hasCurrent(); i.advance()) {
			Node2 n = i.current();
			double w = layout.nodeWidth(n);
			// Ports sit at the centres of outDegree equal slices of the width; e.g. width 60 and 3
			// edges give x offsets 10, 30 and 50 from nodeX.
			if(n.outDegree > 0 && fixed.getValue(n) == null) {
				double p = w / n.outDegree;
				double h = layout.nodeX(n) + p/2;
				EdgeCursor l = n.outEdges();
				while(l.hasCurrent()) {
					layout.setSourcePoint(l.current(), new Point(h, layout.nodeY(n) + layout.nodeHeight(n)));
					h += p;
					l.advance();
				}
			}
			if(n.inDegree > 0 && fixed.getValue(n) == null) {
				double p = w / n.inDegree;
				double h = layout.nodeX(n) + p/2;
				EdgeCursor l = n.inEdges();
				while(l.hasCurrent()) {
					layout.setTargetPoint(l.current(), new Point(h, layout.nodeY(n)));
					h += p;
					l.advance();
				}
			}
		}
	}
	/**
	 * places the endpoints of edges at nodes
	 */
	private static void placeSortedEdgePorts(LayoutGraph layout, PropertyReader fixed, Comparator in_cmp, Comparator out_cmp) {
		// One buffer is reused for every node; a node's out- or in-edges never outnumber all
		// edges, and only the first j entries are sorted and read.
		final Edge[] edges = new Edge[layout.edges.count];
		for(NodeIterator i = layout.nodes.cursor(); i.hasCurrent(); i.advance()) {
			Node2 n = i.current();
			double w = layout.nodeWidth(n);
			if(n.outDegree > 0 && fixed.getValue(n) == null) {
				double p = w / n.outDegree;
				double h = layout.nodeX(n) + p/2;
				int j = 0;
				EdgeCursor l = n.outEdges();
				while(l.hasCurrent()) {
					edges[j] = l.current();
					l.advance();
					j++;
				}
				MathUtil.sort(edges, 0, j, out_cmp);
				for(int k = 0; k < j; k++) {
					layout.setSourcePoint(edges[k], new Point(h, layout.nodeY(n) + layout.nodeHeight(n)));
					h += p;
				}
			}
			if(n.inDegree > 0 && fixed.getValue(n) == null) {
				double p = w / n.inDegree;
				double h = layout.nodeX(n) + p/2;
				int j = 0;
				EdgeCursor l = n.inEdges();
				while(l.hasCurrent()) {
					edges[j] = l.current();
					l.advance();
					j++;
				}
				MathUtil.sort(edges, 0, j, in_cmp);
				for(int k = 0; k < j; k++) {
					layout.setTargetPoint(edges[k], new Point(h, layout.nodeY(n)));
					h += p;
				}
			}
		}

	}
}
