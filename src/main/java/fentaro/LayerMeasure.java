package fentaro;

/**
 * Assigns a rank to the nodes of a graph.
 */
public interface LayerMeasure {
    int measure(LayoutGraph g, NodeMap rank, 
                           EdgeList reversed);
}
