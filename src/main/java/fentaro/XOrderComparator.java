/*
 * Orders edges by the x coordinate of their source nodes in the given LayoutGraph.
 * straightenGroupEdges uses it to visit neighbouring sources in x order before testing for
 * vertical overlap.
 */
package fentaro;

import java.util.Comparator;

final class XOrderComparator
    implements Comparator
{

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Node2 node = ((Edge)obj).source;
        Node2 node1 = ((Edge)obj1).source;
        return Comparisons.compare(graph.getX(node), graph.getX(node1));
    }

    final LayoutGraph graph;
    final GroupingLayouter owner;

    XOrderComparator(GroupingLayouter groupinglayouter, LayoutGraph layoutgraph)
    {
        owner = groupinglayouter;
        graph = layoutgraph;
    }
}
