/*
 * Builds a node order for planarization while respecting edge constraints, and leaves the ordering
 * algorithm to subclasses. collect is the entry point: it empties the candidates and chosen lists
 * and hands the output list to computeUpward, which a subclass builds from resetCounters,
 * collectCandidates and takeNode. Those steps read and update degrees and sideFunction. Within
 * this class the sorter is used only by selectNode.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Node order for the planarization that respects constraints on the edges: a subclass computes the
 * order in computeUpward, taking nodes by the counters it keeps in resetCounters. Nodes that are
 * equally good are kept in chosen; the candidates are the nodes the last taken node made
 * available. With useSorter set, the sorter decides among equal nodes and edges.
 */
public abstract class ConstrainedOrdering extends AbstractCollector
{
	/** Sorts nodes and edges in place, best first. */
	public interface Sorter
	{
		void sortNodes(Node2[] nodes);

		void sortEdges(Edge[] edges);
	}

	/** Nodes made available by the node taken last. */
	protected ArrayList candidates = new ArrayList();
	/** The equally good nodes the next node is taken from. */
	protected ArrayList chosen = new ArrayList();
	/** Remaining degree per node index. */
	protected int[] degrees;
	/** Type of each edge; only edges of type 1 take part in the constraints. */
	protected PropertyReader sideFunction;
	public Sorter sorter;
	public boolean useSorter = false;

	public void setEdgeTypes(PropertyReader edgeTypes)
	{
		// Only the reference is kept, and edge types are read through it whenever a subclass
		// consults sideFunction.
		this.sideFunction = edgeTypes;
	}

	/** Rebuilds the counters of every node. */
	protected abstract void resetCounters();

	/** Fills minimal with the best nodes of nodes. */
	protected abstract void collectCandidates(ArrayList nodes, ArrayList minimal);

	/** Takes one node of minimal out of nodes into order and refills candidates. */
	public abstract void takeNode(ArrayList nodes, ArrayList minimal, ArrayList candidates, NodeList order);

	/** Clears order and fills it with all nodes of the graph. */
	public abstract void computeUpward(NodeList order);

	/** The node of nodes the sorter puts first. */
	protected Node2 selectNode(ArrayList nodes)
	{
		// The list is copied into an array because the sorter sorts arrays in place, so the list
		// keeps its own order. sorter must be set and nodes must not be empty; otherwise a[0]
		// throws ArrayIndexOutOfBoundsException.
		Node2[] a = new Node2[nodes.size()];
		nodes.toArray(a);
		sorter.sortNodes(a);
		return a[0];
	}

	@Override
	public void collect(NodeList order)
	{
		// Both lists are emptied first so that nothing left over from an earlier run is taken as a
		// candidate; computeUpward clears order itself.
		candidates.clear();
		chosen.clear();
		computeUpward(order);
	}
}
