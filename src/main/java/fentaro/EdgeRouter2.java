/*
 * Runs passes over a graph and its SpanningTree through a RepresentativeGraph helper. route
 * collects forward or backward edges into edgeList, while checkConnected and isValid run the same
 * steps with a ConnectionValidator and return its flag. Each pass splits edges that cross tree
 * nodes, assigns edges to tree nodes, propagates insertions, traverses, propagates removals and
 * restores the original edges. routeAll then resets the helper.
 */
package fentaro;

public final class EdgeRouter2 {
	Graph graph;

	private SpanningTree settings;

	public RepresentativeGraph helper;

	public EdgeList edgeList;

	/**
	 * EdgeCollector2 reads this: 0 selects forward edges, 1 backward edges, and any other value
	 * makes route throw.
	 */
	public int mode;

	private static final int MODE_FORWARD = 0;

	private static final int MODE_BACKWARD = 1;

	public EdgeRouter2(Graph gr, SpanningTree seq) {
		graph = gr;
		settings = seq;
		helper = new RepresentativeGraph(graph, settings);
		edgeList = new EdgeList();
	}

	void routeAll() {
		helper.reset();
	}

	private EdgeList getEdges() {
		return edgeList;
	}

	private static EdgeList buildForward(Graph gr, SpanningTree seq) {
		EdgeRouter2 router = new EdgeRouter2(gr, seq);
		
		router.mode = MODE_FORWARD;
		router.route();
		router.routeAll();

		return router.getEdges();
	}

	private static EdgeList buildBackward(Graph gr, SpanningTree seq) {
		EdgeRouter2 router = new EdgeRouter2(gr, seq);
		
		router.mode = MODE_BACKWARD;
		router.route();
		router.routeAll();

		return router.getEdges();
	}

	private static boolean checkConnected(Graph gr, SpanningTree seq) {
		EdgeRouter2 router = new EdgeRouter2(gr, seq);
		boolean result;

		router.helper.splitParallelEdges();
		router.helper.syncRepresentatives();
		router.helper.propagateInsertions();
		ConnectionValidator verifier = new ConnectionValidator(router);
		Traversal2.traverse(verifier, router.helper);
		router.helper.propagateRemovals();
		router.helper.removeAddedEdges();
		result = verifier.valid;
		router.routeAll();

		return result;
	}

	private void runBackward() {
		mode = MODE_BACKWARD;
		route();
	}

	private void runForward() {
		mode = MODE_FORWARD;
		route();
	}

	/**
	 * The order matters. syncRepresentatives throws on any edge whose endpoints have different
	 * tree parents, so splitParallelEdges must replace those edges first, and removeAddedEdges
	 * puts the originals back after the traversal.
	 */
	public final void route() {
		edgeList.clear();
		helper.splitParallelEdges();
		helper.syncRepresentatives();
		helper.propagateInsertions();
		Traversal2.traverse(new EdgeCollector2(this), helper);
		helper.propagateRemovals();
		helper.removeAddedEdges();

		return;
	}

	/**
	 * Unlike route, it does no splitting, assignment or restoring, and it does not clear edgeList
	 * before collecting.
	 */
	private void routeSpanning() {
		helper.propagateInsertions();
		Traversal2.traverse(new EdgeCollector2(this), helper);
		helper.propagateRemovals();

		return;
	}

	private boolean isValid() {
		boolean result;

		helper.splitParallelEdges();
		helper.syncRepresentatives();
		helper.propagateInsertions();
		ConnectionValidator verifier = new ConnectionValidator(this);
		Traversal2.traverse(verifier, helper);
		helper.propagateRemovals();
		helper.removeAddedEdges();
		result = verifier.valid;

		return result;
	}

	private static Graph getGraph(EdgeRouter2 fw) {
		return fw.graph;
	}

	private static int getMode(EdgeRouter2 fw) {
		return fw.mode;
	}

	private static EdgeList getEdges(EdgeRouter2 fw) {
		return fw.edgeList;
	}
}
