package fentaro;

/**
 * Entry points for the network simplex ranker and the tight tree builder.
 */
public final class MinCostSolver {

    /**
     * Runs the network simplex ranker without edge data and without limit.
     */
    public static int minCost(Graph graph, NodeMap nodeInd,
            PropertyReader nodeW1, PropertyReader nodeW2) {
        NetworkSimplexRanker simplex1 = new NetworkSimplexRanker();
        // No edge data, no extra argument, no flag and no limit.
        return simplex1.solve(graph, nodeInd, nodeW1, nodeW2, 
                null, null, false, Long.MAX_VALUE);
    }

    /**
     * Runs the network simplex ranker without edge data and with the given
     * limit.
     */
    public static int minCostWithLimit(Graph graph, NodeMap nodeInd,
            PropertyReader nodeW1, PropertyReader nodeW2, long limit) {
        // Same as minCostFull with no edge data and the flag off.
        return minCostFull(graph, nodeInd, nodeW1, nodeW2, 
                null, false, limit);
    }

    /**
     * The placer's form: the edge costs come before the minimum lengths.
     */
    public static int solve(Graph graph, NodeMap nodeInd,
            PropertyReader costs, PropertyReader minLengths, long limit) {
        return minCostWithLimit(graph, nodeInd, minLengths, costs, limit);
    }

    private static int minCostUnbounded(Graph graph, NodeMap nodeInd,
            PropertyReader nodeW1, PropertyReader nodeW2) {
        NetworkSimplexRanker simplex1 = new NetworkSimplexRanker();
        return simplex1.solve(graph, nodeInd, nodeW1, nodeW2, 
                null, null, false, Long.MAX_VALUE);
    }


    /**
     * Runs the network simplex ranker with the given edge data, flag and
     * limit.
     */
    public static int minCostFull(Graph graph, NodeMap nodeInd, 
            PropertyReader nodeW1, PropertyReader nodeW2, 
            PropertyStore labelling, boolean transposed, long limit) {
        // initialize the ranker and compute the rank assignment
        NetworkSimplexRanker simplex1 = new NetworkSimplexRanker();
        return simplex1.solve(graph, nodeInd, nodeW1, nodeW2, labelling,
                null, transposed, limit);
    }


    /**
     * Copies the node values and edge values into arrays, runs the tight
     * tree builder and writes the node values back.
     */
    private static int solveLabelled(Graph graph, NodeMap nodeInd, 
            PropertyStore labelling) {
        TightTreeBuilder tree = new TightTreeBuilder();

        // copy the node and edge values into arrays
        int[] nodePos;
        // Arrays are indexed by index(), so every node and edge index must be below its count.
        nodePos = new int[graph.nodes.count];
        NodeIterator nodeIter1 = graph.nodes.nodeCursor();
        while (nodeIter1.hasNext()) {
            Node2 node1 = nodeIter1.node();
            nodePos[node1.index()] = nodeInd.getInt(node1);
            nodeIter1.next();
        }
        int[] weights;
        weights = new int[graph.edges.count];
        EdgeCursor cursor1 = graph.edges.edgeCursor();
        while (cursor1.hasNext()) {
            Edge edge1 = cursor1.current();
            weights[edge1.index()] = labelling.getInt(edge1);
            cursor1.next();
        }
        // The builder works on the arrays. Its results reach nodeInd only through the copy-back
        // loop below.
        int rank1 = tree.solve(graph, nodePos, 
                weights, Long.MAX_VALUE);
        NodeIterator nodeIter2 = graph.nodes.nodeCursor();
        while (nodeIter2.hasNext()) {
            Node2 node2 = nodeIter2.node();
            nodeInd.setInt(node2, nodePos[node2.index()]);
            nodeIter2.next();
        }

        return rank1;
    }

    /**
     * Same steps as solveLabelled.
     */
    private static int solveLabelledCopy(Graph graph, NodeMap nodeInd, 
            PropertyStore labelling) {
        TightTreeBuilder tree = new TightTreeBuilder();

        // copy the node and edge values into arrays
        int[] nodePos;
        nodePos = new int[graph.nodes.count];
        NodeIterator nodeIter1 = graph.nodes.nodeCursor();
        while (nodeIter1.hasNext()) {
            Node2 node1 = nodeIter1.node();
            nodePos[node1.index()] = nodeInd.getInt(node1);
            nodeIter1.next();
        }
        int[] weights;
        weights = new int[graph.edges.count];
        EdgeCursor cursor1 = graph.edges.edgeCursor();
        while (cursor1.hasNext()) {
            Edge edge1 = cursor1.current();
            weights[edge1.index()] = labelling.getInt(edge1);
            cursor1.next();
        }
        int rank1 = tree.solve(graph, nodePos, 
                weights, Long.MAX_VALUE);
        NodeIterator nodeIter2 = graph.nodes.nodeCursor();
        while (nodeIter2.hasNext()) {
            Node2 node2 = nodeIter2.node();
            nodeInd.setInt(node2, nodePos[node2.index()]);
            nodeIter2.next();
        }

        return rank1;
    }

    /**
     * Runs the tight tree builder on the given arrays without limit.
     */
    private static int solveWithArrays(Graph graph, int[] nodePos, int[] weights) {
        TightTreeBuilder tree = new TightTreeBuilder();
        return tree.solve(graph, nodePos, weights, Long.MAX_VALUE);
    }

    /**
     * Same as solveWithArrays.
     */
    private static int solveWithArraysCopy(Graph graph, int[] nodePos, 
            int[] weights) {
        TightTreeBuilder tree = new TightTreeBuilder();
        return tree.solve(graph, nodePos, weights, Long.MAX_VALUE);
    }
}
