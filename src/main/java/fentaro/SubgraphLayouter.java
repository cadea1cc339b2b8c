/*
 * Strategy that lays out one node together with a list of nodes and returns the resulting bounds.
 */
package fentaro;

public interface SubgraphLayouter
{
    Bounds2 layoutSubgraph(final LayoutGraph p0, final Node2 p1, final NodeList p2);
}
