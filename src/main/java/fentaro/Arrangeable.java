/*
 * The methods of each kind call each other in a ring: prepare, fillEdges, configureNode;
 * placeSubtree, arrange; createResult, createPlacement, createLayoutResult. An implementation must
 * therefore override at least one method of every kind it is called through. Otherwise the
 * defaults keep calling one another until the stack overflows. Any name of a kind reaches the
 * overridden one, so callers may use whichever name they like.
 */
package fentaro;

/**
 * Places the subtree of one node for the generic tree layouter (LayoutContext2): before the
 * layout it may give each child a hint (prepare), then it places the node's shape relative to the
 * already placed shapes of its children and returns the shape of the whole subtree (placeSubtree),
 * and it may make a LayoutResult that changes the maps of the nodes below (createResult).
 * Implementations answer under one of the names of each kind; the defaults of a kind pass the call
 * on to the other name.
 */
public interface Arrangeable {
	// ---- hints for the children: prepare, fillEdges, configureNode
	default void prepare(final Node2 node, final PropertyMap hints) {
		// The ring closes at configureNode, which calls prepare again.
		fillEdges(node, hints);
	}

	default void fillEdges(final Node2 node, final PropertyMap hints) {
		configureNode(node, hints);
	}

	default void configureNode(final Node2 node, final PropertyMap hints) {
		prepare(node, hints);
	}

	// ---- placing a subtree: placeSubtree, arrange
	/**
	 * @param shapes the own shape of each node (not yet placed)
	 * @param childShapes the placed subtree shape of each child
	 * @param side the hint the parent's placer gave this node
	 */
	default SubtreeShape placeSubtree(final PropertyReader shapes, final PropertyReader childShapes,
			final LayoutGraph graph, final Node2 root, final byte side) {
		// All arguments are handed on unchanged, so the side hint reaches the overriding method as
		// given.
		return arrange(shapes, childShapes, graph, root, side);
	}

	default SubtreeShape arrange(final PropertyReader shapes, final PropertyReader childShapes,
			final LayoutGraph graph, final Node2 root, final byte side) {
		return placeSubtree(shapes, childShapes, graph, root, side);
	}

	// ---- the changes for the nodes below: createResult, createPlacement, createLayoutResult
	default LayoutResult createResult(final LayoutContext2 context, final LayoutGraph graph, final Node2 root) {
		// The three names form a ring of three; overriding any one ends it.
		return createPlacement(context, graph, root);
	}

	default LayoutResult createPlacement(final LayoutContext2 context, final LayoutGraph graph, final Node2 root) {
		return createLayoutResult(context, graph, root);
	}

	default LayoutResult createLayoutResult(final LayoutContext2 context, final LayoutGraph graph, final Node2 root) {
		return createResult(context, graph, root);
	}
}
