/*
 * Static helper that reads a node's lane from the mapper's vertex info, which must exist for every
 * node it is asked about.
 */
package fentaro;

/**
 * Lane index of a vertex, read from its layout info.
 */
final class NodeIndex {
	/**
	 * The index of the swimlane that holds the node, or -1 when the node lies in no lane.
	 */
	static int indexOf(final Node2 node, final EdgeVertexMapper mapper) {
		final LaneSettings lane = mapper.getVertexInfo(node).getLaneSettings();
		return lane != null ? lane.getIndex() : -1;
	}
}
