/*
 * Orders nodes by an integer per node index that CycleChecker.fillOrder computes once at
 * construction. The constructor throws a RuntimeException when Planarity.isNonPlanar reports the
 * graph, so a comparator exists only for graphs that pass that check.
 */
package fentaro;

import java.util.Comparator;

final class NodeDepthComparator implements Comparator {

    NodeDepthComparator(final Graph graph) {

        if (Planarity.isNonPlanar(graph)) {
            throw new RuntimeException("Found cycle in constraint graph!");
        }

        depths = new int[graph.nodes.count];
        CycleChecker.fillOrder(graph, depths);
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final Node2 pop = (Node2) o1, node = (Node2) o2;
        // The array is indexed by node index and sized by the node count at construction.
        return Comparisons.compareInts(depths[pop.index()], depths[node.index()]);
    }

    int[] depths;
}
