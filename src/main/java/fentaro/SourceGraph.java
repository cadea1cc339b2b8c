/*
 * Adds a per-edge face cache to Flags2: infoOf makes and caches an EdgeInfo seeded with the
 * inherited face, and faceOf prefers a cached face. Every structural change (insertEdge, nodeOf)
 * clears the cache so that no face from before the change is returned. nodeOf turns one edge pair
 * into two pairs and keeps the outer face on the matching part; splitEdge repeats it along the
 * chain.
 */
package fentaro;

import java.util.HashMap;

/**
 * An embedding whose edges all have twins (mates) and whose edges can be split into chains: the
 * embedding an orthogonal representation is compacted on.
 */
public class SourceGraph extends Flags2 {

  // faces given to single edges since the last recompute
  private final HashMap infos = new HashMap();

  public SourceGraph( Graph graph ) {
    super( graph );
  }

  /** The face an edge bounds, as set by hand or else from the last recompute. */
  public static final class EdgeInfo {
    public Face face;
  }

  public final EdgeInfo infoOf( Edge e ) {
    // A new EdgeInfo starts with the current face; its face can then be changed by hand through
    // the returned object, and faceOf sees the change.
    EdgeInfo info = (EdgeInfo) infos.get( e );
    if (info == null) {
      info = new EdgeInfo();
      info.face = super.faceOf( e );
      infos.put( e, info );
    }
    return info;
  }

  @Override
  public Face faceOf( Edge e ) {
    EdgeInfo info = (EdgeInfo) infos.get( e );
    // An EdgeInfo whose face is null falls back to the inherited face.
    return info != null && info.face != null ? info.face : super.faceOf( e );
  }

  public final Edge twinEdge( Edge e ) {
    return twin( e );
  }

  public final boolean hasTwin( Edge e ) {
    return twin( e ) != null;
  }

  /** The twin of e, made if missing. */
  public final Edge createTwin( Edge e ) {
    return registerEdge( e );
  }

  /** Puts e into face f, after a at its source and its twin after b; the faces are recomputed. */
  public final void insertEdge( Face f, Edge e, Edge a, Edge b ) {
    splitFace( f, e, a, b );
    // Cached faces may name the face that splitFace divided, so all of them are dropped.
    infos.clear();
  }

  /**
   * Splits e and its twin at a new node and returns it: e becomes e.source -> node -> e.target,
   * each part with its twin, in the places of e and its twin in the rotations.
   */
  public final Node2 nodeOf( Edge e ) {
    // registerEdge gives the twin of e, making it if needed, as createTwin does.
    Edge t = registerEdge( e );
    Node2 s = e.source, w = e.target;
    Node2 m = graph.createNode();
    Edge s0 = graph.createEdge( s, e, m, null, Graph.AFTER, Graph.AFTER );
    Edge s1 = graph.createEdge( m, null, w, e, Graph.AFTER, Graph.AFTER );
    Edge r1 = graph.createEdge( w, t, m, null, Graph.AFTER, Graph.AFTER );
    Edge r0 = graph.createEdge( m, null, s, t, Graph.AFTER, Graph.AFTER );
    linkTwins( s0, r0 );
    linkTwins( s1, r1 );
    // Both forward parts keep e's redirected flag and both twin parts get the opposite, e.g. a
    // redirected e gives s0 and s1 true, and r0 and r1 false.
    boolean reversed = isRedirected( e );
    setRedirected( s0, reversed );
    setRedirected( s1, reversed );
    setRedirected( r0, !reversed );
    setRedirected( r1, !reversed );
    // Which side bordered the outer face must be read before e and t are removed and the faces
    // recomputed; afterwards s0 or r0 names the new outer face.
    boolean wasOuter = faceOf( e ) == getOuterFace() && getOuterFace() != null;
    boolean twinOuter = faceOf( t ) == getOuterFace() && getOuterFace() != null;
    graph.removeEdge( e );
    graph.removeEdge( t );
    recompute();
    // recompute has renewed the faces, so cached ones are dropped before faceOf is called below.
    infos.clear();
    if (wasOuter) {
      setOuterFace( faceOf( s0 ) );
    } else if (twinOuter) {
      setOuterFace( faceOf( r0 ) );
    }
    return m;
  }

  /** Splits e at count new nodes; returns the count + 1 parts from e.source to e.target. */
  public final EdgeList splitEdge( Edge e, int count ) {
    EdgeList parts = new EdgeList();
    Edge rest = e;
    for (int i = 0; i < count; i++) {
      Node2 s = rest.source, w = rest.target;
      Node2 m = nodeOf( rest );
      // m has one edge from s (the finished part) and one to w (the rest), so the loop keeps
      // splitting the part toward the target. Count 2 gives s->m1, m1->m2, m2->w; count 0 gives
      // just e.
      parts.add( m.findEdgeFrom( s ) );
      rest = m.findEdgeTo( w );
    }
    parts.add( rest );
    return parts;
  }
}
