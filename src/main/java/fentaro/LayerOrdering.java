/*
 * Splits a graph's edges into two weighted edge chains, upper and lower, and a remainder in
 * result. computeOrder lists the nodes by position, then runs two passes of sortEdgesByRank and
 * propagateWeights. Each pass reads the chain recorded for the edge joining the first and last
 * node. Chain edges from the first pass are hidden before the second pass so that both chains are
 * disjoint. The per-edge lists and weights are shared scratch arrays, so the class is not
 * reentrant, and its arrays are sized from the graph at construction.
 */
package fentaro;

import java.util.ArrayList;

public final class LayerOrdering {
	private DescendingLevelComparator descendingComparator;
	private AscendingLevelComparator ascendingComparator;
	private RankComparator2 rankComparator;
	private Graph graph;
	/**
	 * Per edge index, the best chain ending at that edge and its summed weight. Entries persist
	 * across propagateWeights calls within one pass.
	 */
	private ArrayList[] leftLists;
	private double[] leftWeights;
	/**
	 * Per edge index, scratch chains and weights that each propagateWeights call resets.
	 */
	private ArrayList[] rightLists;
	private double[] rightWeights;
	/**
	 * One-based: position k holds the k-th node of the list passed to computeOrder.
	 */
	private Node2[] orderedNodes;
	/**
	 * Per node index, edges to nodes of lower or equal rank, sorted with the highest opposite rank
	 * first.
	 */
	private ArrayList[] upperEdgeLists;
	/**
	 * Per node index, edges to nodes of higher rank, sorted with the lowest opposite rank first.
	 */
	private ArrayList[] lowerEdgeLists;
	public ArrayList upper;
	public ArrayList lower;
	public EdgeList result;
	private PropertyStore settings;

	public LayerOrdering(Graph graph, PropertyStore settings) {
		this.graph = graph;
		this.settings = settings;
		int n = graph.nodes.count;
		// One slot more than the current edge count.
		int nL = graph.edges.count + 1;
		this.leftLists = new ArrayList[nL];
		this.leftWeights = new double[nL];
		this.rightLists = new ArrayList[nL];
		this.rightWeights = new double[nL];
		for (int i = 0; i < nL; ++i) {
			this.leftLists[i] = new ArrayList(n);
			this.rightLists[i] = new ArrayList(n);
		}
		this.lowerEdgeLists = new ArrayList[n];
		this.upperEdgeLists = new ArrayList[n];
		for (int i = 0; i < graph.nodes.count; ++i) {
			this.lowerEdgeLists[i] = new ArrayList(n);
			this.upperEdgeLists[i] = new ArrayList(n);
		}
		this.result = new EdgeList();
		this.orderedNodes = new Node2[graph.nodes.count + 1];
		this.descendingComparator = new DescendingLevelComparator();
		this.ascendingComparator = new AscendingLevelComparator();
		this.rankComparator = new RankComparator2();
	}

	private ArrayList getUpper() {
		return this.upper;
	}

	private ArrayList getLower() {
		return this.lower;
	}

	private EdgeList getResult() {
		return this.result;
	}

	public final void computeOrder(NodeList nodes, int[] rank) {
		boolean acyclic = true;
		EdgeList reversedEdges = new EdgeList();
		Edge edge = null;
		int k = 0;
		NodeIterator nodesIt = nodes.cursor();
		while (nodesIt.ok()) {
			++k;
			this.orderedNodes[k] = nodesIt.node();
			nodesIt.next();
		}
		this.result.clear();
		Node2 src = nodes.first();
		Node2 dst = nodes.last();
		// An edge in either direction counts.
		if ((edge = src.getEdgeTo(dst)) == null) {
			edge = dst.getEdgeTo(src);
		}
		// no edge between first and last node: add a temporary one
		if (edge == null) {
			edge = this.graph.createEdge(src, dst);
			acyclic = false;
		}
		for (int i = 0; i < this.graph.edges.count; ++i) {
			this.leftLists[i].clear();
			this.leftWeights[i] = 0.0;
		}
		// Regroups each node's edges into upper and lower lists by rank.
		this.sortEdgesByRank(rank);
		// Walks positions downward, so lower positions can extend chains built above them. Nodes
		// without higher-ranked neighbours are skipped, because propagateWeights reads the last of
		// those edges.
		for (int r = nodes.size() - 1; r > 0; --r) {
			Node2 currentNode = this.orderedNodes[r];
			if (this.lowerEdgeLists[currentNode.index()].isEmpty()) continue;
			this.propagateWeights(currentNode, this.orderedNodes, this.leftLists, this.leftWeights, rank);
		}
		// The chain recorded for the first-to-last edge, without that edge itself.
		this.upper = new ArrayList(this.leftLists[edge.index()]);
		int edgeIdx = this.upper.indexOf(edge);
		if (edgeIdx >= 0) {
			this.upper.remove(edgeIdx);
		}
		for (int j = 0; j < this.upper.size(); ++j) {
			Edge ue = (Edge)this.upper.get(j);
			reversedEdges.add(ue);
			// Hidden so that the second pass must find a different chain.
			this.graph.hideEdge(ue);
		}
		for (int i = 0; i < this.graph.edges.count; ++i) {
			this.leftLists[i].clear();
			this.leftWeights[i] = 0.0;
		}
		this.sortEdgesByRank(rank);
		for (int r = nodes.size() - 1; r > 0; --r) {
			Node2 currentNode = this.orderedNodes[r];
			if (this.lowerEdgeLists[currentNode.index()].isEmpty()) continue;
			this.propagateWeights(currentNode, this.orderedNodes, this.leftLists, this.leftWeights, rank);
		}
		this.lower = new ArrayList(this.leftLists[edge.index()]);
		edgeIdx = this.lower.indexOf(edge);
		// A real first-to-last edge stays in lower; only a temporary one is dropped.
		if (!acyclic && edgeIdx >= 0) {
			this.lower.remove(edgeIdx);
		}
		for (int j = 0; j < this.lower.size(); ++j) {
			Edge le = (Edge)this.lower.get(j);
			reversedEdges.add(le);
			this.graph.hideEdge(le);
		}
		if (!acyclic) {
			this.graph.removeEdge(edge);
		}
		// Edges still listed in the graph go to result and are hidden, and the chain edges are
		// then unhidden.
		EdgeCursor ec = this.graph.edges.cursor();
		while (ec.ok()) {
			Edge ke = ec.edge();
			this.result.add(ke);
			this.graph.hideEdge(ke);
			ec.next();
		}
		EdgeCursor ce = reversedEdges.cursor();
		while (ce.ok()) {
			this.graph.unhideEdge(ce.edge());
			ce.next();
		}
	}

	/**
	 * Computes heaviest chains inside the rank window from r's rank up to the highest rank among
	 * r's higher neighbours. It writes listsForEdge and w for edges that reach back down to r's
	 * rank.
	 */
	private void propagateWeights(Node2 r, Node2[] ordered, ArrayList[] listsForEdge, double[] w, int[] ranks) {
		int less;
		int layerID = r.index();
		ArrayList lE = this.lowerEdgeLists[layerID];
		// Lower lists are sorted ascending, so the last edge reaches the highest rank.
		Edge lLE = (Edge)lE.get(lE.size() - 1);
		int greater = ranks[lLE.opposite(r).index()];
		int minRank = ranks[layerID];
		ArrayList bestList = new ArrayList();
		double bestSum = 0.0;
		NodeList nodes = new NodeList();
		EdgeCursor ec = this.graph.edges.cursor();
		while (ec.ok()) {
			int edgeID = ec.edge().index();
			this.rightLists[edgeID].clear();
			this.rightWeights[edgeID] = 0.0;
			ec.next();
		}
		// Ranks are used directly as positions into ordered.
		for (int j = minRank; j <= greater; ++j) {
			Node2 currentNode = ordered[j];
			EdgeCursor cn = currentNode.edges();
			while (cn.ok()) {
				Node2 tmpnode = cn.edge().opposite(currentNode);
				int level = ranks[tmpnode.index()];
				// The find call keeps each node from being added twice.
				if (level <= greater && level >= minRank && nodes.find(tmpnode) == null) {
					nodes.add(tmpnode);
				}
				cn.next();
			}
		}
		this.rankComparator.ranks = ranks;
		// Ascending rank order means lower nodes fill rightLists before higher nodes read them
		// through their upper edges.
		nodes.sort(this.rankComparator);
		NodeIterator nd = nodes.cursor();
		while (nd.ok()) {
			Node2 actualNode = nd.node();
			ArrayList curList = null;
			double curWeight = 0.0;
			ArrayList uE = this.upperEdgeLists[actualNode.index()];
			int m;
			for (m = 0; m < uE.size(); ++m) {
				Edge tmpuE = (Edge)uE.get(m);
				int level = ranks[tmpuE.opposite(actualNode).index()];
				// Upper edges are sorted descending, so every later edge also reaches minRank or
				// below.
				if (level <= minRank) break;
				int edgeID = tmpuE.index();
				// Only a strictly larger weight is taken: ties keep the earlier edge, and a zero
				// weight is never chosen.
				if (curWeight >= this.rightWeights[edgeID]) continue;
				curList = this.rightLists[edgeID];
				curWeight = this.rightWeights[edgeID];
			}
			// bestSum is the running maximum over all nodes processed so far.
			if (curWeight > bestSum) {
				bestSum = curWeight;
				bestList = curList;
			}
			if (m < uE.size()) {
				Edge tmpuE = (Edge)uE.get(m);
				// An edge closing back to minRank records the best chain plus itself. For example,
				// with bestSum 5.0 and an edge setting of 4, w becomes 9.0.
				if (ranks[tmpuE.opposite(actualNode).index()] == minRank) {
					less = tmpuE.index();
					bestList.add(tmpuE);
					ArrayList tL = listsForEdge[less];
					tL.clear();
					tL.addAll(bestList);
					bestSum += (double)this.settings.getInt(tmpuE);
					w[less] = bestSum;
				}
			}
			uE = this.lowerEdgeLists[actualNode.index()];
			for (m = 0; m < uE.size(); ++m) {
				Edge tmpuE = (Edge)uE.get(m);
				int level = ranks[tmpuE.opposite(actualNode).index()];
				if (level > greater) break;
				// The lowest-ranked node in the window does not propagate.
				if (actualNode == nodes.first()) continue;
				less = tmpuE.index();
				ArrayList tmp = new ArrayList(bestList);
				tmp.addAll(listsForEdge[less]);
				// The right entry is the best chain so far followed by the chain stored for this
				// edge.
				this.rightLists[less] = tmp;
				this.rightWeights[less] = bestSum + w[less];
			}
			nd.next();
		}
	}

	private void sortEdgesByRank(int[] ranks) {
		this.descendingComparator.levels = ranks;
		this.ascendingComparator.levels = ranks;
		NodeIterator nd = this.graph.nodes.cursor();
		while (nd.ok()) {
			Node2 actualNode = nd.node();
			int layerID = actualNode.index();
			ArrayList uE = this.upperEdgeLists[layerID];
			uE.clear();
			ArrayList lE = this.lowerEdgeLists[layerID];
			lE.clear();
			EdgeCursor ec = actualNode.edges();
			while (ec.ok()) {
				Edge tmpEdge = ec.edge();
				// Edges to nodes of equal rank go to the upper list.
				if (ranks[actualNode.index()] < ranks[tmpEdge.opposite(actualNode).index()]) {
					lE.add(tmpEdge);
				} else {
					uE.add(tmpEdge);
				}
				ec.next();
			}
			this.descendingComparator.reference = actualNode;
			Comparisons.sort(uE, this.descendingComparator);
			this.ascendingComparator.reference = actualNode;
			Comparisons.sort(lE, this.ascendingComparator);
			nd.next();
		}
	}

	private static void noop() {
	}
}
