/*
 * attach sets the source as the walker's filter, and lookup returns what wrap gives for a node, so
 * lookups follow the last source attached.
 */
package fentaro;

/**
 * A TreeWalker over a spanning tree whose views come from the attached source.
 */
final class TreeMapper extends TreeWalker {

    TreeMapper(final SpanningTree tree) {
        super(tree);
    }

    final void attach(final ValueSource source) {
        this.setFilter(source);
    }

    /** The view of the tree node. */
    final Object lookup(final Object node) {
        return this.wrap(node);
    }
}
