/*
 * For each reported pair, follows parentOf from the given parent up to the last non-null ancestor
 * and appends it to the list. With a null parent, the node itself is appended.
 */
package fentaro;

import java.util.List;

// Collects the topmost ancestor of each reported node.
final class PathCollector implements NodePairConsumer {
	final List collected;
	final SequenceGraph context;

	PathCollector(SequenceGraph ctx, List collected) {
		context = ctx;
		this.collected = collected;
	}

	@Override
	public final void accept(Node2 node, Node2 innerParent) {
		Node2 parent = innerParent;
		Node2 topLevel = node;
		while (parent != null) {
			topLevel = parent;
			parent = context.parentOf(parent);
		}
		collected.add(topLevel);
	}
}
