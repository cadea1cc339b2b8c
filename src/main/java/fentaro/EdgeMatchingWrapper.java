/*
 * Wraps a delegate filter and, while it runs, links nodes by matching values: each node's target
 * value is looked up among all nodes' source values, and an edge from the node to the match is
 * added. canExecute and layout both add these edges, call the delegate, then remove them again, so
 * the delegate's check and its layout see the same extra edges. When AdjacencyIndex.canHandle
 * rejects the graph, the delegate gets the graph unchanged.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A delegating algorithm that temporarily adds an edge from each node to the
 * node whose source value matches the node's target value, while the delegate
 * computes the layout.
 */
public final class EdgeMatchingWrapper extends AbstractDelegatingFilter {

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canExecute(LayoutGraph graph) {
        // With no delegate set the answer stays true, and layout below does nothing in that case.
        boolean result = true;
        if (AdjacencyIndex.canHandle(graph)) {
            Filter filter;
            if ((filter = getFilter()) != null) {
                PropertyReader sources = graph.getProperty(AdjacencyIndex.SOURCE_KEY);
                PropertyReader targets = graph.getProperty(AdjacencyIndex.TARGET_KEY);

                // put nodes into a map
                Map map = new HashMap();
                NodeIterator nodes = graph.nodes.cursor();
                while (nodes.hasCurrent()) {
                    Object o = sources.getValue(nodes.current());
                    // HashMap.put replaces earlier entries, so when several nodes share a source
                    // value, the last of them in node order becomes the match.
                    map.put(o, nodes.current());
                    nodes.advance();
                }

                // connect each node to the node matching its target value
                ArrayList newList = new ArrayList(graph.nodes.items);
                nodes = graph.nodes.cursor();

                while (nodes.hasCurrent()) {
                    Node2 n = nodes.current();
                    Object s = targets.getValue(n);

                    // Nodes without a target value get no edge; a node whose target equals its own
                    // source value gets an edge from itself to itself.
                    if (s != null) {
                        Node2 nn = (Node2) map.get(s);

                        if (nn != null) {
                            Edge newEdge = graph.createEdge(n, nn);
                            newList.add(newEdge);
                        }
                    }
                    nodes.advance();
                }

                // now compute layout
                result = true & filter.canExecute(graph);

                // remove the new edges again
                for (int i = 0; i < newList.size(); i++) {
                    Edge edge = (Edge) newList.get(i);

                    graph.removeEdge(edge);
                }
            }
        } else {
            Filter filter;
            if ((filter = getFilter()) != null) {
                result = filter.canExecute(graph);
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void layout(LayoutGraph graph) {
        // Builds the same temporary edges as canExecute, so the delegate lays out the graph with
        // them in place.
        if (AdjacencyIndex.canHandle(graph)) {
            Filter filter;
            if ((filter = getFilter()) != null) {

                PropertyReader sources = graph.getProperty(AdjacencyIndex.SOURCE_KEY);
                PropertyReader targets = graph.getProperty(AdjacencyIndex.TARGET_KEY);

                // put nodes into a map
                Map map = new HashMap();
                NodeIterator nodes = graph.nodes.cursor();
                while (nodes.hasCurrent()) {
                    Object o = sources.getValue(nodes.current());

                    map.put(o, nodes.current());
                    nodes.advance();
                }

                // connect each node to the node matching its target value
                ArrayList newList = new ArrayList(graph.nodes.items);
                nodes = graph.nodes.cursor();
                while (nodes.hasCurrent()) {
                    Node2 n = nodes.current();
                    Object s = targets.getValue(n);

                    if (s != null) {
                        // A target value that matches no node's source value adds no edge.
                        Node2 nn = (Node2) map.get(s);

                        if (nn != null) {
                            Edge newEdge = graph.createEdge(n, nn);
                            newList.add(newEdge);
                        }
                    }
                    nodes.advance();
                }

                // now compute layout
                filter.layout(graph);

                // and remove the edges again
                for (int i = 0; i < newList.size(); i++) {
                    Edge edge = (Edge) newList.get(i);

                    graph.removeEdge(edge);
                }
            }
        } else {
            Filter filter;
            if ((filter = getFilter()) != null) {
                filter.layout(graph);
            }
        }

        return;
    }
}
