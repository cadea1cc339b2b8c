/*
 * Holds a graph node's incidence data: doubly linked out-edge and in-edge chains with their ends
 * and counts. Degree, adjacency and edge lookups are answered by walking these chains. Cursors
 * over the chains come from IncidentEdgeCursor and AdjacentNodeCursor, and the many alias methods
 * forward to a few core ones. The node's list position is kept lazily: the graph sets
 * nodeIndexDirty, and the next index() call renumbers every node.
 */
package fentaro;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A node of a {@link Graph}. It keeps its outgoing and incoming edges in two chains (linked
 * through {@link Edge#nextOut} and {@link Edge#nextIn}) which {@link Graph#link} maintains.
 *
 * @see Graph
 * @see Edge
 */
public class Node2 extends ArrayHolder {

  /** The graph of this node, null once the node is removed or hidden. */
  public Graph graph;

  /**
   * Ends of the outgoing chain, walked through nextOut and prevOut; the in-chain below uses nextIn
   * and prevIn.
   */
  public Edge firstOut;
  public Edge lastOut;
  public Edge firstIn;
  public Edge lastIn;

  /**
   * Edge counts kept alongside the chains; a self-loop is in both chains, so degree() counts it
   * twice.
   */
  public int outDegree;
  public int inDegree;

  /**
   * Cached list position, trusted by index() only while graph.nodeIndexDirty is false.
   */
  int index;

  protected Node2( Graph host ) {
    graph = host;
    // Advances the graph's id counter once per node and hands the id to setIndex; the list
    // position is stored separately in index.
    setIndex( host.ids.next++ );
    // Read before add, so the new node's index equals the old node count, e.g. 0 for the first
    // node.
    index = host.nodes.count;
    host.nodes.add( this );
  }

  /**
   * Position of this node in the node list of its graph. Once graph.nodeIndexDirty is set, the
   * next call renumbers every node from 0 in list order.
   */
  public final int index() {
    // A node whose graph is null keeps its last index and never triggers renumbering.
    if (graph != null && graph.nodeIndexDirty) {
      Graph g = graph;
      int i = 0;
      // Example: after b is removed from a, b, c, the remaining a and c get 0 and 1.
      for (ArrayHolder v = g.nodes.head; v != null; v = v.next) {
        ((Node2) v).index = i++;
      }
      g.nodeIndexDirty = false;
    }
    return index;
  }

  public final int getIndex() {
    return index();
  }

  public final Graph getGraph() {
    return graph;
  }

  public final int degree() {
    return outDegree + inDegree;
  }

  public final int getDegree() {
    return outDegree + inDegree;
  }

  public final int outDegree() {
    return outDegree;
  }

  public final int inDegree() {
    return inDegree;
  }

  public final Edge firstOutEdge() {
    return firstOut;
  }

  public final Edge firstInEdge() {
    return firstIn;
  }

  public final Edge lastOutEdge() {
    return lastOut;
  }

  public final Edge lastInEdge() {
    return lastIn;
  }

  public final EdgeCursor outEdges() {
    return new IncidentEdgeCursor( this, IncidentEdgeCursor.OUT );
  }

  public final EdgeCursor outgoingEdges() {
    return outEdges();
  }

  public final EdgeCursor inEdges() {
    return new IncidentEdgeCursor( this, IncidentEdgeCursor.IN );
  }

  public final EdgeCursor incomingEdges() {
    return inEdges();
  }

  /** All edges at this node, the outgoing ones first; a self-loop comes twice. */
  public final EdgeCursor edges() {
    return new IncidentEdgeCursor( this, IncidentEdgeCursor.ALL );
  }

  public final EdgeCursor edgeCursor() {
    return edges();
  }

  public final EdgeCursor incidentEdges() {
    return edges();
  }

  public final EdgeCursor allEdges() {
    return edges();
  }

  /** The outgoing edges, starting at e; skipForward goes round the rotation. */
  public final EdgeCursor edgesFrom( Edge e ) {
    // Walks from the first out-edge to e; if e is not an outgoing edge of this node, the cursor
    // runs off the end and is put back on the first edge.
    EdgeCursor c = outEdges();
    while (c.hasCurrent() && c.current() != e) {
      c.advance();
    }
    if (!c.hasCurrent()) {
      c.moveToFirst();
    }
    return c;
  }

  public final EdgeCursor edgeCursorAt( Edge e ) {
    return edgesFrom( e );
  }

  /** The self-loops at this node. */
  public final EdgeCursor loopEdges() {
    EdgeList l = new EdgeList();
    // A self-loop is an outgoing edge whose target is this node, so one pass over the out chain
    // finds each loop exactly once.
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      if (e.target == this) {
        l.add( e );
      }
    }
    return l.firstValue();
  }

  public final NodeIterator successors() {
    return new AdjacentNodeCursor( this, IncidentEdgeCursor.OUT );
  }

  public final NodeIterator children() {
    return successors();
  }

  public final NodeIterator predecessors() {
    return new AdjacentNodeCursor( this, IncidentEdgeCursor.IN );
  }

  public final NodeIterator neighbors() {
    return new AdjacentNodeCursor( this, IncidentEdgeCursor.ALL );
  }

  /** Cursor over the sources of the incoming edges; node() is the first one. */
  public final NodeIterator inLink() {
    return predecessors();
  }

  /** Cursor over the targets of the outgoing edges; node() is the first one. */
  public final NodeIterator outLink() {
    return successors();
  }

  /** The first edge from this node to w, or null. */
  public final Edge edgeTo( Node2 w ) {
    // Linear in outDegree; with parallel edges the one earliest in the chain wins, and that order
    // depends on insertion and on any sort.
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      if (e.target == w) {
        return e;
      }
    }
    return null;
  }

  public final Edge getEdgeTo( Node2 w ) {
    return edgeTo( w );
  }

  public final Edge findEdgeTo( Node2 w ) {
    return edgeTo( w );
  }

  /** The first edge from w to this node, or null. */
  public final Edge edgeFrom( Node2 w ) {
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      if (e.source == w) {
        return e;
      }
    }
    return null;
  }

  public final Edge findEdgeFrom( Node2 w ) {
    return edgeFrom( w );
  }

  /** An edge between this node and w in either direction, the outgoing ones tried first. */
  public final Edge findEdge( Node2 w ) {
    // Costs up to outDegree + inDegree steps; for a pair of opposite edges, the one leaving this
    // node is returned.
    Edge e = edgeTo( w );
    return e != null ? e : edgeFrom( w );
  }

  public final Edge getEdgeBetween( Node2 w ) {
    return findEdge( w );
  }

  /** Reorders the outgoing edges by c; the sort is stable. */
  public final void sortOutEdges( Comparator c ) {
    // Fewer than two edges are already in order; this return also keeps p non-null at the end of
    // the relinking.
    if (outDegree < 2) {
      return;
    }
    // Copies the chain into an array sized by outDegree, so the count must match the chain length.
    Edge[] a = new Edge[outDegree];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      a[i++] = e;
    }
    Arrays.sort( a, c );
    Edge p = null;
    // Relinks in sorted order: each edge's prevOut is its predecessor, the predecessor's nextOut
    // points to it, and the first edge becomes firstOut.
    for (i = 0; i < a.length; i++) {
      a[i].prevOut = p;
      if (p == null) {
        firstOut = a[i];
      } else {
        p.nextOut = a[i];
      }
      p = a[i];
    }
    // Closes the chain at the last sorted edge; counts and the in-chain links stay untouched.
    p.nextOut = null;
    lastOut = p;
  }

  public final void sortOut( Comparator c ) {
    sortOutEdges( c );
  }

  /** Reorders the incoming edges by c; the sort is stable. */
  public final void sortInEdges( Comparator c ) {
    if (inDegree < 2) {
      return;
    }
    // Same relinking as sortOutEdges, on the nextIn/prevIn links and the firstIn/lastIn ends.
    Edge[] a = new Edge[inDegree];
    int i = 0;
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      a[i++] = e;
    }
    Arrays.sort( a, c );
    Edge p = null;
    for (i = 0; i < a.length; i++) {
      a[i].prevIn = p;
      if (p == null) {
        firstIn = a[i];
      } else {
        p.nextIn = a[i];
      }
      p = a[i];
    }
    p.nextIn = null;
    lastIn = p;
  }

  public final void sortIn( Comparator c ) {
    sortInEdges( c );
  }

  /** Sorts both the outgoing and the incoming edges by c. */
  public final void sortEdges( Comparator c ) {
    sortOutEdges( c );
    // Each chain is sorted on its own, so a self-loop may end up at a different rank in the out
    // chain than in the in chain.
    sortInEdges( c );
  }

  /** Orders the children of this tree node: sorts the outgoing edges by c. */
  public final void sortChildren( Comparator c ) {
    sortOutEdges( c );
  }

  public final void reorderEdges( Comparator c ) {
    sortEdges( c );
  }

  public String toString() {
    // Uses index(), so printing one node can renumber every node of its graph.
    return "node " + index();
  }
}
// EOF
