/*
 * Predicate that rejects an edge if either endpoint is marked true by the node reader or the edge
 * itself is marked true by the edge reader. A null reader switches off its own check, so with both
 * readers null every edge passes.
 */
package fentaro;

final class EdgeFilter extends BooleanPredicate {

    EdgeFilter(final ComponentLayout2 parent, final PropertyReader nodeFilter, final PropertyReader edgeFilter) {

        this.owner = parent;
        this.endpointFilter = nodeFilter;
        this.edgeFilter = edgeFilter;
    }

    @Override
    public final boolean test(final Object edge) {

        final Edge edge1 = (Edge) edge;

        return !(endpointFilter != null && (endpointFilter.getBoolean(edge1.source) || endpointFilter.getBoolean(edge1.target))
                || edgeFilter != null && edgeFilter.getBoolean(edge1));
    }

    final PropertyReader endpointFilter;
    final PropertyReader edgeFilter;
    final ComponentLayout2 owner;
}
