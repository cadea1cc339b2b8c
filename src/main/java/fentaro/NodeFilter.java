/*
 * Accepts an object exactly when the context graph accepts it as a Node2; the byte argument of the
 * public constructor is ignored.
 */
package fentaro;

final class NodeFilter extends BooleanPredicate {
	final SequenceGraph graph;

	private NodeFilter(SequenceGraph ctx) {
		super();
		graph = ctx;
	}

	@Override
	public final boolean test(Object o) {
		return graph.accepts((Node2) o);
	}

	NodeFilter(SequenceGraph ctx, byte b) {
		this(ctx);
	}
}
