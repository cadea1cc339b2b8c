/*
 * Declares how nodes of three kinds and edges are created through a GraphMapping.
 * createEdgeOriented takes an explicit direction flag, while createEdge and createEdgeFlipped
 * leave the direction to the implementation.
 */
package fentaro;

public interface NodeFactory {
    Node2 createLargeNode(GraphMapping mapping, Object data);

    Node2 createMediumNode(GraphMapping mapping);

    Node2 createSmallNode(GraphMapping mapping, Object data);

    Edge createEdgeOriented(GraphMapping mapping, Node2 source, Node2 target, Object data, boolean forward);

    Edge createEdge(GraphMapping mapping, Node2 source, Node2 target, Object data);

    Edge createEdgeFlipped(GraphMapping mapping, Node2 source, Node2 target, Object data);
}
