package fentaro;

/**
 * A combinatorial embedding of a graph: every edge has a reverse edge (its twin) and the order of
 * the outgoing edges of each node is its rotation. A face is the cycle of edges met by following
 * an edge, then the edge after its twin in the rotation at its target, and so on. Reverse edges
 * added by the embedding are marked as redirected.
 */
public class Flags2 {

  final Graph graph;
  PropertyStore twins;
  PropertyStore redirected;
  PropertyStore faceMap;
  /** The faces, as computed by the last recompute. */
  public LinkedNodeList faceList = new LinkedNodeList();
  Face outer;

  public Flags2( Graph graph ) {
    this.graph = graph;
    twins = graph.createEdgeMap();
    redirected = graph.createEdgeMap();
    faceMap = graph.createEdgeMap();
  }

  public final Graph getGraph() {
    return graph;
  }

  public final Graph graph() {
    return graph;
  }

  public final LayoutGraph getLayoutGraph() {
    return (LayoutGraph) graph;
  }

  // ---- twins

  /** The reverse edge of e, or null. */
  public final Edge twin( Edge e ) {
    return (Edge) twins.getValue( e );
  }

  public final Edge reverse( Edge e ) {
    return twin( e );
  }

  public final Edge getReverse( Edge e ) {
    return twin( e );
  }

  public final Edge reverseOf( Edge e ) {
    return twin( e );
  }

  public final Edge twinOf( Edge e ) {
    return twin( e );
  }

  public final Edge reverseEdge( Edge e ) {
    return twin( e );
  }

  public final Edge getRedirected( Edge e ) {
    return twin( e );
  }

  /** Makes e and r each other's twin. */
  public final void linkTwins( Edge e, Edge r ) {
    twins.put( e, r );
    twins.put( r, e );
  }

  public final void setRedirect( Edge e, Edge r ) {
    linkTwins( e, r );
  }

  /** Whether e is a reverse edge the embedding added. */
  public final boolean isRedirected( Edge e ) {
    return redirected.getBoolean( e );
  }

  public final void setRedirected( Edge e, boolean b ) {
    redirected.put( e, b );
  }

  public final void markEdge( Edge e ) {
    redirected.put( e, true );
  }

  /** Gives e a reverse edge, placed at the end of the rotation of the target of e. */
  public final Edge registerEdge( Edge e ) {
    Edge r = twin( e );
    if (r == null) {
      r = graph.createEdge( e.target, e.source );
      linkTwins( e, r );
      markEdge( r );
    }
    return r;
  }

  /** Gives every edge without one a reverse edge. */
  public final void createReverseEdges() {
    Edge[] a = graph.edgeArray();
    for (int i = 0; i < a.length; i++) {
      if (twin( a[i] ) == null) {
        registerEdge( a[i] );
      }
    }
  }

  /** Removes the reverse edges the embedding added. */
  public final void removeReverseEdges() {
    Edge[] a = graph.edgeArray();
    for (int i = 0; i < a.length; i++) {
      if (isRedirected( a[i] )) {
        Edge e = twin( a[i] );
        if (e != null) {
          twins.put( e, null );
        }
        graph.removeEdge( a[i] );
      }
    }
  }

  // ---- insertion

  /** Puts e (and its twin, made if missing) into the embedding and recomputes the faces. */
  public final void insertEdge( Edge e ) {
    registerEdge( e );
    recompute();
  }

  /** Places e right after inc in the rotation at the source of e, then recomputes the faces. */
  public final void insertEdgeAfter( Edge inc, Edge e ) {
    Edge r = registerEdge( e );
    Edge at = inc == null ? null : inc.source == e.source ? inc : twin( inc ) != null && twin( inc ).source == e.source ? twin( inc ) : null;
    if (at != null && at != e) {
      graph.changeEdge( e, e.source, at, Graph.AFTER, e.target, null, Graph.AFTER );
      linkTwins( e, r );
    }
    recompute();
  }

  /**
   * Splits face f by the new edge e: e goes right after a (or its twin) at its source, the twin of
   * e right after b (or its twin) at the target of e. The face on the side of e becomes the outer
   * face if f was.
   */
  public final void splitFace( Face f, Edge e, Edge a, Edge b ) {
    Edge r = registerEdge( e );
    Edge at = a == null ? null : a.source == e.source ? a : twin( a ) != null && twin( a ).source == e.source ? twin( a ) : null;
    if (at != null) {
      graph.changeEdge( e, e.source, at, Graph.AFTER, e.target, null, Graph.AFTER );
    }
    Edge bt = b == null ? null : b.source == r.source ? b : twin( b ) != null && twin( b ).source == r.source ? twin( b ) : null;
    if (bt != null) {
      graph.changeEdge( r, r.source, bt, Graph.AFTER, r.target, null, Graph.AFTER );
    }
    boolean wasOuter = f == outer;
    recompute();
    if (wasOuter) {
      outer = faceOf( e );
    }
  }

  // ---- faces

  /** Recomputes the faces from the rotations; the outer face becomes the largest one. */
  public final void recompute() {
    faceList.clear();
    for (ArrayHolder h = graph.edges.head; h != null; h = h.next) {
      faceMap.put( h, (Object) null );
    }
    for (ArrayHolder h = graph.edges.head; h != null; h = h.next) {
      Edge e = (Edge) h;
      if (twin( e ) == null || faceMap.getValue( e ) != null) {
        continue;
      }
      Face f = new Face();
      Edge d = e;
      do {
        f.add( d );
        faceMap.put( d, f );
        d = nextInFace( d );
      } while (d != null && d != e && faceMap.getValue( d ) == null);
      faceList.add( f );
    }
    if (outer == null || !faceList.contains( outer )) {
      outer = null;
      for (ListNode2 c = faceList.head; c != null; c = c.next) {
        if (outer == null || ((Face) c.value).size() > outer.size()) {
          outer = (Face) c.value;
        }
      }
    }
  }

  public final void refresh() {
    recompute();
  }

  public final void rebuild() {
    recompute();
  }

  public final void update() {
    recompute();
  }

  // The edge after the twin of d in the rotation at the target of d.
  private Edge nextInFace( Edge d ) {
    Edge t = twin( d );
    if (t == null) {
      return null;
    }
    Edge n = t.nextOut != null ? t.nextOut : t.source.firstOut;
    while (n != null && twin( n ) == null && n != t) {
      n = n.nextOut != null ? n.nextOut : n.source.firstOut;
    }
    return n;
  }

  public final FaceListCursor faces() {
    return new FaceListCursor( faceList );
  }

  /** The face e bounds, from the last recompute. */
  public Face faceOf( Edge e ) {
    return (Face) faceMap.getValue( e );
  }

  public final Face getFace( Edge e ) {
    return faceOf( e );
  }

  public final void setFace( Edge e, Face f ) {
    faceMap.put( e, f );
  }

  public final void put( Edge e, Face f ) {
    faceMap.put( e, f );
  }

  public final Face outerFace() {
    return outer;
  }

  public final Face getOuterFace() {
    return outer;
  }

  public final boolean hasOuterFace() {
    return outer != null;
  }

  public final void setOuterFace( Face f ) {
    outer = f;
  }

  /**
   * Whether the embedding is planar: by Euler's formula the faces number edges - nodes + 1 + the
   * number of connected parts (each edge and its twin counted once).
   */
  public final boolean isPlanar() {
    int darts = 0;
    for (ArrayHolder h = graph.edges.head; h != null; h = h.next) {
      if (twin( (Edge) h ) != null) {
        darts++;
      }
    }
    return faceList.size() == darts / 2 - graph.nodes.count + 1 + components();
  }

  // The number of connected parts of the graph.
  private int components() {
    NodeMap seen = graph.createNodeMap();
    int n = 0;
    for (ArrayHolder h = graph.nodes.head; h != null; h = h.next) {
      if (seen.getBoolean( h )) {
        continue;
      }
      n++;
      NodeList todo = new NodeList( (Node2) h );
      seen.setBoolean( h, true );
      while (!todo.isEmpty()) {
        Node2 v = todo.pop();
        for (EdgeCursor c = v.edges(); c.hasCurrent(); c.advance()) {
          Node2 w = c.current2().opposite( v );
          if (!seen.getBoolean( w )) {
            seen.setBoolean( w, true );
            todo.push( w );
          }
        }
      }
    }
    graph.disposeNodeMap( seen );
    return n;
  }

  /** Releases the maps of this embedding. */
  public final void dispose() {
    graph.disposeEdgeMap( twins );
    graph.disposeEdgeMap( redirected );
    graph.disposeEdgeMap( faceMap );
  }

  public final void release() {
    dispose();
  }

  /** The edge of the input graph e stands for: its twin if e is an added reverse edge. */
  public final Edge getOriginal( Edge e ) {
    return isRedirected( e ) ? twin( e ) : e;
  }

  public final Edge mirrorEdge( Edge e ) {
    return twin( e );
  }

  public final void validateFaces() {
    recompute();
  }
}
// EOF
