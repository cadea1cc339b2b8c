/*
 * A node set, seeded from an edge or supplied ready-made, held both as an ordered NodeList and as
 * a HashSet for membership tests. mappedValues reads the lookup property for each list entry in
 * order. The cost computation adds each node's cost and subtracts twice the weight of every edge
 * with both ends inside the set. The package constructors take an extra byte and delegate to the
 * private ones.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashSet;

final class SubgraphState {

    final NodeList nodes;
    private final PropertyReader lookup;
    final HashSet nodeSet;
    final MultiPageLayouter owner;


    private SubgraphState(MultiPageLayouter owner, Edge seed, PropertyReader lookup) {
        this.owner = owner;
        this.lookup = lookup;
        // A self-loop seed puts its node in the list twice, but only once in the set.
        this.nodes = new NodeList(seed.source);
        this.nodes.add(seed.target);
        // The set is copied from the list, so later additions to the list do not reach it.
        this.nodeSet = new HashSet(nodes);
    }

    /**
     * The caller must pass a set holding exactly the list's nodes; neither is checked or copied.
     */
    private SubgraphState(MultiPageLayouter owner, NodeList nodes, HashSet nodeSet, PropertyReader lookup) {
        this.owner = owner;
        this.lookup = lookup;
        this.nodes = nodes;
        this.nodeSet = nodeSet;
    }

    private boolean containsNode(Node2 node) {
        return this.nodeSet.contains(node);
    }

    /**
     * Produces one entry per list position, so a node listed twice yields its value twice.
     */
    final ArrayList mappedValues() {
        ArrayList result = new ArrayList();
        NodeIterator cur = this.nodes.cursor();
        while (cur.hasCurrent()) {
            result.add(this.lookup.getValue(cur.current()));
            cur.advance();
        }
        return result;
    }

    private NodeList getNodes() {
        return this.nodes;
    }

    // Edges whose both ends lie in this subgraph
    private EdgeList collectEdges() {
        // Only out-edges are walked, so each internal edge is found once, from its source, and
        // self-loops are included. A node listed twice contributes its out-edges twice.
        EdgeList edges = new EdgeList();
        NodeIterator cur = this.nodes.cursor();
        while (cur.hasCurrent()) {
            EdgeCursor ec = cur.current().outEdges();
            while (ec.hasCurrent()) {
                Edge e = ec.current();
                if (this.nodeSet.contains(e.target)) {
                    edges.add(e);
                }
                ec.advance();
            }
            cur.advance();
        }
        return edges;
    }

    /**
     * Example: two nodes of cost 3 and 4 joined by one internal edge of weight 2 give 3 + 4 − 2·2
     * = 3.
     */
    private int computeCost(NodeMap costs, PropertyStore weights) {
        int total = 0;
        NodeIterator cur = this.nodes.cursor();
        while (cur.hasCurrent()) {
            total += costs.costOf(cur.current());
            cur.advance();
        }
        EdgeList internal = this.collectEdges();
        EdgeCursor ec = internal.firstValue();
        while (ec.hasCurrent()) {
            total -= 2 * weights.weightOf(ec.current());
            ec.advance();
        }
        return total;
    }

    private static NodeList nodesOf(SubgraphState state) {
        return state.nodes;
    }

    /**
     * Static counterpart of the instance computeCost that builds the internal edge list inline. It
     * gives the same total for the same state.
     */
    private static int computeCost(SubgraphState state, NodeMap costs, PropertyStore weights) {
        int total = 0;
        NodeIterator cur = state.nodes.cursor();
        while (cur.hasCurrent()) {
            total += costs.costOf(cur.current());
            cur.advance();
        }
        EdgeList internal = new EdgeList();
        NodeIterator cur2 = state.nodes.cursor();
        while (cur2.hasCurrent()) {
            EdgeCursor ec = cur2.current().outEdges();
            while (ec.hasCurrent()) {
                Edge e = ec.current();
                if (state.nodeSet.contains(e.target)) {
                    internal.add(e);
                }
                ec.advance();
            }
            cur2.advance();
        }
        EdgeCursor ec = internal.firstValue();
        while (ec.hasCurrent()) {
            total -= 2 * weights.weightOf(ec.current());
            ec.advance();
        }
        return total;
    }

    private static boolean containsNodeOf(SubgraphState state, Node2 node) {
        return state.nodeSet.contains(node);
    }

    private static ArrayList mappedValuesOf(SubgraphState state) {
        ArrayList result = new ArrayList();
        NodeIterator cur = state.nodes.cursor();
        while (cur.hasCurrent()) {
            result.add(state.lookup.getValue(cur.current()));
            cur.advance();
        }
        return result;
    }

    /**
     * Delegates to the private constructor that seeds the list with both ends of the edge.
     */
    SubgraphState(MultiPageLayouter owner, Edge seed, PropertyReader lookup, byte internal) {
        this(owner, seed, lookup);
    }

    SubgraphState(MultiPageLayouter owner, NodeList nodes, HashSet nodeSet, PropertyReader lookup, byte internal) {
        this(owner, nodes, nodeSet, lookup);
    }
}
