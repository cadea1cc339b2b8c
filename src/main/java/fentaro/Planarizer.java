/*
 * Wraps a TreeSolver. collectEdges concatenates the edge lists of every Arc in the solver's parts.
 * processEdge sets the solver's context, solves that context's graph, and cleans up the solver. It
 * then recomputes the context and makes its first face the outer face. The accept methods forward
 * to the solver's checks.
 */
package fentaro;

import java.util.Iterator;

public final class Planarizer extends Object {
	TreeSolver state = new TreeSolver();
	
	private boolean acceptGraph(Graph graph) {
		return this.state.checkGraph(graph);
	}
	
	private boolean acceptRoot(Flags2 root) {
		return this.state.check(root);
	}
	
	public final EdgeList collectEdges() {
		TreeSolver mgr = this.state;
		EdgeList result = new EdgeList();
		for (Iterator it = mgr.parts.iterator(); it.hasNext(); ) {
			result.addAll(((Arc)it.next()).edges);
		}
		return result;
	}
	
	private boolean processEdge(Flags2 edge) {
		boolean result;
		TreeSolver mgr = this.state;
		if (edge == null) {
			result = false;
		} else {
			mgr.context = edge;
			result = mgr.solve(edge.getGraph());
		}
		mgr.cleanup();
		edge.recompute();
		edge.setOuterFace(edge.faces().first());
		return result;
	}
	
}
