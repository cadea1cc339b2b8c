/*
 * Accepts every graph and passes it straight to the owning stage's assignTracks. All state lives
 * in the owner, so this class only forwards the call.
 */
package fentaro;

/**
 * Core of the second rotated pass of SegmentDistributionStage: assigns the tracks of the segments
 * of the turned graph.
 */
final class PlacementCallback implements Filter {
	final SegmentDistributionStage owner;

	PlacementCallback(SegmentDistributionStage owner) {
		this.owner = owner;
	}

	@Override
	public final boolean canLayout(LayoutGraph graph) {
		return true;
	}

	@Override
	public final void doLayout(LayoutGraph graph) {
		owner.assignTracks(graph);
	}
}
