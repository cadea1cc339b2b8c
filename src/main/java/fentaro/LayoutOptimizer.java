package fentaro;

import java.util.HashMap;
import java.util.Map;

/**
 * Orders groups of equivalent nodes so that groups joined by heavily weighted
 * edges end up close to each other. Every distinct key becomes a node of a
 * quotient graph whose edge weights count the connections between the
 * groups. The order is improved by swapping neighbouring groups, and the best
 * result of several random starts is written to each key's
 * {@link NodeState2}.
 *
 * <pre>
 * Requires:	{@link NodeState2}
 * </pre>
 */
public final class LayoutOptimizer {

    /**
     * Shortcut which calls {@link #optimize} with the graph and the specified
     * equivalence mapping.
     *
     * @param graph The graph whose nodes are to be reordered
     * @param keys  Maps each node of the given graph to the key of its
     *              equivalence class
     */
    private static void runOptimize(Graph graph, PropertyReader keys) {
        // Delegates unchanged, so null arguments are handled by optimize.
        optimize(graph, keys);
    }

    /**
     * Computes a position for every equivalence class of the given nodes and
     * stores it in the class's {@link NodeState2}. Nothing is done if either
     * argument is <code>null</code>.
     *
     * @param graph The nodes in which two nodes are considered equivalent if
     *              their keys, as specified in the given {@link
     *              PropertyReader}, are the same. This input is not changed.
     * @param keys  Maps each node to its key; every key has to be a
     *              {@link NodeState2}.
     */
    public static void optimize(Graph graph, PropertyReader keys) {
        // A null graph or mapping makes the call do nothing, and no NodeState2 is touched.
        if (graph != null && keys != null) {
            Graph groups;

            // The quotient graph holds one node per distinct non-null key, and pairWeights gives
            // each of its edges an integer weight.
            PropertyStore pairWeights = (groups = new Graph()).createEdgeStore();
            NodeMap states = groups.createNodeMap();
            // The same map holds each group's key, which is later read back as its NodeState2, so
            // every key must be one.
            NodeMap groupKeys = states;
            PropertyReader reader = keys;
            Graph source = graph;
            PropertyStore weights = pairWeights;
            Graph target = groups;
            Map keyToGroup = new HashMap();
            NodeIterator it = source.nodes.iterator();
            while (it.hasNext()) {
                Object key;
                // The first node carrying a new key creates its group. Nodes with a null key get
                // no group and are ignored by everything below.
                if ((key = reader.getValue(it.current())) != null && !keyToGroup.containsKey(key)) {
                    Node2 group = target.addNode();
                    keyToGroup.put(key, group);
                    groupKeys.put(group, key);
                }
                it.advance();
            }
            // Only cells [low][high] are used, so each unordered pair of groups gets at most one
            // edge and both weight passes add onto it. Memory grows with the square of the group
            // count.
            Edge[][] groupEdges = new Edge[target.nodes.count][target.nodes.count];
            accumulateBackwardWeights(source, target, reader, keyToGroup, weights, groupEdges);
            accumulateForwardWeights(source, target, reader, keyToGroup, weights, groupEdges);

            // pos maps a group's index to its slot in the current order, and bestPos keeps the
            // slots of the cheapest round.
            int[] pos = new int[groups.nodes.count];
            int[] bestPos = new int[groups.nodes.count];
            double bestCost = Double.MAX_VALUE;
            // The fixed seed makes repeated calls on the same input give the same result.
            final int iterations = 5;
            ShuffleRandom rng = new ShuffleRandom(7L);
            NodeMap movable = Containers.fromBooleans(new boolean[groups.nodes.count]);
            NodeList fixedNodes = new NodeList();
            NodeList freeNodes = new NodeList();
            NodeIterator groupIt = groups.nodes.iterator();
            while (groupIt.hasNext()) {
                Node2 group = groupIt.current();
                // Fixed groups are the ones shuffled into random slots, while the others keep
                // their relative order.
                if (((NodeState2) states.get(group)).fixed) {
                    fixedNodes.add(group);
                    movable.put(group, false);
                } else {
                    freeNodes.add(group);
                    movable.put(group, true);
                }
                groupIt.advance();
            }
            Node2[] fixedOrder = fixedNodes.toArray();
            Node2[] freeOrder = freeNodes.toArray();
            // Non-fixed groups start sorted by the position already stored in their state.
            Comparisons.sort(freeOrder, new PositionComparator(states));
            Node2[] order = shuffleMerge(fixedOrder, freeOrder, rng);
            for (int round = 0; round < iterations; round++) {
                int p;
                for (p = 0; p < order.length; p++) pos[order[p].index()] = p;
                double cost = totalCost(groups, pairWeights, pos);
                int changed;
                // Passes repeat until one finds no swap with a negative delta. Each swap lowers
                // the cost, so the loop ends.
                do {
                    changed = 0;
                    for (p = 1; p < order.length; p++) {
                        double delta;
                        // Two neighbouring non-fixed groups are never swapped, so their sorted
                        // order survives every round. Only swaps that involve a fixed group are
                        // tried.
                        if (movable.getFlag(order[p - 1]) && movable.getFlag(order[p])) continue;
                        else if ((delta = swapDelta(order[p - 1], order[p], pos, pairWeights)) < 0) {
                            // pos is updated at once because the next swapDelta call reads the
                            // slots of the pair just swapped.
                            pos[order[p - 1].index()]++;
                            pos[order[p].index()]--;
                            Node2 tmp = order[p - 1];
                            order[p - 1] = order[p];
                            order[p] = tmp;
                            // The cost is kept current from the deltas instead of calling
                            // totalCost again.
                            cost += delta;
                            changed = 1;
                        }
                    }
                }
                while (changed != 0);
                // The strict comparison keeps the earlier round on a tie, and the first round
                // always beats MAX_VALUE.
                if (bestCost > cost) {
                    for (p = 0; p < pos.length; p++) {
                        bestPos[p] = pos[p];
                    }
                    bestCost = cost;
                }
                // shuffleMerge reshuffles fixedOrder in place, so each round starts from a new
                // random interleaving.
                order = shuffleMerge(fixedOrder, freeOrder, rng);
            }
            NodeIterator resultIt = groups.nodes.iterator();
            while (resultIt.hasNext()) {
                Node2 group = resultIt.current();
                ((NodeState2) states.get(group)).position = bestPos[group.index()];
                resultIt.advance();
            }

            // These stores belong to the temporary quotient graph and are released before it is
            // disposed.
            groups.removeNodeMap(states);
            groups.removeEdgeStore(pairWeights);
            groups.dispose();
            return;
        } else {
            return;
        }
    }

    // Shuffles fixedNodes and interleaves them at random with freeNodes,
    // keeping the order of freeNodes
    private static Node2[] shuffleMerge(Node2[] fixedNodes, Node2[] freeNodes, ShuffleRandom rng) {
        // fixedNodes is shuffled in place, so the caller's array changes.
        rng.shuffle(fixedNodes);
        Node2[] merged = new Node2[fixedNodes.length + freeNodes.length];
        int f = 0;
        int g = 0;
        for (int k = 0; k < merged.length; k++) {
            // The next fixed node is taken with a chance equal to the share of fixed nodes still
            // left. With 2 fixed and 3 free left, that is 2 out of 5. The bound stays positive
            // while any slot is unfilled.
            if (rng.nextInt(fixedNodes.length - f + freeNodes.length - g) < fixedNodes.length - f)
                merged[k] = fixedNodes[f++];
            else
                merged[k] = freeNodes[g++];
        }
        return merged;
    }

    /**
     * Builds the quotient graph as optimize does, and mode picks the weights: MODE_FORWARD direct
     * edges, MODE_BACKWARD shared hubs, MODE_BOTH both. Any other value adds no edges.
     */
    private static void buildPairWeights(Graph groups, PropertyStore pairWeights, Graph graph, PropertyReader keys,
                                         NodeMap states,
                                         int mode) {
        Map keyToGroup = new HashMap();
        NodeIterator it = graph.nodes.iterator();
        while (it.hasNext()) {
            Object key;
            if ((key = keys.getValue(it.current())) != null && !keyToGroup.containsKey(key)) {
                Node2 group = groups.addNode();
                keyToGroup.put(key, group);
                states.put(group, key);
            }
            it.advance();
        }
        Edge[][] groupEdges = new Edge[groups.nodes.count][groups.nodes.count];
        if (mode == LayoutOptimizer.MODE_BACKWARD || mode == LayoutOptimizer.MODE_BOTH) {
            accumulateBackwardWeights(graph, groups, keys, keyToGroup, pairWeights, groupEdges);
        }
        if (mode == LayoutOptimizer.MODE_FORWARD || mode == LayoutOptimizer.MODE_BOTH) {
            accumulateForwardWeights(graph, groups, keys, keyToGroup, pairWeights, groupEdges);
        }
    }


    /**
     * Adds UNIT_WEIGHT for every edge whose end nodes have different non-null keys, ignoring its
     * direction. Three edges between nodes of groups A and B, either way round, give one group
     * edge of weight 3. Edges inside one group add nothing.
     */
    private static void accumulateForwardWeights(Graph graph, Graph groups, PropertyReader keys, Map keyToGroup, PropertyStore weights, Edge[][] groupEdges) {
        Node2[] groupNodes = groups.nodeArray();
        EdgeCursor cursor = graph.edges.edgeIterator();
        while (cursor.hasNext()) {
            Edge edge = cursor.current();
            Object key1 = keys.getValue(edge.source);
            Object key2 = keys.getValue(edge.target);
            if (key1 != null && key2 != null) {
                Node2 g1 = (Node2) keyToGroup.get(key1);
                Node2 g2 = (Node2) keyToGroup.get(key2);
                if (g1 != g2) {
                    int min = Math.min(g1.index(), g2.index());
                    int max = Math.max(g1.index(), g2.index());
                    if (groupEdges[min][max] == null) {
                        // The group edge always runs from the lower to the higher index, and
                        // groupNodes[i] is expected to be the group with index i.
                        Edge ge = groups.addEdge(groupNodes[min], groupNodes[max]);
                        groupEdges[min][max] = ge;
                        weights.set(ge, UNIT_WEIGHT);
                    } else {
                        Edge ge = groupEdges[min][max];
                        weights.set(ge, weights.getInt(ge) + UNIT_WEIGHT);
                    }
                }
            }
            cursor.advance();
        }
    }

    /**
     * For each hub, every pair of distinct groups among its non-hub neighbours gains PAIR_WEIGHT.
     * Neighbours in groups A, A, B and C add 10 each to A-B, A-C and B-C. Nothing is added if
     * AdjacencyIndex does not support the graph.
     */
    private static void accumulateBackwardWeights(Graph graph, Graph groups, PropertyReader keys, Map keyToGroup, PropertyStore weights, Edge[][] groupEdges) {
        if (!AdjacencyIndex.supports(graph)) return;
        AdjacencyIndex index = new AdjacencyIndex(graph);
        NodeMap marks = groups.createNodeMap();
        NodeIterator it = graph.nodes.iterator();
        while (it.hasNext()) {
            Node2 node = it.current();
            if (index.isHub(node)) {
                NodeList members = new NodeList();
                NodeIterator nb = index.neighborsOf(node).iterator();
                while (nb.hasNext()) {
                    Node2 neighbor = nb.current();
                    Object key;
                    if (!index.isHub(neighbor) && (key = keys.getValue(neighbor)) != null) {
                        Node2 group = (Node2) keyToGroup.get(key);
                        // The mark lets a group count only once per hub, however many of its nodes
                        // are neighbours.
                        if (!marks.getFlag(group)) {
                            members.add(group);
                            marks.put(group, true);
                        }
                    }
                    nb.advance();
                }
                Node2[] memberArray = members.toArray();
                for (int i = 0; i < memberArray.length - 1; i++) {
                    Node2 g1 = memberArray[i];
                    for (int j = i + 1; j < memberArray.length; j++) {
                        Node2 g2 = memberArray[j];
                        Node2 lo = g1.index() < g2.index() ? g1 : g2;
                        Node2 hi = g1.index() < g2.index() ? g2 : g1;
                        if (groupEdges[lo.index()][hi.index()] == null) {
                            Edge e = groups.addEdge(lo, hi);
                            groupEdges[lo.index()][hi.index()] = e;
                            weights.set(e, PAIR_WEIGHT);
                        } else {
                            Edge e = groupEdges[lo.index()][hi.index()];
                            weights.set(e, weights.getInt(e) + PAIR_WEIGHT);
                        }
                    }
                }
                // Marks are cleared so the next hub starts with no group marked.
                NodeIterator mi = members.iterator();
                while (mi.hasNext()) {
                    marks.put(mi.current(), false);
                    mi.advance();
                }
            }
            it.advance();
        }
        groups.removeNodeMap(marks);
    }

    // returns the change of the total cost when the two adjacent nodes first
    // and second swap their slots
    private static double swapDelta(Node2 first, Node2 second, int[] pos, PropertyReader weights) {
        // first must sit directly before second (ps = pf + 1), and the swap moves first to pf + 1
        // and second to ps - 1. Example: with weight 1, first at 2 and a neighbour at 5, the delta
        // is 4 - 9 = -5.
        int cost = 0;
        int pf = pos[first.index()];
        int ps = pos[second.index()];
        EdgeCursor c1 = first.incidentEdges();
        while (c1.hasNext()) {
            Edge edge = c1.current();
            int other;
            // The edge between the swapped pair is skipped because their distance stays 1.
            if ((other = pos[edge.opposite(first).index()]) == ps) {
                c1.advance();
                continue;
            }
            cost += weights.getInt(edge) * (squaredDistance(pf + 1, other) - squaredDistance(pf, other));
            c1.advance();
        }
        EdgeCursor c2 = second.incidentEdges();
        while (c2.hasNext()) {
            Edge edge = c2.current();
            int other;
            if ((other = pos[edge.opposite(second).index()]) == pf) {
                c2.advance();
                continue;
            }
            cost += weights.getInt(edge) * (squaredDistance(ps - 1, other) - squaredDistance(ps, other));
            c2.advance();
        }
        return cost;
    }


    // returns the sum over all edges of the edge weight times the squared
    // distance of the slots of its end nodes, where pos[i] is the slot where
    // node i is positioned
    private static double totalCost(Graph graph, PropertyReader weights, int[] pos) {
        // Each edge is counted once, through the out edges of its source.
        double total = 0;
        NodeIterator it = graph.nodes.iterator();
        while (it.hasNext()) {
            Node2 node = it.current();
            int p = pos[node.index()];
            EdgeCursor oc = node.outEdges();
            while (oc.hasNext()) {
                Edge edge = oc.current();
                int q = pos[edge.target.index()];
                total += weights.getInt(edge) * squaredDistance(p, q);
                oc.advance();
            }
            it.advance();
        }
        return total;
    }


    /**
     * For example, slots 2 and 5 give 9.
     */
    private static double squaredDistance(int i, int i1) {
        return Math.pow(Math.abs(i - i1), 2);
    }

    // Weight added for every edge between two different groups.
    private static final int UNIT_WEIGHT = 1;

    // Weight added for every pair of groups that share a hub neighbour.
    private static final int PAIR_WEIGHT = 10;
    /**
     * Count only the edges between different groups.
     */
    public final static byte MODE_FORWARD = 0;
    /**
     * Count only the pairs of groups that share a hub neighbour.
     */
    public final static byte MODE_BACKWARD = 1;
    /**
     * Count both.
     */
    public final static byte MODE_BOTH = 2;
}
