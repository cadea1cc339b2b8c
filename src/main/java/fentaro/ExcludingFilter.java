/*
 * Node predicate that accepts nodes the filter reader marks true, except the neighbors of one
 * given node. The constructor collects those neighbors once from the owner's adjacency index into
 * a map, so later changes to the index do not affect this filter.
 */
package fentaro;

final class ExcludingFilter extends BooleanPredicate {

    ExcludingFilter(final ComponentLayout2 parent, final Node2 excluded0, final PropertyReader filter0) {
        super();
        this.owner = parent;
        this.filter = filter0;
        this.excluded = Containers.newObjectMap();

        {
            // Only the neighbors are recorded, so the given node itself stays acceptable unless
            // the index lists it among its own neighbors.
            final NodeCursor cursor = owner.adjacency.neighbors(excluded0).nodeCursor();
            while (cursor.hasCurrent()) {
                final Node2 node;
                excluded.put(node = cursor.current(), true);
                cursor.advance();
            }
        }
    }

    @Override
    public final boolean test(final Object node) {
        return filter.getBoolean(node) && !excluded.hasKey(node);
    }

    private NodeMap excluded;
    private PropertyReader filter;

    final ComponentLayout2 owner;

}
