package fentaro;

/**
 * Removes all but one edge of each class of parallel edges and keeps
 * the removed edges, grouped by the edge that stays.
 */
public final class ParallelEdgeCollapser {
	/**
	 * Maps each kept edge to the list of its removed parallel edges.
	 */
	PropertyStore parallelEdges;
	Graph graph;
	private EdgeList removedEdges = new EdgeList();

	/**
	 * @param graph   Graph to be processed
	 */
	public final void collapseParallelEdges(Graph graph) {
		this.graph = graph;
		this.parallelEdges = this.graph.newEdgeMap();
		NodeMap firstEdges = this.graph.newNodeMap();
		Edge edge, previousEdge;
		Node2 other, node;
		NodeIterator nit = this.graph.nodes.cursor();
		while (nit.hasCurrent()) {
			node = nit.current();
			EdgeCursor ec = node.edgeCursor();
			// set up a mapping from all other endpoints to the
			// first edge to them
			while (ec.hasCurrent()) {
				edge = ec.current();
				other = edge.opposite(node);
				// if there is a parallel edge, it is processed now
				if ((previousEdge = (Edge)firstEdges.get(other)) != edge) {
					if (previousEdge == null) {
						firstEdges.set(other, edge);
					} else {
						if (this.parallelEdges.get(previousEdge) == null) {
							this.parallelEdges.set(
								previousEdge,
								new EdgeList());
						}
						((EdgeList) this.parallelEdges.get(previousEdge)).add(
							edge);
						// addFirst leaves removedEdges in reverse order of removal.
						this.removedEdges.addFirst(edge);
						this.graph.removeEdge(edge);
					}
				}
				ec.advance();
			}
			// cleanup
			ec = node.edgeCursor();
			while (ec.hasCurrent()) {
				firstEdges.set(ec.current().opposite(node), null);
				ec.advance();
			}
			nit.advance();
		}
		this.graph.disposeNodeMap(firstEdges);
	}

	/**
	 * Appends to helper without clearing it first.
	 */
	public final void copyRemovedEdges(EdgeList helper) {
		EdgeCursor ec = this.removedEdges.cursor();
		while (ec.hasCurrent()) {
			helper.add(ec.current());
			ec.advance();
		}
	}

	private void restoreEdges() {
		this.graph.disposeEdgeMap(this.parallelEdges);
	}
}
