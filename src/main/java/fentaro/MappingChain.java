/*
 * Resolver that forwards all four lookups to a delegate, while holding an ordered list of layout
 * graphs. The no-argument constructor uses an empty list and a NullMapping, so every lookup then
 * returns null. graphAt throws an out-of-range index again with a message that gives the index and
 * the list size.
 */
package fentaro;

import java.util.ArrayList;

public final class MappingChain implements ElementResolver {

    private ArrayList graphs;
    private ElementResolver delegate;


    MappingChain() {
        this(new ArrayList(0), new NullMapping());
    }

    MappingChain(ArrayList graphs, ElementResolver mapping) {
        this.graphs = graphs;
        this.delegate = mapping;
    }

    private int graphCount() {
        return graphs.size();
    }

    private LayoutGraph graphAt(int index) {
        // List entries must be LayoutGraph instances, or this cast throws a ClassCastException.
        try {
            return (LayoutGraph) graphs.get(index);
        } catch (IndexOutOfBoundsException e) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + graphs.size());
        }
    }

    @Override
    public final GraphElementHandle anchorOf(Node2 n) {
        return this.delegate.anchorOf(n);
    }

    @Override
    public final Endpoint edgeDescriptor(Edge e) {
        return this.delegate.edgeDescriptor(e);
    }

    @Override
    public final ValueSupplier routeOf(Label2 l) {
        return this.delegate.routeOf(l);
    }

    @Override
    public final ValueProvider valueOf(Arc a) {
        return this.delegate.valueOf(a);
    }
}
