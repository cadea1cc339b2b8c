/*
 * Appends each node passed to accept to the given list and ignores the parent argument.
 */
package fentaro;

final class NodeCollector implements NodePairConsumer {
	final NodeList nodes;
	final SequenceGraph graph;

	NodeCollector(SequenceGraph ctx, NodeList nodes) {
		graph = ctx;
		this.nodes = nodes;
	}

	@Override
	public final void accept(Node2 node, Node2 innerParent) {
		nodes.add(node);
	}
}
