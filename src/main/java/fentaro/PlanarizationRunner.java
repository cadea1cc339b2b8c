/*
 * Lays out a graph with Planarizer's TreeSolver when its check accepts the graph, and otherwise
 * with the delegate. It records which path ran so that getPlanarEdges asks the same source.
 */
package fentaro;

public final class PlanarizationRunner implements LayoutAlgorithm2 {
	LayoutAlgorithm2 delegate;
	private int state;
	private Planarizer planarizer;
	
	public PlanarizationRunner(LayoutAlgorithm2 delegate) {
		this.delegate = null;
		this.state = 0;
		this.delegate = delegate;
		this.planarizer = new Planarizer();
	}
	
	@Override
	public final void layout(Flags2 graph) {
		if (this.planarizer.state.check(graph)) {
			this.state = 1;
		} else {
			this.delegate.layout(graph);
			this.state = 2;
		}
	}
	
	@Override
	public final EdgeList getPlanarEdges() {
		// State 0 means layout has not run yet.
		if (this.state == 0) {
			throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
		}
		if (this.state == 1) {
			return this.planarizer.collectEdges();
		}
		return this.delegate.getPlanarEdges();
	}
	
}
