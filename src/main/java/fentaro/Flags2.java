/*
 * Keeps an embedding as a set of darts: the twins map pairs each edge with its reverse, and
 * recompute walks the rotations to build the faces and caches each dart's face. Edges split at
 * crossing nodes become chains of pieces; the input edge is hidden and is put back by restoreNode
 * or reset. Face data is only as new as the last recompute, which the inserting and splitting
 * methods call themselves. finish removes the added reverse edges, and dispose gives the three
 * edge maps back to the graph.
 */
package fentaro;

/**
 * A combinatorial embedding of a graph: every edge has a reverse edge (its twin) and the order of
 * the outgoing edges of each node is its rotation. A face is the cycle of edges met by following
 * an edge, then the edge after its twin in the rotation at its target, and so on. Reverse edges
 * added by the embedding are marked as redirected.
 */
public class Flags2 {

  final Graph graph;
  /**
   * Edge map from each dart to its reverse; linkTwins always sets both directions.
   */
  PropertyStore twins;
  /**
   * Edge map, true for reverse edges this embedding created.
   */
  PropertyStore redirected;
  /**
   * Edge map from each dart to its Face; recompute clears every entry and fills it again.
   */
  PropertyStore faceMap;
  /** The faces, as computed by the last recompute. */
  public LinkedNodeList faceList = new LinkedNodeList();
  /**
   * Recompute ties this to a surviving dart, so the object can change on every recompute.
   */
  Face outer;
  /** The edges that are split into chains of pieces at crossing nodes (see splitEdge). */
  public LinkedNodeList chains = new LinkedNodeList();
  /** For each edge of chains, the EdgeList of its pieces from its source to its target. */
  public java.util.Map chainEdges = new java.util.IdentityHashMap();
  // for each piece, the edge of chains it belongs to
  final java.util.Map chainOf = new java.util.IdentityHashMap();
  // told about every edge that is split or replaced (see setMirror)
  final java.util.ArrayList mirrors = new java.util.ArrayList();
  // flags of single nodes (see setFlags)
  final java.util.Map nodeFlags = new java.util.IdentityHashMap();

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

  /** Whether e is an edge of the input graph rather than a reverse edge the embedding added. */
  public final boolean isLeft( Edge e ) {
    return !isRedirected( e );
  }

  public final void setRedirected( Edge e, boolean b ) {
    redirected.put( e, b );
  }

  public final void markEdge( Edge e ) {
    redirected.put( e, true );
  }

  /** Gives e a reverse edge, placed at the end of the rotation of the target of e. */
  public final Edge registerEdge( Edge e ) {
    // On an edge that already has a twin in the graph this returns that twin, so it makes at most
    // one reverse edge per edge.
    Edge r = twin( e );
    // a twin that has left the graph is stale
    if (r == null || r.graph != graph) {
      r = graph.createEdge( e.target, e.source );
      linkTwins( e, r );
      // Only edges made here are marked, which is how removeReverseEdges and getOriginal tell them
      // from input edges.
      markEdge( r );
    }
    return r;
  }

  /** Gives every edge without one a reverse edge. */
  public final void createReverseEdges() {
    // Iterates a snapshot, so the reverse edges made in the loop are not visited; they already
    // have their twin anyway.
    Edge[] a = graph.edgeArray();
    for (int i = 0; i < a.length; i++) {
      if (twin( a[i] ) == null) {
        registerEdge( a[i] );
      }
    }
  }

  /** Removes the reverse edges the embedding added. */
  public final void removeReverseEdges() {
    // A snapshot again, because edges are removed inside the loop.
    Edge[] a = graph.edgeArray();
    for (int i = 0; i < a.length; i++) {
      if (isRedirected( a[i] )) {
        Edge e = twin( a[i] );
        if (e != null) {
          // Clearing the link of the input edge lets createReverseEdges, which looks only for a
          // null twin, give it a new one later.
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
    // Picks the dart of inc that leaves the source of e: inc itself, else its twin, else none.
    // With none, or when that dart is e, e keeps its place and only the faces are recomputed.
    Edge at = inc == null ? null : inc.source == e.source ? inc : twin( inc ) != null && twin( inc ).source == e.source ? twin( inc ) : null;
    if (at != null && at != e) {
      // Only a source position is given, so e moves within the rotation at its source; its twin
      // stays where it is.
      graph.changeEdge( e, e.source, at, Graph.AFTER, e.target, null, Graph.AFTER );
      linkTwins( e, r );
    }
    recompute();
  }

  /**
   * Splits face f by the new edge e: e goes right after a (or its twin) at its source, the twin of
   * e right after b (or its twin) at the target of e. The face on the side of e becomes the outer
   * face if f was. Returns the face of e and the face of its twin.
   */
  public final Face[] splitFace( Face f, Edge e, Edge a, Edge b ) {
    Edge r = registerEdge( e );
    // Same choice as in insertEdgeAfter: a or its twin, whichever leaves the source of e.
    Edge at = a == null ? null : a.source == e.source ? a : twin( a ) != null && twin( a ).source == e.source ? twin( a ) : null;
    if (at != null) {
      graph.changeEdge( e, e.source, at, Graph.AFTER, e.target, null, Graph.AFTER );
    }
    // b is matched against the source of r, which is the target of e, so the twin is placed in the
    // rotation there.
    Edge bt = b == null ? null : b.source == r.source ? b : twin( b ) != null && twin( b ).source == r.source ? twin( b ) : null;
    if (bt != null) {
      graph.changeEdge( r, r.source, bt, Graph.AFTER, r.target, null, Graph.AFTER );
    }
    // Read before recompute, which may replace outer with the face of a surviving dart.
    boolean wasOuter = f == outer;
    recompute();
    if (wasOuter) {
      outer = faceOf( e );
    }
    return new Face[] { faceOf( e ), faceOf( r ) };
  }

  // ---- faces

  /**
   * Recomputes the faces from the rotations. The outer face stays the face of a dart of the old
   * outer face; without one it becomes the largest face.
   */
  public final void recompute() {
    // a dart of the old outer face that is still in the graph; its new face stays the outer face
    Edge keep = null;
    if (outer != null) {
      // Only the first such dart is needed. A dart without a twin would get no face in the walk
      // below.
      for (ListNode2 c = outer.edges.head; c != null && keep == null; c = c.next) {
        Edge d = (Edge) c.value;
        if (d.graph == graph && twin( d ) != null) {
          keep = d;
        }
      }
    }
    faceList.clear();
    // All old entries are cleared first, so a non-null face below means the dart was already
    // walked.
    for (ArrayHolder h = graph.edges.head; h != null; h = h.next) {
      faceMap.put( h, (Object) null );
    }
    for (ArrayHolder h = graph.edges.head; h != null; h = h.next) {
      Edge e = (Edge) h;
      // Darts without a twin are outside the embedding and get no face.
      if (twin( e ) == null || faceMap.getValue( e ) != null) {
        continue;
      }
      Face f = new Face();
      Edge d = e;
      // The walk ends back at e for a closed face. It also ends at a dart with no next, or one
      // already in a face, so a broken rotation gives an open face rather than an endless loop.
      do {
        f.add( d );
        faceMap.put( d, f );
        d = nextInFace( d );
      } while (d != null && d != e && faceMap.getValue( d ) == null);
      faceList.add( f );
    }
    // If no dart was kept, the largest face wins; among equal sizes, the first one found in edge
    // order wins.
    if (keep != null && faceOf( keep ) != null) {
      outer = faceOf( keep );
    } else if (outer == null || !faceList.contains( outer )) {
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

  // The edge after the twin of d in the rotation at the target of d; the mapper's edge if one is set.
  private Edge nextInFace( Edge d ) {
    // A mapper set by setMapper replaces the rotation rule in every later recompute until it is
    // set to null.
    if (mapper != null) {
      return mapper.map( d );
    }
    Edge t = twin( d );
    if (t == null) {
      return null;
    }
    // Wrapping from the last out-edge back to firstOut makes the rotation cyclic.
    Edge n = t.nextOut != null ? t.nextOut : t.source.firstOut;
    // Edges without a twin are skipped. At a node of degree 1 the search comes back to t itself,
    // so the face turns back along the same edge.
    while (n != null && twin( n ) == null && n != t) {
      n = n.nextOut != null ? n.nextOut : n.source.firstOut;
    }
    return n;
  }

  /** Maps each edge to the next edge of its face in place of the rotations, when set. */
  FaceMapper mapper;

  public final void setMapper( FaceMapper m ) {
    mapper = m;
  }

  /**
   * Builds the face that starts with e, going from each edge to the one m maps it to, until e
   * comes round again. Its edges get the face and are marked in done (by edge index); the face is
   * added to the face list.
   */
  public final Face createFace( Edge e, FaceMapper m, boolean[] done ) {
    // Nothing is cleared here, unlike in recompute, so the face is added to those already in the
    // list.
    Face f = new Face();
    Edge d = e;
    do {
      f.add( d );
      faceMap.put( d, f );
      // done is indexed by edge index, so it needs a slot for every index the walk can reach.
      done[d.index()] = true;
      d = m.map( d );
    } while (d != null && d != e && !done[d.index()]);
    faceList.add( f );
    return f;
  }

  public final FaceListCursor faces() {
    return new FaceListCursor( faceList );
  }

  public final FaceListCursor faceCursor() {
    return faces();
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

  /** Makes the face that e bounds the outer face. */
  public final void setReference( Edge e ) {
    outer = faceOf( e );
  }

  /** The edge whose face is the outer face when e is the reference edge: the twin of e. */
  public final Edge locate( Edge e ) {
    return twin( e );
  }

  /**
   * Whether the embedding is planar: by Euler's formula each connected part with edges has its own
   * edges - nodes + 2 faces (each edge and its twin counted once; a lone node has no face).
   */
  public final boolean isPlanar() {
    // Only darts with a twin count, as in recompute, and darts / 2 counts each edge and its twin
    // once.
    int darts = 0;
    for (ArrayHolder h = graph.edges.head; h != null; h = h.next) {
      if (twin( (Edge) h ) != null) {
        darts++;
      }
    }
    int lone = 0;
    for (ArrayHolder h = graph.nodes.head; h != null; h = h.next) {
      if (((Node2) h).degree() == 0) {
        lone++;
      }
    }
    // Uses the faces of the last recompute. Example: a triangle with its three twins plus one lone
    // node gives darts 6, nodes 4, components 2 and lone 1, so 3 - 4 + 4 - 1 = 2 faces are needed,
    // the inside and the outside.
    return faceList.size() == darts / 2 - graph.nodes.count + 2 * components() - lone;
  }

  // The number of connected parts of the graph.
  private int components() {
    // Walks each unseen node's part with a stack, following edges in both directions so edge
    // direction never splits a part.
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
          Node2 w = c.current().opposite( v );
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

  // ---- chains

  /** Lets m copy its data onto the pieces whenever an edge is split or replaced. */
  public final void setMirror( ArrayVisitor m ) {
    // Mirrors are told in the order they were added; adding one twice tells it twice.
    mirrors.add( m );
  }

  public final void removeMirror( ArrayVisitor m ) {
    mirrors.remove( m );
  }

  /** Tells the mirrors that rem is replaced by the edges of by. */
  public final void fireReplaced( Edge rem, Edge[] by ) {
    for (int i = 0; i < mirrors.size(); i++) {
      ((ArrayVisitor) mirrors.get( i )).replaceNode( rem, by );
    }
  }

  /**
   * Splits the edge of dart e at count new nodes in a row (see splitEdge) and returns its pieces
   * from its source to its target. The mirrors are told once, that the edge gives way to all the
   * pieces.
   */
  public final EdgeList getEdgeCursor( Edge e, int count ) {
    // A redirected dart is swapped for its input edge, so the pieces always run from the input
    // edge's source to its target.
    Edge d = isRedirected( e ) ? twin( e ) : e;
    // The mirrors are set aside so they do not hear of each intermediate split; finally puts them
    // back even if a split throws.
    java.util.ArrayList told = new java.util.ArrayList( mirrors );
    mirrors.clear();
    EdgeList pieces = new EdgeList();
    Edge rest = d;
    try {
      for (int i = 0; i < count; i++) {
        Node2 w = splitEdge( rest );
        // At the new node, the only non-redirected in-edge is the piece just cut off and the only
        // non-redirected out-edge is the rest still to split.
        for (Edge x = w.firstIn; x != null; x = x.nextIn) {
          if (!isRedirected( x )) {
            pieces.add( x );
          }
        }
        for (Edge x = w.firstOut; x != null; x = x.nextOut) {
          if (!isRedirected( x )) {
            rest = x;
          }
        }
      }
    } finally {
      mirrors.addAll( told );
    }
    // Example with count 2 on s to t: the pieces are s to w1 and w1 to w2, and the rest w2 to t is
    // added, giving three. With count 0 the list holds only the input edge and no mirror is told.
    pieces.add( rest );
    if (count > 0) {
      fireReplaced( d, pieces.toEdgeArray() );
    }
    return pieces;
  }

  /** Sets the flags of node v; 0 clears them. */
  public final void setFlags( Node2 v, int flags ) {
    if (flags == 0) {
      nodeFlags.remove( v );
    } else {
      nodeFlags.put( v, Integer.valueOf( flags ) );
    }
  }

  /** The edge whose chain piece is a piece of, or null. */
  public final Edge chainOwner( Edge piece ) {
    return (Edge) chainOf.get( piece );
  }

  /** Makes pieces (from the source of e to its target) the chain of e, which is not in the graph. */
  public final void setChain( Edge e, EdgeList pieces ) {
    // chainOf maps each piece back to e, so a later split of a piece extends this same chain.
    chains.add( e );
    chainEdges.put( e, pieces );
    for (ListNode2 c = pieces.head; c != null; c = c.next) {
      chainOf.put( c.value, e );
    }
  }

  /** The pieces of e if it is split, else e alone. */
  public final EdgeCursor chainCursor( Edge e ) {
    EdgeList l = (EdgeList) chainEdges.get( e );
    // An unsplit edge gets a one-element list, so callers walk both cases alike.
    return l != null ? l.firstValue() : new EdgeList( e ).firstValue();
  }

  /**
   * Splits the edge of dart d and its twin at a new node w: each of the two gives way to a piece
   * to w and a piece from w at the same places in the rotations, so every face keeps its order
   * with w added. The edge of the input graph among the two (not redirected) is hidden and the
   * pieces go into its chain, or into the chain it is a piece of. Returns w.
   */
  public final Node2 splitEdge( Edge d ) {
    // The input edge of the pair is the one hidden or removed below, whichever dart is passed.
    Edge e = isRedirected( d ) ? twin( d ) : d;
    Edge r = twin( e );
    Node2 s = e.source;
    Node2 t = e.target;
    Node2 w = graph.createNode();
    // The new edges are placed relative to e and r, so they take over their places in the
    // rotations. This needs e and r still in the graph, which is why both go only afterwards.
    Edge e1 = graph.createEdge( s, e, w, null, Graph.AFTER, Graph.AFTER );
    Edge e2 = graph.createEdge( w, null, t, e, Graph.AFTER, Graph.AFTER );
    Edge r1 = graph.createEdge( t, r, w, null, Graph.AFTER, Graph.AFTER );
    Edge r2 = graph.createEdge( w, e2, s, r, Graph.AFTER, Graph.AFTER );
    // The twins pair across: e1 (s to w) with r2 (w to s), and e2 (w to t) with r1 (t to w).
    linkTwins( e1, r2 );
    linkTwins( e2, r1 );
    markEdge( r1 );
    markEdge( r2 );
    // Mirrors hear of every split made here; getEdgeCursor silences them for its own splits.
    fireReplaced( e, new Edge[] { e1, e2 } );
    Edge owner = chainOwner( e );
    // A first split hides e, keeping it for restoring, and starts its chain. A piece already in a
    // chain is removed and replaced in place by its two halves, so the chain stays ordered from
    // source to target.
    if (owner == null) {
      EdgeList l = new EdgeList();
      l.add( e1 );
      l.add( e2 );
      setChain( e, l );
      graph.hideEdge( e );
    } else {
      EdgeList l = (EdgeList) chainEdges.get( owner );
      ListNode2 n = l.findNode( e );
      l.insertBefore( e1, n );
      l.insertBefore( e2, n );
      l.removeNode( n );
      chainOf.remove( e );
      chainOf.put( e1, owner );
      chainOf.put( e2, owner );
      graph.removeEdge( e );
    }
    graph.removeEdge( r );
    recompute();
    return w;
  }

  /** Takes e and its twin out of the embedding and the graph, undoing an added edge. */
  public final void restoreEdge( Edge e ) {
    Edge r = twin( e );
    if (r != null && r.graph == graph) {
      graph.removeEdge( r );
    }
    if (e.graph == graph) {
      graph.removeEdge( e );
    }
    chainOf.remove( e );
  }

  /**
   * Takes a crossing node out again: with no edge left it is removed; with only the two pieces of
   * one chain left (and their twins) the two become one piece, and a chain left with one piece
   * gives way to its edge again.
   */
  public final void restoreNode( Node2 w ) {
    if (w.graph != graph) {
      return;
    }
    // A node with no edges left is simply dropped.
    if (w.degree() == 0) {
      graph.removeNode( w );
      return;
    }
    Edge in = null;
    Edge out = null;
    for (Edge d = w.firstIn; d != null; d = d.nextIn) {
      if (!isRedirected( d )) {
        in = d;
      }
    }
    for (Edge d = w.firstOut; d != null; d = d.nextOut) {
      if (!isRedirected( d )) {
        out = d;
      }
    }
    // Proceeds only when w holds exactly two pieces of the same chain plus their twins; any other
    // crossing node is left as it is.
    if (w.degree() != 4 || in == null || out == null || chainOwner( in ) == null || chainOwner( in ) != chainOwner( out )) {
      return;
    }
    Edge owner = chainOwner( in );
    EdgeList l = (EdgeList) chainEdges.get( owner );
    Node2 s = in.source;
    Node2 t = out.target;
    // q goes after in at s and after out at t, and qr after the twins of out and in, so the
    // rotations keep their order once w and its edges go.
    Edge q = graph.createEdge( s, in, t, out, Graph.AFTER, Graph.AFTER );
    Edge qr = graph.createEdge( t, twin( out ), s, twin( in ), Graph.AFTER, Graph.AFTER );
    linkTwins( q, qr );
    markEdge( qr );
    fireReplaced( in, new Edge[] { q } );
    // q takes the place of in in the chain list before in and out leave it, so the chain stays
    // ordered.
    l.insertBefore( q, l.findNode( in ) );
    l.remove( in );
    l.remove( out );
    chainOf.remove( in );
    chainOf.remove( out );
    chainOf.put( q, owner );
    graph.removeNode( w );
    if (l.size() == 1) {
      // the edge itself takes the place of its only piece
      graph.reinsertEdge( owner );
      // The owner is moved next to q at both ends and its new twin next to qr, before q and qr are
      // removed, so the owner takes over their places.
      graph.changeEdge( owner, s, q, Graph.AFTER, t, q, Graph.AFTER );
      Edge or = graph.createEdge( t, qr, s, qr, Graph.AFTER, Graph.AFTER );
      linkTwins( owner, or );
      // Ensures the owner counts as an input edge.
      setRedirected( owner, false );
      markEdge( or );
      fireReplaced( q, new Edge[] { owner } );
      graph.removeEdge( q );
      graph.removeEdge( qr );
      chainOf.remove( q );
      chains.remove( owner );
      chainEdges.remove( owner );
    }
  }

  /** Undoes every split: each chain gives way to its edge again and the crossing nodes go. */
  public final void reset() {
    NodeList crossings = new NodeList();
    while (!chains.isEmpty()) {
      // The chain leaves the list before its pieces go, so the loop ends once every chain is
      // undone.
      Edge owner = (Edge) chains.head.value;
      chains.removeNode( chains.head );
      EdgeList l = (EdgeList) chainEdges.remove( owner );
      for (ListNode2 c = l.head; c != null; c = c.next) {
        Edge p = (Edge) c.value;
        // Every piece but the last ends at a crossing node. These nodes are removed only after all
        // chains are undone, since another chain may still pass through them.
        if (p.target != owner.target) {
          crossings.add( p.target );
        }
        chainOf.remove( p );
        restoreEdge( p );
      }
      // The owner comes back only if both its end nodes are still in the graph; its new twin is
      // made with no chosen place in the rotations.
      if (owner.graph != graph && owner.source.graph == graph && owner.target.graph == graph) {
        graph.reinsertEdge( owner );
        Edge r = graph.createEdge( owner.target, owner.source );
        linkTwins( owner, r );
        setRedirected( owner, false );
        markEdge( r );
      }
    }
    for (NodeIterator it = crossings.nodes(); it.hasCurrent(); it.advance()) {
      Node2 w = it.node();
      if (w.graph == graph) {
        graph.removeNode( w );
      }
    }
    recompute();
  }

  /** Ends the work on the embedding: the reverse edges it added leave the graph. */
  public final void finish() {
    // Clearing the twin links means a later recompute finds no darts until createReverseEdges runs
    // again.
    removeReverseEdges();
    faceList.clear();
    outer = null;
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
