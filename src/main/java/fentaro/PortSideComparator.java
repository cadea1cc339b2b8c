/*
 * Orders a node's edges so those whose profile at this node is satisfied come first. An edge whose
 * source is the node uses getProfile, and any other edge uses getAltProfile. Two edges with the
 * same status compare as 0.
 */
package fentaro;

import java.util.Comparator;

final class PortSideComparator implements Comparator {			
	public final int compare(Object o1, Object o2) {
		boolean isSat1, isSat2;
		
		Edge port1 = (Edge)o1;
		TileContext portInfo = lookup.getEdgeInfo(port1);
		// Which end's profile is tested depends on whether the node is the edge's source, compared
		// with equals.
		if (port1.source.equals(node)) {
			isSat1 = AbstractLayouter2.isSatisfied(portInfo.getProfile());
		} else {
			isSat1 = AbstractLayouter2.isSatisfied(portInfo.getAltProfile());
		}

		Edge port2 = (Edge)o2;
		portInfo = lookup.getEdgeInfo(port2);
		if (port2.source.equals(node)) {
			isSat2 = AbstractLayouter2.isSatisfied(portInfo.getProfile());
		} else {
			isSat2 = AbstractLayouter2.isSatisfied(portInfo.getAltProfile());
		}
		
		if (isSat1 && !isSat2)
			return -1;
		else if (!isSat1 && isSat2)
			return 1;
		else
			return 0;
	}
	
	PortSideComparator(Node2 n, EdgeVertexMapper lookup) {
		this.node = n;
		this.lookup = lookup;
	}
	
	private final Node2 node;
	private final EdgeVertexMapper lookup;
}
