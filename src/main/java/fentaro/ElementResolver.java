/*
 * Declares lookups from nodes, edges, labels and arcs to their associated handles, descriptors,
 * routes and values.
 */
package fentaro;

public interface ElementResolver {

    GraphElementHandle anchorOf(Node2 node);

    Endpoint edgeDescriptor(Edge edge);

    ValueSupplier routeOf(Label2 label);

    ValueProvider valueOf(Arc arc);
}
