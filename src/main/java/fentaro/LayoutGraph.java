/*
 * Maps every geometric question about nodes and edges onto two objects the subclass supplies per
 * element: the node rectangle from getNodeLayout and the edge layout from getEdgeLayout. Almost
 * every public method is a thin alias or a conversion over these two. The setters change those
 * objects in place and never write them back, so subclasses must return the stored instances. Edge
 * end points are converted between center-relative and graph coordinates using the node rectangle
 * at the moment of the call, so nodes should be placed before absolute end points are set.
 * Whole-graph operations walk the node and edge lists directly, treating each list holder as the
 * element itself.
 */
package fentaro;

import java.util.Iterator;

/**
 * A graph whose nodes have a layout rectangle ({@link Bounds4}) and labels, and whose edges have a
 * layout ({@link BendList}: the bends plus the source and target points, kept relative to the node
 * centers) and ports. Subclasses say where layouts, labels and ports are kept; the accessors here
 * read and write through them. Paths and bend lists given out are copies; absolute points are
 * in graph coordinates.
 */
public abstract class LayoutGraph extends Graph implements LabelLayoutContext, GraphChangeSource {

  protected LayoutGraph() {
    super();
  }

  /** The graph induced by the nodes of the cursor; layouts are not taken over. */
  protected LayoutGraph( LayoutGraph g, ListCursor c ) {
    super( g, c );
  }

  // ---- what subclasses keep

  public abstract Bounds4 getNodeLayout( Node2 v );

  /**
   * Setters such as setSourcePoint, setPoints and setPath change the object this returns and never
   * store it back, so an implementation must return the layout it keeps, not a fresh one, or those
   * changes are lost; the same holds for getNodeLayout and the node setters.
   */
  public abstract BendList getEdgeLayout( Edge e );

  /**
   * getLeftSpacing and getRightSpacing accept a null array here and treat it as no labels.
   */
  public abstract Label2[] getNodeLabels( Node2 v );

  public abstract Arc[] getEdgePorts( Edge e );

  public abstract Node2 getLabelNode( Label2 l );

  public abstract Edge getPortEdge( Arc a );

  protected abstract GraphFactory createFactory();

  /**
   * The Object overloads in this class cast and delegate, so an argument of the wrong type fails
   * with a ClassCastException rather than giving a null result.
   */
  public final Bounds4 getNodeLayout( Object v ) {
    return getNodeLayout( (Node2) v );
  }

  public final BendList getEdgeLayout( Object e ) {
    return getEdgeLayout( (Edge) e );
  }

  public final Bounds4 getLayout( Node2 v ) {
    return getNodeLayout( v );
  }

  public final BendList getLayout( Edge e ) {
    return getEdgeLayout( e );
  }

  /** The layout of the edge e. */
  public final BendList getLayout( Object e ) {
    return getEdgeLayout( (Edge) e );
  }

  public final Bounds4 nodeLayout( Node2 v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 getNodeBox( Object v ) {
    return getNodeLayout( (Node2) v );
  }

  public final Bounds4 getBounds( Object v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 boundsOf( Object v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 bounds( Object v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 getBox( Object v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 boxOf( Object v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 getNodeBounds( Object v ) {
    return getNodeLayout( v );
  }

  public final Label2[] getLabels( Node2 v ) {
    return getNodeLabels( v );
  }

  public final Label2[] labelsOf( Node2 v ) {
    return getNodeLabels( v );
  }

  public final Label2[] nodeLabelsOf( Node2 v ) {
    return getNodeLabels( v );
  }

  public final Arc[] getArcs( Object e ) {
    return getEdgePorts( (Edge) e );
  }

  public final Arc[] arcsOf( Object e ) {
    return getEdgePorts( (Edge) e );
  }

  /**
   * Returns the ports of e, the same array getEdgePorts gives; edgeLabelsOf does likewise.
   */
  public final Arc[] getEdgeLabels( Object e ) {
    return getEdgePorts( (Edge) e );
  }

  public final Arc[] edgeLabelsOf( Object e ) {
    return getEdgePorts( (Edge) e );
  }

  public final Node2 labelOwner( Label2 l ) {
    return getLabelNode( l );
  }

  public final Edge edgeOf( Arc a ) {
    return getPortEdge( a );
  }

  // ---- LabelLayoutContext

  @Override
  public final Bounds4 getInsets( Object v ) {
    // Gives the node rectangle of v itself, exactly what getNodeLayout returns.
    return getNodeLayout( (Node2) v );
  }

  @Override
  public final BendList getPlacement( Object e ) {
    return getEdgeLayout( (Edge) e );
  }

  @Override
  public final Label2[] getLabels( Object v ) {
    return getNodeLabels( (Node2) v );
  }

  @Override
  public final Arc[] getPaths( Object e ) {
    return getEdgePorts( (Edge) e );
  }

  /**
   * The box around all node rectangles and bends, widened outward to whole units; (0, 0, -1, -1)
   * for an empty graph.
   */
  @Override
  public final Dimension getLabelConfig() {
    // The minimums start at the largest double and the maximums at its negation, so the first
    // coordinate seen replaces both.
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    // Each holder of the node list is the node itself, hence the cast; the node rectangle
    // contributes its left, top, right and bottom sides.
    for (ArrayHolder h = nodes.head; h != null; h = h.next) {
      Bounds4 b = getNodeLayout( (Node2) h );
      minX = Math.min( minX, b.getX() );
      minY = Math.min( minY, b.getY() );
      maxX = Math.max( maxX, b.getX() + b.getWidth() );
      maxY = Math.max( maxY, b.getY() + b.getHeight() );
    }
    // Only the bends of each edge are added; the source and target points, stored relative to node
    // centers, are not looked at.
    for (ArrayHolder h = edges.head; h != null; h = h.next) {
      BendList l = getEdgeLayout( (Edge) h );
      for (int i = 0; i < l.size(); i++) {
        Point p = l.getPoint( i );
        minX = Math.min( minX, p.x );
        minY = Math.min( minY, p.y );
        maxX = Math.max( maxX, p.x );
        maxY = Math.max( maxY, p.y );
      }
    }
    // minX keeps its start value only when there was no node and no bend to look at.
    if (minX == Double.MAX_VALUE) {
      return new Dimension( 0, 0, -1, -1 );
    }
    // Flooring the minimum and ceiling the maximum widens the box to whole units, e.g. a single
    // node at (1.5, 2.2) of size 10 by 5 spans 1.5 to 11.5 and 2.2 to 7.2, giving x 1, y 2, width
    // 12 - 1 = 11 and height 8 - 2 = 6.
    int x = (int) Math.floor( minX );
    int y = (int) Math.floor( minY );
    return new Dimension( x, y, (int) Math.ceil( maxX ) - x, (int) Math.ceil( maxY ) - y );
  }

  /**
   * getDimension, getBounds and getBoundingBox all compute the box anew through getLabelConfig on
   * each call.
   */
  public final Dimension getDimension() {
    return getLabelConfig();
  }

  public final Dimension getBounds() {
    return getLabelConfig();
  }

  public final Dimension getBoundingBox() {
    return getLabelConfig();
  }

  // ---- node geometry

  public final double getX( Node2 v ) {
    return getNodeLayout( v ).getX();
  }

  public final double getY( Node2 v ) {
    return getNodeLayout( v ).getY();
  }

  public final double getWidth( Node2 v ) {
    return getNodeLayout( v ).getWidth();
  }

  public final double getHeight( Node2 v ) {
    return getNodeLayout( v ).getHeight();
  }

  public final double getNodeX( Node2 v ) {
    return getX( v );
  }

  public final double getNodeY( Node2 v ) {
    return getY( v );
  }

  public final double nodeX( Node2 v ) {
    return getX( v );
  }

  public final double nodeY( Node2 v ) {
    return getY( v );
  }

  public final double xOf( Node2 v ) {
    return getX( v );
  }

  public final double yOf( Node2 v ) {
    return getY( v );
  }

  public final double coordX( Node2 v ) {
    return getX( v );
  }

  public final double coordY( Node2 v ) {
    return getY( v );
  }

  public final double getLeft( Node2 v ) {
    return getX( v );
  }

  public final double getTop( Node2 v ) {
    return getY( v );
  }

  public final double topOf( Node2 v ) {
    return getY( v );
  }

  public final double getRight( Node2 v ) {
    // The right side is the left side plus the width, e.g. x 10 and width 20 give 30; getBottom
    // works the same way vertically.
    Bounds4 b = getNodeLayout( v );
    return b.getX() + b.getWidth();
  }

  public final double getBottom( Node2 v ) {
    Bounds4 b = getNodeLayout( v );
    return b.getY() + b.getHeight();
  }

  public final double nodeWidth( Node2 v ) {
    return getWidth( v );
  }

  public final double nodeHeight( Node2 v ) {
    return getHeight( v );
  }

  public final double getCenterX( Node2 v ) {
    // Half the width past the left side: x 10 and width 20 give a center x of 20.
    Bounds4 b = getNodeLayout( v );
    return b.getX() + b.getWidth() / 2;
  }

  public final double getCenterY( Node2 v ) {
    Bounds4 b = getNodeLayout( v );
    return b.getY() + b.getHeight() / 2;
  }

  public final Point getCenter( Node2 v ) {
    Bounds4 b = getNodeLayout( v );
    // A new Point each call, so changing it does not move the node; use setCenter for that.
    return new Point( b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2 );
  }

  public final Point getNodeCenter( Node2 v ) {
    return getCenter( v );
  }

  /** The upper left corner of v. */
  public final Point getLocation( Node2 v ) {
    Bounds4 b = getNodeLayout( v );
    // Also a new Point; the node is moved only through setLocation and its aliases.
    return new Point( b.getX(), b.getY() );
  }

  public final Point getPosition( Node2 v ) {
    return getLocation( v );
  }

  public final Point getNodePosition( Node2 v ) {
    return getLocation( v );
  }

  public final Point location( Node2 v ) {
    return getLocation( v );
  }

  public final Point positionOf( Node2 v ) {
    return getLocation( v );
  }

  public final Size getSize( Node2 v ) {
    Bounds4 b = getNodeLayout( v );
    return new Size( b.getWidth(), b.getHeight() );
  }

  public final Size getNodeSize( Node2 v ) {
    return getSize( v );
  }

  public final Size nodeSize( Node2 v ) {
    return getSize( v );
  }

  public final Size sizeOf( Node2 v ) {
    return getSize( v );
  }

  /** Moves the upper left corner of v to (x, y). */
  public final void setLocation( Node2 v, double x, double y ) {
    // Works by changing the node rectangle in place, so it only takes effect if getNodeLayout
    // returns the stored rectangle; edge end points, kept relative to the center, move along.
    getNodeLayout( v ).setLocation( x, y );
  }

  public final void setLocation( Node2 v, Point p ) {
    getNodeLayout( v ).setLocation( p.x, p.y );
  }

  public final void setPosition( Node2 v, double x, double y ) {
    setLocation( v, x, y );
  }

  public final void setPosition( Node2 v, Point p ) {
    setLocation( v, p.x, p.y );
  }

  public final void setNodeLocation( Node2 v, double x, double y ) {
    setLocation( v, x, y );
  }

  public final void setNodeLocation( Node2 v, Point p ) {
    setLocation( v, p.x, p.y );
  }

  public final void setNodePosition( Node2 v, double x, double y ) {
    setLocation( v, x, y );
  }

  public final void setNodePosition( Node2 v, Point p ) {
    setLocation( v, p.x, p.y );
  }

  public final void moveTo( Node2 v, Point p ) {
    setLocation( v, p.x, p.y );
  }

  /** Moves v so that its center is at (x, y); the size stays. */
  public final void setCenter( Node2 v, double x, double y ) {
    Bounds4 b = getNodeLayout( v );
    // The corner is the center minus half the size, e.g. width 20, height 10 and center (50, 40)
    // give the corner (40, 35).
    b.setLocation( x - b.getWidth() / 2, y - b.getHeight() / 2 );
  }

  public final void setCenter( Node2 v, Point p ) {
    setCenter( v, p.x, p.y );
  }

  public final void setNodeCenter( Node2 v, double x, double y ) {
    setCenter( v, x, y );
  }

  public final void setNodeCenter( Node2 v, Point p ) {
    setCenter( v, p.x, p.y );
  }

  /** Sets the size of v; the upper left corner stays. */
  public final void setSize( Node2 v, double w, double h ) {
    getNodeLayout( v ).setSize( w, h );
  }

  public final void setSize( Node2 v, Size s ) {
    getNodeLayout( v ).setSize( s.width, s.height );
  }

  public final void setNodeSize( Node2 v, double w, double h ) {
    setSize( v, w, h );
  }

  public final void setNodeSize( Node2 v, Size s ) {
    setSize( v, s.width, s.height );
  }

  public final void setDimension( Node2 v, Size s ) {
    setSize( v, s.width, s.height );
  }

  public final void setNodeBounds( Node2 v, double x, double y, double w, double h ) {
    Bounds4 b = getNodeLayout( v );
    // The location is set last, so the corner ends up at (x, y) whatever setSize does with it.
    b.setSize( w, h );
    b.setLocation( x, y );
  }

  // ---- edge geometry

  /** The source point of e relative to the center of its source node. */
  public final Point getSourcePoint( Edge e ) {
    return getEdgeLayout( e ).getSource();
  }

  /** The target point of e relative to the center of its target node. */
  public final Point getTargetPoint( Edge e ) {
    return getEdgeLayout( e ).getTarget();
  }

  public final Point getSourcePointRel( Edge e ) {
    return getSourcePoint( e );
  }

  public final Point getTargetPointRel( Edge e ) {
    return getTargetPoint( e );
  }

  public final Point sourcePoint( Edge e ) {
    return getSourcePoint( e );
  }

  public final Point targetPoint( Edge e ) {
    return getTargetPoint( e );
  }

  public final Point getSourceOffset( Edge e ) {
    return getSourcePoint( e );
  }

  public final Point getTargetOffset( Edge e ) {
    return getTargetPoint( e );
  }

  public final Point sourceOffset( Edge e ) {
    return getSourcePoint( e );
  }

  public final Point targetOffset( Edge e ) {
    return getTargetPoint( e );
  }

  public final Point getSourcePortOffset( Edge e ) {
    return getSourcePoint( e );
  }

  public final Point getTargetPortOffset( Edge e ) {
    return getTargetPoint( e );
  }

  /**
   * p is taken as an offset from the source node's center; to place the end at a point in graph
   * coordinates use setSourcePointAbs.
   */
  public final void setSourcePoint( Edge e, Point p ) {
    getEdgeLayout( e ).setSource( p );
  }

  public final void setTargetPoint( Edge e, Point p ) {
    getEdgeLayout( e ).setTarget( p );
  }

  public final void setSourcePointRel( Edge e, Point p ) {
    setSourcePoint( e, p );
  }

  public final void setTargetPointRel( Edge e, Point p ) {
    setTargetPoint( e, p );
  }

  public final void setSourcePortOffset( Edge e, Point p ) {
    setSourcePoint( e, p );
  }

  public final void setTargetPortOffset( Edge e, Point p ) {
    setTargetPoint( e, p );
  }

  /** The source point of e in graph coordinates. */
  public final Point getSourcePointAbs( Edge e ) {
    Point p = getSourcePoint( e );
    Bounds4 b = getNodeLayout( e.source );
    // Adds the offset to the current center of the source node, e.g. a node at (0, 0) of size 40
    // by 20 and an offset (5, -10) give (25, 0).
    return new Point( b.getX() + b.getWidth() / 2 + p.x, b.getY() + b.getHeight() / 2 + p.y );
  }

  /** The target point of e in graph coordinates. */
  public final Point getTargetPointAbs( Edge e ) {
    Point p = getTargetPoint( e );
    Bounds4 b = getNodeLayout( e.target );
    // Same conversion with the target node's rectangle.
    return new Point( b.getX() + b.getWidth() / 2 + p.x, b.getY() + b.getHeight() / 2 + p.y );
  }

  public final Point sourcePointAbs( Edge e ) {
    return getSourcePointAbs( e );
  }

  public final Point targetPointAbs( Edge e ) {
    return getTargetPointAbs( e );
  }

  public final Point getEdgeSourcePoint( Edge e ) {
    return getSourcePointAbs( e );
  }

  public final Point getEdgeTargetPoint( Edge e ) {
    return getTargetPointAbs( e );
  }

  public final Point getSourceLocation( Edge e ) {
    return getSourcePointAbs( e );
  }

  public final Point getTargetLocation( Edge e ) {
    return getTargetPointAbs( e );
  }

  public final Point sourceLocation( Edge e ) {
    return getSourcePointAbs( e );
  }

  public final Point targetLocation( Edge e ) {
    return getTargetPointAbs( e );
  }

  public final Point startPoint( Edge e ) {
    return getSourcePointAbs( e );
  }

  public final Point endPoint( Edge e ) {
    return getTargetPointAbs( e );
  }

  /** Sets the source point of e to p, given in graph coordinates. */
  public final void setSourcePointAbs( Edge e, Point p ) {
    Bounds4 b = getNodeLayout( e.source );
    // Subtracts the current center of the source node, the inverse of getSourcePointAbs: (25, 0)
    // on a node at (0, 0) of size 40 by 20 is stored as (5, -10). The node must already be where
    // it will end up, since a later move carries the stored offset along.
    setSourcePoint( e, new Point( p.x - b.getX() - b.getWidth() / 2, p.y - b.getY() - b.getHeight() / 2 ) );
  }

  /** Sets the target point of e to p, given in graph coordinates. */
  public final void setTargetPointAbs( Edge e, Point p ) {
    Bounds4 b = getNodeLayout( e.target );
    // Same conversion against the target node; set the node's location first.
    setTargetPoint( e, new Point( p.x - b.getX() - b.getWidth() / 2, p.y - b.getY() - b.getHeight() / 2 ) );
  }

  public final void setEdgeSourcePoint( Edge e, Point p ) {
    setSourcePointAbs( e, p );
  }

  public final void setEdgeTargetPoint( Edge e, Point p ) {
    setTargetPointAbs( e, p );
  }

  /** The bends of e, first to last, as a new list of points. */
  public final LinkedNodeList getPointList( Edge e ) {
    BendList l = getEdgeLayout( e );
    // The bends are read one by one into a fresh list, so adding to or removing from the result
    // leaves the edge's bends as they are.
    LinkedNodeList r = new LinkedNodeList();
    for (int i = 0; i < l.size(); i++) {
      r.add( l.getPoint( i ) );
    }
    return r;
  }

  public final BendList getBendList( Object e ) {
    return getEdgeLayout( (Edge) e );
  }

  public final LinkedNodeList getBendPoints( Edge e ) {
    return getPointList( e );
  }

  public final LinkedNodeList bendPoints( Edge e ) {
    return getPointList( e );
  }

  public final LinkedNodeList interiorPoints( Edge e ) {
    return getPointList( e );
  }

  /** The bends of e as an array. */
  public final Point[] getPoints( Edge e ) {
    BendList l = getEdgeLayout( e );
    // Sized to the number of bends, so an edge without bends gives an empty array.
    Point[] r = new Point[l.size()];
    for (int i = 0; i < r.length; i++) {
      r[i] = l.getPoint( i );
    }
    return r;
  }

  public final BendList getBends( Object e ) {
    return getEdgeLayout( e );
  }

  public final BendList bendsOf( Object e ) {
    return getEdgeLayout( e );
  }

  public final LinkedNodeList getEdgeBends( Object e ) {
    return getPointList( (Edge) e );
  }

  public final BendList edgeBends( Object e ) {
    return getEdgeLayout( (Edge) e );
  }

  /** Replaces the bends of e by the points of the list; the end points stay. */
  public final void setPoints( Edge e, LinkedNodeList points ) {
    BendList l = getEdgeLayout( e );
    // Bends are cleared before the list is read, so a null list throws only after the old bends
    // are gone; the points are added by their coordinates.
    l.clear();
    for (ListNode2 c = points.head; c != null; c = c.next) {
      Point p = (Point) c.value;
      l.addPoint( p.x, p.y );
    }
  }

  public final void setBends( Edge e, LinkedNodeList points ) {
    setPoints( e, points );
  }

  public final void setPointList( Edge e, LinkedNodeList points ) {
    setPoints( e, points );
  }

  public final void setEdgeBends( Edge e, LinkedNodeList points ) {
    setPoints( e, points );
  }

  /** Replaces the bends of e by the points of the array; the end points stay. */
  public final void setPoints( Edge e, Point[] points ) {
    BendList l = getEdgeLayout( e );
    // Same as the list version: clear first, then one bend per array element in order.
    l.clear();
    for (int i = 0; i < points.length; i++) {
      l.addPoint( points[i].x, points[i].y );
    }
  }

  public final void setBends( Edge e, Point[] points ) {
    setPoints( e, points );
  }

  /** Replaces the bends of e by the points of the path; the end points stay. */
  public final void setPoints( Edge e, PointPath points ) {
    // Every point of the path becomes a bend, including its first and last point, which setPath
    // would use as end points instead.
    setPoints( e, points.points );
  }

  public final void setBends( Edge e, PointPath points ) {
    setPoints( e, points.points );
  }

  public final void clearBends( Edge e ) {
    getEdgeLayout( e ).clear();
  }

  public final void clearPoints( Edge e ) {
    getEdgeLayout( e ).clear();
  }

  /** The whole path of e in graph coordinates: source point, bends, target point. */
  public final PointPath getPath( Edge e ) {
    return new PointPath( getPathPoints( e ) );
  }

  public final PointPath edgePath( Edge e ) {
    return getPath( e );
  }

  public final PointPath pathOf( Edge e ) {
    return getPath( e );
  }

  public final PointPath getEdgePath( Edge e ) {
    return getPath( e );
  }

  public final PointPath getRoute( Edge e ) {
    return getPath( e );
  }

  public final PointPath getPolyline( Edge e ) {
    return getPath( e );
  }

  /** The source point, the bends and the target point of e as a new list, in graph coordinates. */
  public final LinkedNodeList getPathList( Edge e ) {
    // Starts from a fresh list of the bends, then puts the absolute source point in front and the
    // absolute target point at the end.
    LinkedNodeList r = getPointList( e );
    r.addFirst( getSourcePointAbs( e ) );
    r.addLast( getTargetPointAbs( e ) );
    return r;
  }

  public final LinkedNodeList pointsOf( Edge e ) {
    return getPathList( e );
  }

  public final PointPath getPathCopy( Edge e ) {
    return getPath( e );
  }

  private Point[] getPathPoints( Edge e ) {
    BendList l = getEdgeLayout( e );
    // Two slots more than bends: index 0 is the source point, 1 to n the bends, n + 1 the target
    // point; an edge with 2 bends gives 4 points.
    Point[] r = new Point[l.size() + 2];
    r[0] = getSourcePointAbs( e );
    for (int i = 0; i < l.size(); i++) {
      r[i + 1] = l.getPoint( i );
    }
    r[r.length - 1] = getTargetPointAbs( e );
    return r;
  }

  /**
   * Sets the whole path of e from a list of at least two points in graph coordinates: the first is
   * the source point, the last the target point, the others the bends.
   */
  public final void setPath( Edge e, LinkedNodeList path ) {
    // Fewer than two points leaves no room for both end points, so the edge is left unchanged and
    // the call throws.
    if (path.size() < 2) {
      throw new IllegalArgumentException( "A path needs at least two points." );
    }
    // End points are set first, as offsets from the current node centers, so the nodes should be
    // placed before the path is set.
    setSourcePointAbs( e, (Point) path.head.value );
    setTargetPointAbs( e, (Point) path.tail.value );
    BendList l = getEdgeLayout( e );
    l.clear();
    // Walks from the second node up to, not including, the tail: a path of 4 points yields 2
    // bends, one of 2 points yields none.
    for (ListNode2 c = path.head.next; c != path.tail; c = c.next) {
      Point p = (Point) c.value;
      l.addPoint( p.x, p.y );
    }
  }

  /**
   * Uses the path's points as a list, with the same at-least-two rule.
   */
  public final void setPath( Edge e, PointPath path ) {
    setPath( e, path.points );
  }

  public final void updatePath( Edge e, LinkedNodeList path ) {
    setPath( e, path );
  }

  /** Moves v by (dx, dy); the ports of its edges move with it, the bends stay. */
  public final void moveBy( Node2 v, double dx, double dy ) {
    Bounds4 b = getNodeLayout( v );
    // Shifting the corner by (dx, dy) shifts the center equally, so getSourcePointAbs and
    // getTargetPointAbs shift by the same amount.
    b.setLocation( b.getX() + dx, b.getY() + dy );
  }

  // ---- element iteration as plain iterators

  public final Iterator nodeObjects() {
    // Returns the cursor of the node list directly, while edges go through EdgeIteratorAdapter.
    return nodes.cursor();
  }

  public final Iterator edgeObjects() {
    return new EdgeIteratorAdapter( edges.cursor() );
  }

  @Override
  public final Node2 sourceOf( Object e ) {
    // Reads the edge's source field directly; e must be an Edge.
    return ((Edge) e).source;
  }

  @Override
  public final Node2 targetOf( Object e ) {
    return ((Edge) e).target;
  }

  // ---- further names callers use

  /** The y coordinate of the center of v. */
  public final double getCoordinate( Node2 v ) {
    // Note the center, while getNodePositions and setNodePositions work with the upper side.
    return getCenterY( v );
  }

  /** The height of v. */
  public final double getExtent( Node2 v ) {
    return getHeight( v );
  }

  public final Point pointOf( Node2 v ) {
    return getCenter( v );
  }

  public final Bounds4 nodeBox( Node2 v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 nodeBoundsOf( Node2 v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 getRect( Node2 v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 getFrame( Node2 v ) {
    return getNodeLayout( v );
  }

  public final Bounds4 nodeFrame( Node2 v ) {
    return getNodeLayout( v );
  }

  public final BendList getBendsFor( Object e ) {
    return getEdgeLayout( (Edge) e );
  }

  /** Sets the source point of e relative to the center of its source (the end e leaves by). */
  public final void setFwdPoint( Edge e, Point p ) {
    setSourcePoint( e, p );
  }

  /** Sets the target point of e relative to the center of its target. */
  public final void setBwdPoint( Edge e, Point p ) {
    setTargetPoint( e, p );
  }

  public final Point getSourceAnchor( Edge e ) {
    return getSourcePoint( e );
  }

  public final Point getTargetAnchor( Edge e ) {
    return getTargetPoint( e );
  }

  public final Point sourceAnchor( Edge e ) {
    return getSourcePoint( e );
  }

  public final Point targetAnchor( Edge e ) {
    return getTargetPoint( e );
  }

  public final void setSourceAnchor( Edge e, Point p ) {
    setSourcePoint( e, p );
  }

  public final void setTargetAnchor( Edge e, Point p ) {
    setTargetPoint( e, p );
  }

  /**
   * Relative to the source node's center, unlike getAnchor, which gives the same end in graph
   * coordinates.
   */
  public final Point getEdgeAnchor( Edge e ) {
    return getSourcePoint( e );
  }

  /** The source point of e in graph coordinates. */
  public final Point getAnchor( Edge e ) {
    return getSourcePointAbs( e );
  }

  /** The end e enters by (its target point) in graph coordinates. */
  public final Point headPoint( Edge e ) {
    return getTargetPointAbs( e );
  }

  /** The end e leaves by (its source point) in graph coordinates. */
  public final Point tailPoint( Edge e ) {
    return getSourcePointAbs( e );
  }

  public final void setEdgeStart( Edge e, Point p ) {
    setSourcePointAbs( e, p );
  }

  public final void setEdgeEnd( Edge e, Point p ) {
    setTargetPointAbs( e, p );
  }

  /** Sets the source point of e relative to the center of its source node (as sourcePoint reads it). */
  public final void moveSource( Edge e, Point p ) {
    setSourcePoint( e, p );
  }

  /** Sets the target point of e relative to the center of its target node (as targetPoint reads it). */
  public final void moveTarget( Edge e, Point p ) {
    setTargetPoint( e, p );
  }

  /** The source point of e relative to the center of its source node, as setSourcePoint takes it. */
  public final Point currentSourcePoint( Edge e ) {
    return getSourcePoint( e );
  }

  /** The target point of e relative to the center of its target node, as setTargetPoint takes it. */
  public final Point currentTargetPoint( Edge e ) {
    return getTargetPoint( e );
  }

  public final void place( Node2 v, double x, double y ) {
    setLocation( v, x, y );
  }

  public final BendList getPortData( Edge e ) {
    return getEdgeLayout( e );
  }

  /** The source point of e relative to the center of its source. */
  public final Point forwardOffset( Edge e ) {
    return getSourcePoint( e );
  }

  /** The target point of e relative to the center of its target. */
  public final Point backwardOffset( Edge e ) {
    return getTargetPoint( e );
  }

  public final Node2 nodeOf( Label2 l ) {
    return getLabelNode( l );
  }

  /** The x coordinate of the center of v. */
  public final double offsetX( Node2 v ) {
    return getCenterX( v );
  }

  /** The y coordinate of the center of v. */
  public final double offsetY( Node2 v ) {
    return getCenterY( v );
  }

  public final Label2[] getLabelLayouts( Node2 v ) {
    return getNodeLabels( v );
  }

  public final void putMap( Object key, NodeMap m ) {
    addDataProvider( key, m );
  }

  public final void moveNode( Node2 v, double dx, double dy ) {
    moveBy( v, dx, dy );
  }

  public final Node2 getNodeOf( Label2 l ) {
    return getLabelNode( l );
  }

  public final Edge getEdgeOf( Arc a ) {
    return getPortEdge( a );
  }

  public final Edge getEdge( Arc a ) {
    return getPortEdge( a );
  }

  /**
   * Returns the source point offset of e, as getSourcePoint does, not a label; getTargetLabel
   * gives the target offset.
   */
  public final Point getSourceLabel( Edge e ) {
    return getSourcePoint( e );
  }

  public final Point getTargetLabel( Edge e ) {
    return getTargetPoint( e );
  }

  /** Sets both end points of e, given in graph coordinates. */
  public final void setSourceAnchor( Edge e, Point source, Point target ) {
    // Unlike the two-argument setSourceAnchor, which takes a center-relative offset, both points
    // here are in graph coordinates and converted against the current node rectangles.
    setSourcePointAbs( e, source );
    setTargetPointAbs( e, target );
  }

  /** How far v and its labels reach left of the center of v. */
  public final double getLeftSpacing( Node2 v ) {
    Bounds4 b = getNodeLayout( v );
    // Starts from the node's own left side, so the result is at least half the width even with no
    // labels, e.g. x 10 and width 20 give 10.
    double cx = b.getX() + b.getWidth() / 2;
    double min = b.getX();
    Label2[] ls = getNodeLabels( v );
    for (int i = 0; ls != null && i < ls.length; i++) {
      // Only the left side of each label box counts; a label at originX 4 with the center at 20
      // makes the result 16.
      min = Math.min( min, ls[i].getLabelBox().getBounds().originX );
    }
    return cx - min;
  }

  /** How far v and its labels reach right of the center of v. */
  public final double getRightSpacing( Node2 v ) {
    Bounds4 b = getNodeLayout( v );
    double cx = b.getX() + b.getWidth() / 2;
    // Starts from the node's right side, then takes the right side (originX + width) of each label
    // box: x 10 and width 20 give a center of 20 and a start of 30; a label at 25 with width 15
    // raises it to 40, so the result is 20.
    double max = b.getX() + b.getWidth();
    Label2[] ls = getNodeLabels( v );
    for (int i = 0; ls != null && i < ls.length; i++) {
      Bounds3 r = ls[i].getLabelBox().getBounds();
      max = Math.max( max, r.originX + r.width );
    }
    return max - cx;
  }

  /** The port where e ends, in graph coordinates. */
  public final Point portOf( Edge e ) {
    // Only the target end; use getSourcePointAbs for the other end.
    return getTargetPointAbs( e );
  }

  /** Moves each node to the location (upper left corner) the map holds for it, if any. */
  public final void applyLocations( NodeMap m ) {
    // Nodes are visited in list order; each holder is the node itself, used both as the map key
    // and, cast, as the node.
    for (ArrayHolder h = nodes.head; h != null; h = h.next) {
      // The map value must be a Point or null; null leaves the node where it is.
      Point p = (Point) m.getObject( h );
      if (p != null) {
        setLocation( (Node2) h, p.x, p.y );
      }
    }
  }

  /** The rectangle of v as a fixed {@link Bounds3}, not following later moves. */
  public final Bounds3 nodeRect( Node2 v ) {
    Bounds4 b = getNodeLayout( v );
    return new Bounds3( b.getX(), b.getY(), b.getWidth(), b.getHeight() );
  }

  public final void setMinimum( Node2 v, double x, double y ) {
    // Sets the upper left corner, the same as setLocation.
    setLocation( v, x, y );
  }

  /** A new map holding the y coordinate (upper side) of every node. */
  public final NodeMap getNodePositions() {
    NodeMap m = createNodeMap();
    for (ArrayHolder h = nodes.head; h != null; h = h.next) {
      // Stores the upper side, not the center that getCoordinate gives; setNodePositions reads
      // these values back.
      m.setDouble( h, getY( (Node2) h ) );
    }
    return m;
  }

  /** Moves every node vertically to the y coordinate (upper side) the map holds for it. */
  public final void setNodePositions( NodeMap m ) {
    for (ArrayHolder h = nodes.head; h != null; h = h.next) {
      // Keeps each node's current x and takes only y from the map, so getNodePositions followed by
      // this restores the vertical placement alone.
      setLocation( (Node2) h, getX( (Node2) h ), m.getDouble( h ) );
    }
  }
}
// EOF
