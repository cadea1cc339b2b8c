package fentaro;

/**
 * Stores per node the inverse of its largest shortest-path distance. A node whose distances are
 * all at most 0 gets 1.0 / 0, which is Infinity.
 */
final class CentralityNormalizer
{
    // stores for each node the inverse of its largest entry in the distance matrix
    static private void normalizeRowMaxima(
        Graph g,                 // input graph
        NodeMap cent,        // receives the value per node
        PropertyReader ew,        // edge costs
        boolean directed)          // directed graph flag
    {
        // collect the edge costs
        double w[] = new double[g.edges.count];
        {
            int i = 0;
            EdgeCursor ec = g.edges.cursor();
            while (ec.hasCurrent())
            {
                // w is filled in edge-cursor order.
                w[i++] = ew.getDouble(ec.current());
                ec.advance();
            }
        }

        // allocate a node-by-node matrix
        int sz = g.nodes.count;
        int sz2 = sz;
        double[][] dm = new double[sz][sz];

        // fill the matrix from the edge costs
        ShortestPaths.johnsonReweight(g, directed, w, dm);

        NodeIterator v = g.nodes.cursor();

        // Row i is paired with the i-th node of the node cursor. A row maximum of 4 gives 0.25.
        for (int i = 0; i != sz2; ++i)
        {
            // find the largest entry of the row
            double max = 0;
            for (int j = 0; j != sz2; ++j)
                if (dm[i][j] > max)
                    max = dm[i][j];

            // store the inverse of the largest entry
            cent.setDouble(v.node(), 1.0 / max);
            v.advance();
        }
    }

    // stores for each node the inverse of its largest distance value
    static private void normalizeNodeMaxima(
        Graph g,                 // parent graph
        NodeMap cent,        // node values
        boolean directed)          // directed flag
    {
        // construct the distance array
        double d[] = new double[g.nodes.count];

        NodeIterator v = g.nodes.cursor();
        while (v.hasCurrent())
        {
            Node2 v2 = v.node();
            double max = 0;

            // d is overwritten for every source, so one array serves all nodes.
            ShortestPaths.bfsDistances(g, v2, directed, d);

            for (int i = 0; i != g.nodes.count; ++i)
                if (d[i] > max)
                    max = d[i];

            // A farthest node 2 hops away gives 0.5.
            cent.setDouble(v2, 1.0 / max);
            v.advance();
        }
    }

}
