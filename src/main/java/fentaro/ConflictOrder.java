/*
 * Filter wrapper that accepts any graph and, when run, hands the graph and the byte array given at
 * construction to owner.orderConflictGroups.
 */
package fentaro;

/**
 * Core of the rotated pass of SegmentDistributionStage: orders the conflicting segment pairs of
 * the turned graph into the shared pair order.
 */
final class ConflictOrder implements Filter {
	final SegmentDistributionStage owner;
	final byte[] pairOrder;

	ConflictOrder(SegmentDistributionStage owner, byte[] pairOrder) {
		this.owner = owner;
		this.pairOrder = pairOrder;
	}

	@Override
	public final boolean canLayout(LayoutGraph graph) {
		return true;
	}

	@Override
	public final void doLayout(LayoutGraph graph) {
		owner.orderConflictGroups(graph, pairOrder);
	}
}
