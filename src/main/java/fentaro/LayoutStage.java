package fentaro;

/**
 * Builds the ordered layers of a graph from its layer assignment.
 */
public interface LayoutStage {
    NodeList[] layout(LayoutGraph g, NodeMap layerID, 
                                 int layerCount);

}
