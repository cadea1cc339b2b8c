/*
 * Mutable holder of a node, a node list and two edge lists.
 */
package fentaro;

final class NodeRecord
{
    Node2 node;
    NodeList nodes;
    EdgeList leftCursor;
    EdgeList rightCursor;
    
    NodeRecord(final NodeList nodes) {
        this.node = null;
        this.nodes = nodes;
    }
}
