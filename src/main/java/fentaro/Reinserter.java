/*
 * Hides every self-loop of the context's graph and later puts each one back into the context.
 * removeMarkedEdges must run before reinsertEdges, because it fills the shared removedEdges list.
 */
package fentaro;

public final class Reinserter extends Object {
	private EdgeList removedEdges;
	private Flags2 context;
	
	public Reinserter(Flags2 context) {
		this.removedEdges = new EdgeList();
		this.context = context;
	}
	
	public final void removeMarkedEdges() {
		Graph graph = this.context.getGraph();
		for (EdgeCursor ec = graph.edges.cursor(); ec.ok(); ec.next()) {
			if (ec.edge().isLoop()) {
				this.removedEdges.append(ec.edge());
				graph.hideEdge(ec.edge());
			}
		}
	}
	
	public final void reinsertEdges() {
		Graph graph = this.context.getGraph();
		for (EdgeCursor ec = this.removedEdges.cursor(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			// A source with no outgoing edges gets a plain insert, followed by a recompute and a
			// reset of the outer face.
			if (edge.source.outDegree == 0) {
				graph.unhideEdge(edge);
				this.context.insertEdge(edge);
				this.context.recompute();
				this.context.setOuterFace(this.context.faces().first());
			} else {
				Edge inc = null;
				EdgeCursor pe = edge.source.outEdges();
				while (pe.ok()) {
					// The chosen edge is the last outgoing edge whose target has out-degree 1, or
					// the first one if none qualifies. For example, with targets of out-degree 2,
					// 1 and 3, the middle edge is chosen.
					if (inc == null) {
						inc = pe.edge();
					}
					if (pe.edge().target.outDegree == 1) {
						inc = pe.edge();
					}
					pe.next();
				}
				graph.unhideEdge(edge);
				this.context.insertEdgeAfter(inc, edge);
				this.context.refresh();
			}
		}
	}
	
}
