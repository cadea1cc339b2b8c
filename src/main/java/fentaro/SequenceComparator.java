/*
 * Orders a node's loop edges for placement, using the same fallback ports, side rotation and
 * displacement as NodeSequencer.
 */
package fentaro;

import java.util.Comparator;

final class SequenceComparator implements Comparator
{
	LayoutGraph graph;
	EdgeVertexMapper ports;

	SequenceComparator( LayoutGraph graph, EdgeVertexMapper ports )
	{
		this.graph = graph;
		this.ports = ports;
	}

	/**
	 * Indexed by displacement 0 to 3; only displacement 2 has rank 1, so those loops sort after
	 * the others.
	 */
	static final int[] sideOrder = { 0, 0, 1, 0 };

	@Override
	public final int compare( Object forEdge1, Object forEdge2 )
	{
		Constraint sourcePort1 = NodeSequencer.sourcePort( this.ports, (Edge)forEdge1 ), sourcePort2 = NodeSequencer.sourcePort( this.ports, (Edge)forEdge2 ),
		           targetPort1 = NodeSequencer.targetPort( this.ports, (Edge)forEdge1 ), targetPort2 = NodeSequencer.targetPort( this.ports, (Edge)forEdge2 );
		int sourceIndex1 = Sides.rotate( sourcePort1.side, 2 ), sourceIndex2 = Sides.rotate( sourcePort2.side, 2 ),
		    targetIndex1 = Sides.rotate( targetPort1.side, 0 ), targetIndex2 = Sides.rotate( targetPort2.side, 0 );
		int portDisplacement1 = 4 + targetIndex1 - sourceIndex1 & 3, portDisplacement2 = 4 + targetIndex2 - sourceIndex2 & 3;
		// Two displacement-2 loops compare by their smaller rotated side, descending: a loop
		// touching side 0 sorts after one using sides 1 and 3.
		if ( portDisplacement1 == 2 && portDisplacement2 == 2 )
			return Comparisons.compare( Math.min( sourceIndex2, targetIndex2 ), Math.min( sourceIndex1, targetIndex1 ) );
		final int order1, order2;
		// Loops of equal rank, such as displacements 0 and 3, fall back to ascending rotated
		// source side.
		if ( ( order1 = sideOrder[ portDisplacement1 ] ) == ( order2 = sideOrder[ portDisplacement2 ] ) )
			return Comparisons.compare( sourceIndex1, sourceIndex2 );
		else
			return Comparisons.compare( order1, order2 );
	}
}
