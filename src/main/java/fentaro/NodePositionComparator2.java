/*
 * Orders nodes ascending by the degree from their vertex info, then by vertex index; arguments
 * that are not Node2 fail the cast in compare.
 */
package fentaro;

import java.util.Comparator;

/**
 * Compares nodes first by degree and then by index.
 */
public final class NodePositionComparator2 implements Comparator {

	final NodeAligner owner;
	private EdgeVertexMapper nodeInfo;

	private int comparePosition(Node2 node1, Node2 node2){
		NodeView  vertex1 = nodeInfo.getVertexInfo(node1);
		NodeView  vertex2 = nodeInfo.getVertexInfo(node2);

		int result = 0;

		// Degrees 3 and 3 with indices 5 and 2 fall through to the index tests and give 1.
		if(vertex1.getDegree() < vertex2.getDegree())
				result = -1;
		else if(vertex1.getDegree() > vertex2.getDegree())
				result = 1;
		else if (vertex1.getIndex() < vertex2.getIndex())
			result = -1;
		else if (vertex1.getIndex() > vertex2.getIndex())
			result = 1;

		return result;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Node2 node1 = (Node2)o1;
		Node2 node2 = (Node2)o2;
		return comparePosition(node1,node2);
	}

	public NodePositionComparator2(NodeAligner owner, EdgeVertexMapper nodeInfo){
		this.owner = owner;
		this.nodeInfo = nodeInfo;
	}
}
