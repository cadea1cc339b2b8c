/*
 * Pairs each hook with an alias whose default calls the other, so an implementation may override
 * either name. An implementation that overrides neither method of a pair makes a call recurse
 * until the stack overflows.
 */
package fentaro;

/**
 * What a tree node placer does around the placement of one subtree, made by the placer for its
 * root: before the layout it may change the maps of the node placers, the edge routers (ports) and
 * the child comparators for the nodes below; after the layout it undoes its changes.
 * Implementations answer under one of the names of each kind; the defaults of a kind pass the
 * call on to the other name.
 */
public interface LayoutResult {
	// ---- before the layout: apply, beforeLayout
	default void apply(final PropertyMap placers, final PropertyMap routers, final PropertyMap comparators) {
		beforeLayout(placers, routers, comparators);
	}

	default void beforeLayout(final PropertyMap placers, final PropertyMap routers, final PropertyMap comparators) {
		apply(placers, routers, comparators);
	}

	// ---- after the layout: release, afterLayout
	default void release() {
		afterLayout();
	}

	default void afterLayout() {
		release();
	}
}
