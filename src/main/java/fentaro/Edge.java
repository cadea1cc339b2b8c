/*
 * Represents one directed edge of a Graph, kept in the graph's edges list and in two per-node
 * chains: nextOut and prevOut link it among its source's out-edges, and nextIn and prevIn among
 * its target's in-edges. The constructor registers the edge with the graph and leaves the splicing
 * into those chains to Graph.link. The cached index is a position in graph.edges, and index()
 * recomputes it for every edge whenever the graph sets indexDirty.
 */
package fentaro;

/**
 * A directed edge of a {@link Graph}.
 *
 * @see Graph
 * @see Node2
 */
public class Edge extends ArrayHolder {

  public Edge nextOut;
  public Edge prevOut;
  public Edge nextIn;
  public Edge prevIn;
  public @Nullable
  Node2 source;
  public @Nullable
  Node2 target;

  int index;

  public Graph graph;

  /**
   * Checks that both endpoints belong to host and that the optional anchors fit, with e1 leaving v
   * and e2 entering w, before any state changes, so a rejected edge leaves the graph untouched;
   * currIn and currOut go to Graph.link unchanged.
   */
  protected Edge( Graph host,
                  Node2 v,
                  Edge e1,
                  Node2 w,
                  Edge e2,
                  int currIn,
                  int currOut ) {
    if (!(v.graph == host && w.graph == host)) {
      throw new IllegalArgumentException( "Both endpoints must reside in this graph." );
    }
    if (e1 != null && e1.source != v) {
      throw new IllegalArgumentException( "v must be source of e1." );
    }
    if (e2 != null && e2.target != w) {
      throw new IllegalArgumentException( "w must be target of e2." );
    }
    int id = host.ids.next;
    setIndex( id );
    graph = host;
    source = v;
    target = w;
    // Read before the add, so the new edge's index is its position at the end of the list: with
    // three edges already present it gets 3.
    index = graph.edges.count;
    graph.edges.add( this );
    Graph.link( this, source, e1, target, e2, currIn, currOut );
  }

  public static Edge create( Graph graph, Node2 v, Node2 w ) {
    return new Edge( graph, v, null, w, null, 0, 0 );
  }

  private Graph getGraph() {
    return graph;
  }

  public final int index() {
    // The dirty flag makes the first caller renumber every edge 0, 1, 2, ... in list order and
    // clear the flag, so one pass repairs all edges.
    if (graph.indexDirty) {
      Graph g = graph;
      int i = 0;
      for (Edge e = (Edge) g.edges.head; e != null; e = (Edge) e.next) {
        e.index = i++;
      }
      g.indexDirty = false;
    }
    return index;
  }

  public final Node2 source() {
    return this.source;
  }

  public final Node2 target() {
    return this.target;
  }

  public final Node2 opposite( Node2 node ) {
    return source == node ? target : source;
  }

  public final boolean isLoop() {
    return target == source;
  }

  public final boolean isSelfLoop() {
    return target == source;
  }

  /**
   * Returns the string representation of this edge.
   *
   * @return the string representation of this edge
   */
  public String toString() {
    return source + " -> " + target;
  }

  private void clearLinks() {
    prevIn = null;
    nextIn = null;
    prevOut = null;
    nextOut = null;
  }

  public final Edge nextOutEdge() {
    return nextOut;
  }

  public final Edge prevOutEdge() {
    return prevOut;
  }

  public final Edge nextInEdge() {
    return nextIn;
  }

  private Edge prevInEdge() {
    return prevIn;
  }

  private void relink( Graph graph, Node2 v, Node2 w, int newIndex ) {
    setIndex( newIndex );
    this.graph = graph;
    source = v;
    target = w;
  }

  private void setGraph( Graph graph ) {
    this.graph = graph;
  }

  private boolean isSource( Node2 v ) {
    return source == v;
  }

  private boolean isTarget( Node2 w ) {
    return target == w;
  }
}
// EOF
