/*
 * Computes closeness for each vertex as the reciprocal of the sum of its shortest-path distances,
 * and writes the result into the caller's map. Weighted distances come from
 * ShortestPaths.johnsonReweight, and unweighted ones from a breadth-first search per vertex.
 */
package fentaro;

final class ClosenessCentrality {

    private static void computeWeightedCloseness(final Graph g,
                                                 final NodeMap vertexValues,
                                                 final PropertyReader weights,
                                                 final boolean directed) {
        final double[] wedges = new double[g.edges.count];
        int wIx = 0;
        for (EdgeCursor c = g.edges.iterator(); c.hasNext(); c.advance()) {
            wedges[wIx++] = weights.getDouble(c.current());
        }
        final int n = g.nodes.count;
        final double[][] ans = new double[n][n];
        ShortestPaths.johnsonReweight(g, directed, wedges, ans);

        // Row i of ans is paired with the i-th vertex by advancing a node cursor alongside i.
        final NodeCursor s = g.nodes.iterator();
        for (int i = 0; i != n; ++i) {
            double totalDistance = 0.0;
            for (int j = 0; j != n; ++j) {
                totalDistance += ans[i][j];
            }
            vertexValues.put(s.current(), 1.0 / totalDistance);
            s.advance();
        }
    }

    private static void computeUnweightedCloseness(final Graph g,
            final NodeMap vertexValues, final boolean directed) {

        // One distance buffer is refilled for each source.
        final double[] distances = new double[g.nodes.count];

        for (NodeCursor s = g.nodes.iterator(); s.hasNext(); s.advance()) {
            double totalDistance = 0.0;
            ShortestPaths.bfsDistances(g, s.current(), directed, distances);
            for (int i = 0; i != g.nodes.count; ++i) {
                totalDistance += distances[i];
            }
            // A distance sum of zero yields positive infinity.
            vertexValues.put(s.current(), 1.0 / totalDistance);
        }
    }
}
