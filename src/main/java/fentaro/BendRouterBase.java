/*
 * setRepresentation stores the representation together with the graph reached through it.
 * computeShape runs one pass over a fresh network graph each time: computeBends fills it and
 * returns a bend count, which computeCost then receives. The network graph also comes with a cost
 * edge map, a node map, arc and group lists and a two-slot border node array. The protected
 * edge-map fields and counters are shared state for subclasses.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Base of the bend minimisers of an orthogonal representation: a subclass builds a flow network
 * from the representation (computeBends), the solver sends the flow, and the subclass reads the
 * flow back as angles and bend texts (computeCost). computeShape runs both on a fresh network.
 */
public abstract class BendRouterBase implements Runnable {
	protected Graph graph;
	protected AnalysisContext representation;
	/**
	 * The solver is a protected field, so a subclass can swap in another RouteSolver.
	 */
	protected RouteSolver solver = new MinCostFlowSolver();
	// cost of an arc that carries no special weight
	protected int defaultCost = 1;
	protected boolean finished;
	// only nodes of degree above 4 get hub structures
	protected boolean highDegreeOnly;
	// total length of the bend texts
	protected int labelLength;
	/**
	 * None of these seven edge maps is created here; they stay null unless a subclass assigns
	 * them.
	 */
	protected PropertyStore nodeArcs;
	protected PropertyStore stackArcs;
	protected PropertyStore faceArcs;
	protected PropertyStore rightArcs;
	protected PropertyStore leftArcs;
	protected PropertyStore nextArcs;
	protected PropertyStore prevArcs;

	public final void setRepresentation(AnalysisContext representation) {
		this.representation = representation;
		// A null representation fails here with a NullPointerException before any field is set.
		this.graph = representation.graph.getGraph();
	}

	public abstract void run();

	protected abstract int computeBends(Graph g, PropertyStore arcCosts, ArrayList arcs, Node2[] bordernodes,
			NodeMap nodeLabels, ArrayList groups);

	protected abstract double computeCost(Graph g, int bends, PropertyStore arcCosts, Node2[] bordernodes,
			ArrayList arcs, ArrayList groups, PropertyStore edgeText);

	/** Builds the network, solves it and writes each edge's bend text into edgeText. */
	protected final void computeShape(PropertyStore edgeText) {
		Graph g = new Graph();
		PropertyStore arcCosts = g.createEdgeMap();
		NodeMap nodeLabels = g.createNodeMap();
		ArrayList arcs = new ArrayList();
		ArrayList groups = new ArrayList();
		Node2[] bordernodes = new Node2[2];
		// The counter is reset before computeBends, so text counted in an earlier computeShape
		// call is not carried over.
		this.labelLength = 0;
		int bends = this.computeBends(g, arcCosts, arcs, bordernodes, nodeLabels, groups);
		// The double returned by computeCost is discarded; only its writes into edgeText remain.
		this.computeCost(g, bends, arcCosts, bordernodes, arcs, groups, edgeText);
		// The two maps created on g are handed back to it only after computeCost has read them.
		g.disposeEdgeMap(arcCosts);
		g.disposeNodeMap(nodeLabels);
		// finished is set only when both steps return; if either throws, it keeps its earlier
		// value.
		this.finished = true;
	}

	/** Appends count copies of symbol. */
	protected static void appendSymbols(StringBuffer sb, int count, char symbol) {
		// A count of zero or less appends nothing.
		for (int i = 0; i < count; i++) {
			sb.append(symbol);
		}
	}
}
