/*
 * Array-backed stack of depth-first search frames, one per open node, keeping node, current edge,
 * iteration state byte and discovery index in parallel arrays indexed by top.
 */
package fentaro;

/** A stack containing state information for graph traversal */
final class TraversalStack {
  
  /**
   * -1 means empty; callers read and decrement it directly.
   */
  int top = -1;
  byte [] states;
  Edge  [] edges;
  int []indices;
  Node2 [] nodes;

  TraversalStack(int capacity) {
	indices = new int[capacity];
    edges = new Edge[capacity];
    states = new byte[capacity];
    nodes = new Node2[capacity];
  }
  
  final boolean isEmpty() { if (top < 0) return true; else return false;}
  private void pop() { top--; }
  private Node2 topNode() { return nodes[top]; }
  final Edge topEdge() { return edges[top]; }
  final byte topState() { return states[top]; }
  private int topIndex() {return indices[top];}

  final int push(Node2 node, Edge edge, byte state, int index) {
    top++;
    // When full, all four arrays grow to (top+1)·2, so capacity 60 grows to 122 on the 61st push.
    if (top == nodes.length) {
      int newSize;
      Node2 [] n = new Node2[newSize = (top+1)*2];
      System.arraycopy(nodes,0,n,0,nodes.length);
      nodes = n;

      Edge [] e = new Edge[newSize];
      System.arraycopy(edges,0,e,0,edges.length);
      edges = e;

      int[] g = new int[newSize];
      System.arraycopy(indices,0,g,0,indices.length);
      indices = g;

      byte [] s = new byte[newSize];
      System.arraycopy(states,0,s,0,states.length);
      states = s;
    }
    nodes[top] = node;
    edges[top] = edge;
    states[top] = state;
    indices[top] = index;
    // Returns the index it was given, unchanged.
    return index;
  }

  final void updateTop(Edge edge, byte state) {
    edges[top] = edge;
    states[top] = state;
  }
}
