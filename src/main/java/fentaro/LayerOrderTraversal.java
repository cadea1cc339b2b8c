/*
 * Reorders chains during a graph traversal: on each discovery the node's cell is moved to the tail
 * of the chain its layer selects, so the node discovered first ends up first.
 */
package fentaro;

/**
 * The traversal of the initial ordering of ChainLayoutOptimizer: every node it discovers is moved
 * to the end of its chain, so each chain ends up in discovery order. layerOf is 1-based; nodes with
 * 0 (helpers) belong to no chain and stay where they are.
 */
final class LayerOrderTraversal extends GraphTraversal {

	private final ListNode2[] cells;
	private final int[] layerOf;
	private final LinkedNodeList[] chains;

	LayerOrderTraversal(final ChainLayoutOptimizer owner, final ListNode2[] cells, final int[] layerOf, final LinkedNodeList[] chains) {
		this.cells = cells;
		this.layerOf = layerOf;
		this.chains = chains;
	}

	@Override
	public void onDiscover(final Node2 node, final int time) {
		final int index = node.index();
		if (index >= layerOf.length || layerOf[index] == 0)
			return;
		final LinkedNodeList chain = chains[layerOf[index] - 1];
		final ListNode2 cell = cells[index];
		// The cell is unlinked before linkLast so it sits in the chain only once; a node
		// discovered later always lands behind the ones found before it.
		chain.unlinkNode(cell);
		chain.linkLast(cell);
	}
}
