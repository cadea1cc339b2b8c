/*
 * Stores per-edge orthogonal data (shape string, first direction, angle and minimum length) lazily
 * in a map, together with constraints and integer side marks. Shape and first direction are kept
 * in step: setting either one adjusts the other, and updateLabel writes the reversed route onto
 * the edge's twin. applyShape builds all shapes from bend texts by walking rotations and twins.
 * Afterwards getSides, getMargins and getMinDist read the shapes back per node or edge. The node
 * tests use the embedding's chain owners to tell input nodes from the bend and crossing nodes the
 * embedding added.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An orthogonal representation of an embedded graph: for every edge its shape (one character per
 * segment: '^', '>', 'v' or '<', see LabelBox), the direction of its first segment (its label box),
 * the angle at its source to the next edge of the rotation (in right angles, 1 to 4) and its minimum
 * length in grid units; besides, size constraints between nodes.
 */
public class AnalysisContext {

  // the embedding
  public final Flags2 graph;
  // the embedding as the owner of the faces (faceCursor, outerFace)
  public final Flags2 faces;

  /**
   * Maps each edge to its EdgeLabel, filled on the first write. Readers do not create entries, so
   * hasLabel tells whether an edge was ever written.
   */
  private final HashMap labels = new HashMap();
  private final List constraints = new ArrayList();
  private final HashMap sides = new HashMap();

  public AnalysisContext( Flags2 graph ) {
    this.graph = graph;
    this.faces = graph;
  }

  // the data of one edge
  private static final class EdgeLabel {
    int angle;
    LabelBox box;
    String shape;
    double minDist = 1.0;
    /**
     * With these defaults an edge that was never set has a minimum length of 1.
     */
    int gridDistance = 1;
  }

  private EdgeLabel label( Object e ) {
    EdgeLabel l = (EdgeLabel) labels.get( e );
    if (l == null) {
      l = new EdgeLabel();
      labels.put( e, l );
    }
    return l;
  }

  public final boolean hasLabel( Edge e ) {
    return labels.containsKey( e );
  }

  public final void addLabel( Edge e ) {
    label( e );
  }

  public final int getAngle( Object e ) {
    EdgeLabel l = (EdgeLabel) labels.get( e );
    return l == null ? 0 : l.angle;
  }

  public final void setAngle( Edge e, int angle ) {
    label( e ).angle = angle;
  }

  /** The direction of the first segment of e; from its twin if e has none. */
  public final LabelBox getLabelBox( Edge e ) {
    EdgeLabel l = (EdgeLabel) labels.get( e );
    if (l != null && l.box != null) {
      return l.box;
    }
    Edge t = graph.twin( e );
    EdgeLabel tl = t == null ? null : (EdgeLabel) labels.get( t );
    if (tl != null && tl.shape != null && tl.shape.length() > 0) {
      // Read backwards along the twin, e leaves opposite to the twin's last segment: a twin shape
      // ending in '^' gives e the reverse of TOP.
      return direction( tl.shape.charAt( tl.shape.length() - 1 ) ).reverse();
    }
    return null;
  }

  /** Sets the first direction of e; a straight edge takes it as its shape too. */
  public final void setLabelBox( Edge e, LabelBox box ) {
    EdgeLabel l = label( e );
    l.box = box;
    // A bent shape of two or more characters is kept, even if its first character no longer
    // matches box.
    if (box != null && (l.shape == null || l.shape.length() <= 1)) {
      l.shape = box.toString();
    }
  }

  public final String getShape( Edge e ) {
    EdgeLabel l = (EdgeLabel) labels.get( e );
    return l == null ? null : l.shape;
  }

  public final void setShape( Edge e, String shape ) {
    EdgeLabel l = label( e );
    l.shape = shape;
    if (shape != null && shape.length() > 0) {
      // An empty or null shape leaves box unchanged.
      l.box = direction( shape.charAt( 0 ) );
    }
  }

  /** The minimum length of e in grid units: at least its grid distance. */
  public final int getMinDist( Object e ) {
    EdgeLabel l = (EdgeLabel) labels.get( e );
    if (l == null) {
      return 1;
    }
    // minDist 2.3 with gridDistance 2 gives 3; minDist 1.0 with gridDistance 4 gives 4.
    return Math.max( (int) Math.ceil( l.minDist ), l.gridDistance );
  }

  public final void setMinDist( Object e, double minDist ) {
    label( e ).minDist = minDist;
  }

  public final void setGridDistance( Object e, int distance ) {
    label( e ).gridDistance = distance;
  }

  public final void addConstraint( Constraint c ) {
    constraints.add( c );
  }

  public final List getConstraints() {
    // The list itself is returned, so a caller's changes affect later reads.
    return constraints;
  }

  /**
   * Makes the shape and the first direction of e agree, and gives its twin the same route walked
   * back: the reversed shape with every direction turned around.
   */
  public final void updateLabel( Edge e ) {
    EdgeLabel l = label( e );
    if (l.shape == null && l.box != null) {
      l.shape = l.box.toString();
    }
    if (l.shape == null || l.shape.length() == 0) {
      return;
    }
    l.box = direction( l.shape.charAt( 0 ) );
    Edge t = graph.twin( e );
    if (t == null) {
      return;
    }
    StringBuilder back = new StringBuilder();
    // Example: shape ">^" gives the twin "v<", the characters in reverse order with each one
    // turned around.
    for (int i = l.shape.length() - 1; i >= 0; i--) {
      back.append( direction( l.shape.charAt( i ) ).reverse().toString() );
    }
    EdgeLabel tl = label( t );
    tl.shape = back.toString();
    tl.box = direction( tl.shape.charAt( 0 ) );
  }

  /** updateLabel for every edge of the graph that is not a reverse edge of the embedding. */
  public final void update() {
    Edge[] edges = graph.getGraph().edgeArray();
    for (int i = 0; i < edges.length; i++) {
      // Only edges that already have a label are touched. Reverse edges are skipped because
      // updating their forward twins rewrites them.
      if (!graph.isRedirected( edges[i] ) && labels.containsKey( edges[i] )) {
        updateLabel( edges[i] );
      }
    }
  }

  public final Face faceOf( Edge e ) {
    return graph.faceOf( e );
  }

  public final FaceListCursor faces() {
    return graph.faces();
  }

  /**
   * Whether v is a bend node: a node the embedding added on a single edge, so that all its edges
   * are pieces of the chain of that one edge.
   */
  public final boolean isBendNode( Node2 v ) {
    Edge owner = null;
    for (Edge e = v.firstOut; e != null; e = e.nextOut) {
      // A reverse edge is mapped to its twin before its chain owner is looked up.
      Edge o = graph.chainOwner( graph.isRedirected( e ) ? graph.twin( e ) : e );
      // An out edge outside any chain, or one whose owner ends at v, means v is an endpoint of an
      // input edge and not a bend.
      if (o == null || o.source == v || o.target == v) {
        return false;
      }
      if (owner == null) {
        owner = o;
      } else if (o != owner) {
        return false;
      }
    }
    // A node with no out edges is not a bend node.
    return owner != null;
  }

  /** Whether v is a crossing node: a node the embedding added where the chains of several edges meet. */
  public final boolean isDummyNode( Node2 v ) {
    return !isMovable( v ) && !isBendNode( v );
  }

  /**
   * Turns the bend texts of a bend minimiser (one per edge: '>' a clockwise turn, '<' a
   * counter-clockwise one) into the shapes of the edges. first leaves its source towards box; the
   * next edge of a rotation leaves turned clockwise by the angle of the edge before it, and the
   * twin of an edge leaves opposite to the edge's last segment. Edges that cannot be reached that
   * way start towards box as well.
   */
  public final void applyShape( PropertyStore texts, Edge first, LabelBox box ) {
    HashMap start = new HashMap();
    ArrayList queue = new ArrayList();
    Edge[] edges = graph.getGraph().edgeArray();
    // k = -1 seeds first. The later seeds are edges that no walk has reached, and each of them
    // also starts towards box.
    for (int k = -1; k < edges.length; k++) {
      Edge seed = k < 0 ? first : edges[k];
      if (seed == null || start.containsKey( seed )) {
        continue;
      }
      start.put( seed, box );
      queue.add( seed );
      // Starts at the seed just queued and keeps running while the walk appends edges, so every
      // edge reachable from one seed is shaped before the next seed.
      for (int i = queue.size() - 1; i < queue.size(); i++) {
        Edge e = (Edge) queue.get( i );
        LabelBox d = (LabelBox) start.get( e );
        String text = (String) texts.get( e );
        StringBuilder shape = new StringBuilder( d.toString() );
        LabelBox last = d;
        for (int c = 0; text != null && c < text.length(); c++) {
          // Each text character turns the last direction one step: '>' then '<' gives a
          // three-character shape whose last direction equals the first.
          last = text.charAt( c ) == '>' ? last.next() : last.previous();
          shape.append( last.toString() );
        }
        setShape( e, shape.toString() );
        Edge next = EdgeUtil.cyclicNext( e );
        if (!start.containsKey( next )) {
          LabelBox n = d;
          // The next edge's start is d turned clockwise once per unit of e's angle, so an angle of
          // 2 points it the opposite way.
          for (int a = getAngle( e ); a > 0; a--) {
            n = n.next();
          }
          start.put( next, n );
          queue.add( next );
        }
        Edge t = graph.twin( e );
        if (t != null && !start.containsKey( t )) {
          // The twin starts opposite to e's final direction, so it retraces e from the far end.
          start.put( t, last.reverse() );
          queue.add( t );
        }
      }
    }
  }

  public final Edge reverse( Edge e ) {
    return graph.twin( e );
  }

  /**
   * The side mark of an edge or a node: 0 unless set. The edge label placer marks the pieces of a
   * labelled edge and the label nodes between them.
   */
  public final int getSideIndex( Object o ) {
    Integer s = (Integer) sides.get( o );
    return s == null ? 0 : s.intValue();
  }

  public final void setSide( Object o, int side ) {
    sides.put( o, Integer.valueOf( side ) );
  }

  /**
   * Whether v is a node of the input graph and not one that the embedding added when it split an
   * edge (a crossing or bend node); only such nodes have a size to place.
   */
  public final boolean isMovable( Node2 v ) {
    for (Edge e = v.firstOut; e != null; e = e.nextOut) {
      // An out edge with no chain owner, or whose owner ends at v, does not disqualify v; a node
      // without out edges counts as movable.
      Edge o = graph.chainOwner( graph.isRedirected( e ) ? graph.twin( e ) : e );
      if (o != null && o.source != v && o.target != v) {
        return false;
      }
    }
    return true;
  }

  /**
   * The edges that leave v on each side (index of the LabelBox of the first segment): [0] those
   * that then turn counter-clockwise, [1] 1 if one goes straight on, [2] those that turn clockwise.
   */
  public final int[][] getSides( Node2 v ) {
    int[][] sides = new int[4][3];
    for (Edge e = v.firstOut; e != null; e = e.nextOut) {
      LabelBox box = getLabelBox( e );
      // Edges without a known first direction are left out.
      if (box == null) {
        continue;
      }
      String shape = getShape( e );
      int[] side = sides[box.outDegreeIndex];
      // A shape of at most one character goes straight on. This is a flag, so several straight
      // edges still give 1.
      if (shape == null || shape.length() < 2) {
        side[1] = 1;
      } else if (direction( shape.charAt( 1 ) ) == box.previous()) {
        side[0]++;
      } else {
        side[2]++;
      }
    }
    return sides;
  }

  /** The number of edges that leave v on each side (index of the LabelBox of the first segment). */
  public final int[] getMargins( Node2 v ) {
    int[] margins = new int[4];
    for (Edge e = v.firstOut; e != null; e = e.nextOut) {
      LabelBox box = getLabelBox( e );
      if (box != null) {
        margins[box.outDegreeIndex]++;
      }
    }
    return margins;
  }

  /** Whether e is a reverse edge that the embedding added. */
  public final boolean isDummy( Edge e ) {
    return graph.isRedirected( e );
  }

  /**
   * The port group of e at its source (the source or target group id of the input edge), or null
   * for none and for pieces that start at a crossing node.
   */
  public final String keyOf( Edge e ) {
    boolean back = graph.isRedirected( e );
    Edge o = back ? graph.twin( e ) : e;
    // A reverse edge with no twin has no port group.
    if (o == null) {
      return null;
    }
    Edge owner = graph.chainOwner( o );
    if (owner != null) {
      // A piece that does not start at its owner's starting end (the target end for a reverse
      // edge) begins at a crossing or bend node.
      if ((back ? owner.target : owner.source) != e.source) {
        return null;
      }
      o = owner;
    }
    // A reverse edge leaves from its input edge's target, so the target group ids are read.
    PropertyReader ids = graph.getGraph().getProperty( back ? PortConstraintKeys.targetGroupIdKey : PortConstraintKeys.sourceGroupIdKey );
    Object id = ids == null ? null : ids.getValue( o );
    return id == null ? null : id.toString();
  }

  /** Whether an edge leaves v in a port group. */
  public final boolean isGrouped( Node2 v ) {
    for (Edge e = v.firstOut; e != null; e = e.nextOut) {
      if (keyOf( e ) != null) {
        return true;
      }
    }
    return false;
  }

  /** Makes e straight: its shape keeps only its first direction, and its twin follows. */
  public final void removeBends( Edge e ) {
    EdgeLabel l = label( e );
    // The first direction is recovered from the shape if only the shape was set. With neither set,
    // the edge stays unchanged.
    if (l.box == null && l.shape != null && l.shape.length() > 0) {
      l.box = direction( l.shape.charAt( 0 ) );
    }
    if (l.box != null) {
      l.shape = l.box.toString();
      updateLabel( e );
    }
  }

  // the direction a shape character stands for
  private static LabelBox direction( char c ) {
    switch (c) {
      case '^':
        return LabelBox.TOP;
      case '>':
        return LabelBox.RIGHT;
      case 'v':
        return LabelBox.BOTTOM;
      case '<':
        return LabelBox.LEFT;
      default:
        // Any other character is rejected, so shapes must use only these four; getLabelBox,
        // setShape and getSides all go through here.
        throw new IllegalArgumentException( "no direction: " + c );
    }
  }
}
