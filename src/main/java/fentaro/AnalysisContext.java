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

  private final HashMap labels = new HashMap();
  private final List constraints = new ArrayList();
  private final HashMap sides = new HashMap();

  public AnalysisContext( Flags2 graph ) {
    this.graph = graph;
  }

  // the data of one edge
  private static final class EdgeLabel {
    int angle;
    LabelBox box;
    String shape;
    double minDist = 1.0;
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
      return direction( tl.shape.charAt( tl.shape.length() - 1 ) ).reverse();
    }
    return null;
  }

  /** Sets the first direction of e; a straight edge takes it as its shape too. */
  public final void setLabelBox( Edge e, LabelBox box ) {
    EdgeLabel l = label( e );
    l.box = box;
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
      l.box = direction( shape.charAt( 0 ) );
    }
  }

  /** The minimum length of e in grid units: at least its grid distance. */
  public final int getMinDist( Object e ) {
    EdgeLabel l = (EdgeLabel) labels.get( e );
    if (l == null) {
      return 1;
    }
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
        throw new IllegalArgumentException( "no direction: " + c );
    }
  }
}
