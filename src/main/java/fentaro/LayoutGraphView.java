/*
 * Exposes an organic layout run to its readers: the graph, the layout object kept for each node
 * and edge, the node count, and two movement figures that show how far the layout has settled.
 */
package fentaro;

/**
 * Read view of the organic layout state: the graph and the layout of its nodes and edges, and the
 * two convergence measures.
 */
public interface LayoutGraphView {
    LayoutGraph getGraph();

    LayoutNode2 getNodeLayout(Node2 node);

    EdgeView2 getEdgeLayout(Edge edge);

    int getNodeCount();

    /** Mean movement of the last step, relative to the mean edge length. */
    double getWidth();

    /** Change of the mean movement between the last two steps, relative to the mean edge length. */
    double getHeight();
}
