/*
 * Holds, for one node and one group object, the edges that share that group at that node:
 * sourceEdges gets the edges ending at the node and targetEdges the edges leaving it. getAllEdges
 * merges both into a fresh list, incoming edges first.
 */
package fentaro;

public final class EdgeGroup {
	EdgeList sourceEdges;

	EdgeList targetEdges;

	/**
	 * The group shared by the edges. It may be null when an edge end has no group; such groups
	 * never become group nodes.
	 */
	OrthogonalGroup groupNode;

	Node2 node;

	final GroupingLayouter layout;

	private OrthogonalGroup getGroupNode() {
		return groupNode;
	}

	public final EdgeList getAllEdges() {
		EdgeList edgelist = new EdgeList();
		edgelist.addAll(sourceEdges.firstValue());
		edgelist.addAll(targetEdges.firstValue());
		return edgelist;
	}

	private Node2 getNode() {
		return node;
	}

	private EdgeCursor allEdgesIterator() {
		return getAllEdges().firstValue();
	}

	private EdgeCursor sourceEdgesIterator() {
		return sourceEdges.firstValue();
	}

	private EdgeCursor targetEdgesIterator() {
		return targetEdges.firstValue();
	}

	private int edgeCount() {
		return sourceEdges.size() + targetEdges.size();
	}

	private int sourceEdgeCount() {
		return sourceEdges.size();
	}

	private int targetEdgeCount() {
		return targetEdges.size();
	}

	private void addSourceEdge(Edge edge) {
		sourceEdges.add(edge);
	}

	private void addTargetEdge(Edge edge) {
		targetEdges.add(edge);
	}

	public EdgeGroup(GroupingLayouter groupinglayouter, Node2 node1, OrthogonalGroup orthogonalgroup) {
		layout = groupinglayouter;
		sourceEdges = new EdgeList();
		targetEdges = new EdgeList();
		groupNode = orthogonalgroup;
		node = node1;
	}
}
