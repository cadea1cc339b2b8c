package fentaro;

/**
 * Performs a layout step on a graph, given its layers and its edge and node data.
 */
public interface SequenceLayouter
{
	/**
	 * Works on layoutGraph using the given layers and the per-edge and per-node data.
	 */
	void layoutNodes( LayoutGraph layoutGraph, LayerList layers, EdgeVertexMapper portAssignments, LayeringGraph sequenceCursor );
}
