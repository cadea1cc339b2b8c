/*
 * Records what it hides from one graph so it can be put back: hidden nodes and edges go into its
 * own lists while the graph drops them. An element counts as out while its graph field is null,
 * and hiding acts only on elements of this graph, so repeating a call is harmless. Restoring
 * reinserts nodes before edges, because an edge goes back only when both ends are in the graph.
 */
package fentaro;

/**
 * Takes nodes and edges out of a graph for a while and puts them back later. Hiding a node hides
 * its edges first. Restoring puts the hidden nodes back before the hidden edges; an edge whose
 * end is no longer in the graph stays out.
 */
public final class GraphRemover {

  public final Graph graph;
  final NodeList nodes = new NodeList();
  final EdgeList edges = new EdgeList();

  public GraphRemover( Graph graph ) {
    this.graph = graph;
  }

  // ---- hiding

  public final void removeEdge( Edge e ) {
    // An edge already hidden or of another graph is ignored, so hiding twice records it once.
    if (e.graph == graph) {
      graph.hideEdge( e );
      edges.add( e );
    }
  }

  public final void hideEdge( Edge e ) {
    removeEdge( e );
  }

  public final void removeEdges( ListCursor c ) {
    for (c.moveToFirst(); c.hasCurrent(); c.advance()) {
      removeEdge( (Edge) c.current() );
    }
  }

  public final void hide( ListCursor c ) {
    removeEdges( c );
  }

  public final void hide( EdgeList l ) {
    removeEdges( l.cursor() );
  }

  public final void removeEdgeList( EdgeList l ) {
    removeEdges( l.cursor() );
  }

  public final void removeAllEdges() {
    // The head is re-read on each pass because hiding takes the edge out of graph.edges.
    while (graph.edges.head != null) {
      removeEdge( (Edge) graph.edges.head );
    }
  }

  public final void hideAllEdges() {
    removeAllEdges();
  }

  /** Hides the self-loops and all but the first edge between two nodes, in either direction. */
  public final void hideRedundantEdges() {
    NodeMap seen = graph.createNodeMap();
    EdgeList redundant = new EdgeList();
    for (ArrayHolder h = graph.nodes.head; h != null; h = h.next) {
      Node2 v = (Node2) h;
      for (Edge e = v.firstOut; e != null; e = e.nextOut) {
        // Self-loops are taken from the out list only, so each is collected once.
        if (e.target == v) {
          redundant.add( e );
        }
      }
      for (EdgeCursor c = v.edges(); c.hasCurrent(); c.advance()) {
        Edge e = c.current();
        Node2 w = e.opposite( v );
        if (w == v) {
          continue;
        }
        // Marking w with v itself means the map needs no reset between nodes. Example: a (index 0)
        // and b (index 1) joined by e1, e2, e3; from a, e1 marks b and e2, e3 are taken; from b
        // they are met again but skipped by the index test.
        if (seen.getObject( w ) == v) {
          // counted from the end with the lower index only, so each edge is taken once
          if (v.index() < w.index()) {
            redundant.add( e );
          }
        } else {
          seen.setObject( w, v );
        }
      }
    }
    graph.disposeNodeMap( seen );
    // Hiding comes after the scan, so the cursors above walk unchanged adjacency.
    removeEdges( redundant.cursor() );
  }

  /** Hides v and its edges. */
  public final void removeNode( Node2 v ) {
    if (v.graph == graph) {
      // Out edges, then in edges, are hidden first so the node leaves the graph with no edges
      // attached.
      while (v.firstOut != null) {
        removeEdge( v.firstOut );
      }
      while (v.firstIn != null) {
        removeEdge( v.firstIn );
      }
      graph.removeNode( v );
      nodes.add( v );
    }
  }

  public final void hideNode( Node2 v ) {
    removeNode( v );
  }

  public final void removeNodes( ListCursor c ) {
    for (c.moveToFirst(); c.hasCurrent(); c.advance()) {
      removeNode( (Node2) c.current() );
    }
  }

  public final void removeNodeList( NodeList l ) {
    removeNodes( l.cursor() );
  }

  public final void removeAllNodes() {
    while (graph.nodes.head != null) {
      removeNode( (Node2) graph.nodes.head );
    }
  }

  // ---- restoring

  /** Puts back the hidden edges of the list that are still out of the graph. */
  public final void unhide( EdgeList l ) {
    for (ListNode2 c = l.head; c != null; c = c.next) {
      Edge e = (Edge) c.value;
      // An edge with an end still out stays in the hidden record for a later call.
      if (e.graph == null && e.source.graph == graph && e.target.graph == graph) {
        graph.reinsertEdge( e );
        edges.remove( e );
      }
    }
  }

  public final void removeEdgeBatch( EdgeList l ) {
    unhide( l );
  }

  /** Puts back v and, if withEdges, its hidden edges whose other end is in the graph. */
  public final void restoreNode( Node2 v, boolean withEdges ) {
    if (v.graph == null) {
      graph.reinsertNode( v );
      nodes.remove( v );
    }
    if (withEdges) {
      EdgeList l = new EdgeList();
      // Matching edges are copied to a new list first, since unhide removes from edges and must
      // not do so while edges is walked here.
      for (ListNode2 c = edges.head; c != null; c = c.next) {
        Edge e = (Edge) c.value;
        if (e.source == v || e.target == v) {
          l.add( e );
        }
      }
      unhide( l );
    }
  }

  /** Puts back all hidden edges. */
  public final void pruneEdges() {
    // Copied for the same reason: unhide removes from edges.
    EdgeList l = new EdgeList( edges.cursor() );
    unhide( l );
  }

  /** Puts back all hidden nodes, then all hidden edges. */
  public final void pruneNodesAndEdges() {
    for (ListNode2 c = nodes.head; c != null; c = c.next) {
      Node2 v = (Node2) c.value;
      if (v.graph == null) {
        graph.reinsertNode( v );
      }
    }
    // Edges come back only after every node is back; an edge still out then is dropped from the
    // record by the clear below.
    nodes.clear();
    EdgeList l = new EdgeList( edges.cursor() );
    unhide( l );
    edges.clear();
  }

  public final void restoreAll() {
    pruneNodesAndEdges();
  }

  public final void unhideAll() {
    pruneNodesAndEdges();
  }

  public final void restore() {
    pruneNodesAndEdges();
  }

  /**
   * Puts the edges of the cursor that are out of graph back into it, together with those of their
   * ends that are out.
   */
  public static void restoreEdges( Graph graph, ListCursor c ) {
    // Needs no remover: it reinserts missing ends itself and updates no remover's lists.
    for (c.moveToFirst(); c.hasCurrent(); c.advance()) {
      Edge e = (Edge) c.current();
      if (e.graph == null) {
        if (e.source.graph == null) {
          graph.reinsertNode( e.source );
        }
        if (e.target.graph == null) {
          graph.reinsertNode( e.target );
        }
        graph.reinsertEdge( e );
      }
    }
  }

  // ---- what is hidden

  public final NodeIterator nodeIterator() {
    return nodes.cursor();
  }

  public final EdgeCursor edgeIterator() {
    return edges.cursor();
  }

  // ---- further names callers use

  /** Puts back the hidden nodes of the list, with their hidden edges. */
  public final void removeNodeBatch( NodeList l ) {
    for (ListNode2 c = l.head; c != null; c = c.next) {
      restoreNode( (Node2) c.value, true );
    }
  }

  /** Puts back v, with its hidden edges unless nodeOnly. */
  public final void removeNodeWithEdges( Node2 v, boolean nodeOnly ) {
    restoreNode( v, !nodeOnly );
  }

  /** Hides the self-loops and parallel edges (see hideRedundantEdges). */
  public final void removeMarked() {
    hideRedundantEdges();
  }

  public final void finish() {
    pruneNodesAndEdges();
  }
}
// EOF
