/*
 * Orders edges by the y coordinate of their source nodes in the given LayoutGraph.
 * straightenGroupEdges uses it to visit neighbouring sources in y order before testing for
 * horizontal overlap.
 */
package fentaro;

import java.util.Comparator;

final class YOrderComparator
    implements Comparator
{

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Node2 node = ((Edge)obj).source;
        Node2 node1 = ((Edge)obj1).source;
        return Comparisons.compare(graph.getY(node), graph.getY(node1));
    }

    final LayoutGraph graph;
    final GroupingLayouter owner;

    YOrderComparator(GroupingLayouter groupinglayouter, LayoutGraph layoutgraph)
    {
        owner = groupinglayouter;
        graph = layoutgraph;
    }
}
