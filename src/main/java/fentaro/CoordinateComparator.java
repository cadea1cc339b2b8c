/*
 * Orders nodes by ascending x in the layout graph given at construction; TreeNodePlacer sorts its
 * node order with it when its sorted flag is set.
 */
package fentaro;

import java.util.Comparator;

final class CoordinateComparator implements Comparator {

    CoordinateComparator(TreeNodePlacer owner1, LayoutGraph layoutGraph) {
        owner = owner1;
        graph = layoutGraph;
    }

    @Override
    public final int compare(Object left, Object right) {
        return Comparisons.compare(graph.getX((Node2) left), graph.getX((Node2) right));
    }

    private LayoutGraph graph;
    final TreeNodePlacer owner;

}
