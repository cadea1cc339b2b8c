/*
 * Resolver that finds nothing: every node, edge, label and arc lookup returns null. MappingChain
 * uses it as its default delegate.
 */
package fentaro;

final class NullMapping implements ElementResolver {

    @Override
    public final GraphElementHandle anchorOf(Node2 n) {
        return null;
    }

    @Override
    public final Endpoint edgeDescriptor(Edge e) {
        return null;
    }

    @Override
    public final ValueSupplier routeOf(Label2 l) {
        return null;
    }

    @Override
    public final ValueProvider valueOf(Arc a) {
        return null;
    }
}
