package fentaro;

/**
 * The layout view of an edge.
 */
public interface EdgeView2 {
    /**
     * Returns the source node of the edge.
     */
    LayoutNode2 getSource();

    /**
     * Returns the target node of the edge.
     */
    LayoutNode2 getTarget();

    /**
     * Returns the length of this edge.
     */
    double getLength();

    /**
     * Returns the weight of this edge.
     */
    double getWeight();
}
