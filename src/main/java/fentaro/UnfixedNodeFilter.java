/*
 * Accepts a node only when it is a key in the candidates map and the owner's adjacency index does
 * not contain it.
 */
package fentaro;

final class UnfixedNodeFilter extends BooleanPredicate {

    UnfixedNodeFilter(final ComponentLayout2 parent, final NodeMap candidates) {
        this.owner = parent;
        this.candidates = candidates;
    }

    @Override
    public final boolean test(final Object node) {
        return candidates.hasKey(node) && !owner.adjacency.contains((Node2) node);
    }

    final NodeMap candidates;
    final ComponentLayout2 owner;
}
