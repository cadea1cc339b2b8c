/*
 * Declares the hooks that a layer-ordering constraint handler implements. The default methods are
 * alternative names that forward to them: init to applyPorts, fillRanges to assignOrder, dispose
 * to finish.
 */
package fentaro;

import java.util.Comparator;

interface LayerConstraintHandler
{
	boolean precedes( Node2 source, Node2 target );

	void assignOrder( Graph protoGraph, int[] layerIndex, int[] columnIndex );

	Comparator createComparator( LinkedNodeList[] layers, int[] layers2 );

	void applyPorts( Graph protoGraph, EdgeVertexMapper protoEdgeInfo, boolean forward );

	void prepare();

	void processLayers( LayerList layers );

	void finish();

	// whether source must stay before target in its layer
	default boolean isFixedPair( Node2 source, Node2 target )
	{
		return precedes( source, target );
	}

	default void init( LayoutGraph graph, EdgeVertexMapper info, boolean forward )
	{
		applyPorts( graph, info, forward );
	}

	default void fillRanges( LayoutGraph graph, int[] layerIndex, int[] columnIndex )
	{
		assignOrder( graph, layerIndex, columnIndex );
	}

	default void dispose()
	{
		finish();
	}
}
