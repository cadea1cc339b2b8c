/*
 * Records a vertex and the from and to nodes that TransitionPlanner may later join with a new
 * edge.
 */
package fentaro;

final class SplitRecord {
    Node2 vertex;
    Node2 from;
    Node2 to;

    SplitRecord(Node2 vertex, Node2 from, Node2 to){
        this.vertex = vertex; this.from = from; this.to = to;
    }

    private Node2 getVertex(){ return vertex; }

    private Node2 getFrom(){ return from; }

    private Node2 getTo(){ return to; }
}
//SplitRecord
