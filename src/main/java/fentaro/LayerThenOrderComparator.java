/*
 * Orders nodes by a double value read for each node, and breaks ties with the degree from each
 * node's vertex info; equal value and degree give 0.
 */
package fentaro;

import java.util.Comparator;

/**
 * Compares nodes first by their values, then by their degree.
 */
public final class LayerThenOrderComparator implements Comparator {
	final NodeAligner owner;
	private EdgeVertexMapper nodeInfo;
	private PropertyReader nodeValues;

	private int compareNodes(Node2 node1, Node2 node2) {
		int result = 0;
		// If either value is NaN both tests fail, so degree decides; e.g. values 1.5 and 1.5 with
		// degrees 2 and 4 give -1.
		if(nodeValues.getDouble(node1) < nodeValues.getDouble(node2)){
			result = -1;
		} else if (nodeValues.getDouble(node1) > nodeValues.getDouble(node2)){
			result = 1;
		} else {
			NodeView  vertex1 = nodeInfo.getVertexInfo(node1);
			NodeView vertex2 = nodeInfo.getVertexInfo(node2);
			if(vertex1.getDegree() < vertex2.getDegree())
				result = -1;
			else if(vertex1.getDegree() > vertex2.getDegree())
				result = 1;
		}
		return result;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Node2 node1 = (Node2)o1;
		Node2 node2 = (Node2)o2;
		return compareNodes(node1, node2);
	}

	public LayerThenOrderComparator(NodeAligner owner, EdgeVertexMapper nodeInfo, PropertyReader nodeValues){
		this.owner = owner;
		this.nodeInfo = nodeInfo;
		this.nodeValues = nodeValues;
	}
}
