/*
 * Checks the geometry primitives of the layout core and its static graph algorithms on tiny
 * hand-computed inputs. Rectangles, label boxes, border intervals, the 3 by 3 matrix and port
 * constraints are compared with expected numbers. Graph tests build a Graph, run a static helper,
 * and check the counts, orders or flags it returns. Some tests change the graph midway, adding or
 * removing edges and nodes, and check that the same helpers then give different answers.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The geometry half of the layout core (rectangles, oriented label boxes, border lines, the
 * affine matrix, port constraints) and the graph algorithms of its static helpers (topological
 * order, connected and biconnected components, back arcs, breadth first layers).
 */
public class CoreGeometryTest {

  /**
   * Tolerance for double results; the float Matrix results use the looser 1e-6 and 1e-5.
   */
  private static final double EPS = 1e-9;

  /**
   * Concatenates the index of each element without separators, so it reads unambiguously only
   * while every index stays below 10. Anything that is not a Node2 is cast to Edge, so the cursor
   * must hold only nodes or edges.
   */
  private static String indices( ListCursor c ) {
    StringBuilder b = new StringBuilder();
    for (; c.hasCurrent(); c.advance()) {
      Object o = c.current();
      b.append( o instanceof Node2 ? ((Node2) o).index() : ((Edge) o).index() );
    }
    return b.toString();
  }

  @Test
  public void rectanglesUniteIntersectAndContain() {
    Rectangle3 a = new Rectangle3( 0, 0, 10, 10 );
    Rectangle3 b = new Rectangle3( 5, 5, 10, 2 );
    Rectangle3 u = new Rectangle3();
    // The x extent runs from 0 to 15 (5 plus 10) and the y extent from 0 to 10, because b lies
    // within a vertically.
    Bounds2.union( a, b, u );
    assertEquals( new Rectangle3( 0, 0, 15, 10 ), u );
    Rectangle3 i = new Rectangle3();
    Bounds2.intersect( a, b, i );
    // The overlap is x 5 to 10 and y 5 to 7, giving width 5 and height 2.
    assertEquals( new Rectangle3( 5, 5, 5, 2 ), i );
    // disjoint rectangles give a negative (empty) intersection
    Bounds2.intersect( a, new Rectangle3( 20, 0, 5, 5 ), i );
    // Emptiness shows as a negative width rather than zero, so callers have to test the sign.
    assertTrue( i.getWidth() < 0 );
    assertTrue( a.intersects( b ) );
    // sharing only a border is no intersection
    assertFalse( a.intersects( new Rectangle3( 10, 0, 5, 5 ) ) );
    assertTrue( u.containsRect( a ) );
    assertFalse( a.containsRect( u ) );
    // The segment at y 5 runs from x -5 to 15 through the box; the one at y -1 passes above it.
    assertTrue( a.crossesSegment( -5, 5, 15, 5 ) );
    assertFalse( a.crossesSegment( -5, -1, 15, -1 ) );
    // getMax is 2 plus 4 and getMaxY is 3 plus 5.
    Dimension d = new Dimension( 2, 3, 4, 5 );
    assertEquals( 6, d.getMax(), EPS );
    assertEquals( 8, d.getMaxY(), EPS );
  }

  @Test
  public void labelShapeCornersContainmentAndIntersection() {
    // upright box: the anchor is the lower left corner
    LabelShape s = new LabelShape( 0, 10, 4, 2 );
    // The upright box spans x 0 to 4 and y 8 to 10, so c[1] is the right corner on the anchor's
    // row, c[3] is the corner above the anchor, and the centre is 2,9.
    Point[] c = LabelShape.corners( s );
    assertEquals( new Point( 4, 10 ), c[1] );
    assertEquals( new Point( 0, 8 ), c[3] );
    assertEquals( new Point( 2, 9 ), s.getCenter() );
    assertTrue( LabelShape.containsPoint( s, new Point( 3, 9 ), EPS ) );
    assertFalse( LabelShape.containsPoint( s, new Point( 3, 11 ), EPS ) );
    // turned by 90 degrees: the box now extends downwards from the anchor
    s.setAngle( Math.PI / 2 );
    // After the quarter turn, width and height swap in the bounds: 2 wide and 4 high, still
    // starting at the anchor 0,10.
    assertEquals( 1, s.dirX, EPS );
    assertEquals( 0, s.upY, EPS );
    Bounds3 b = s.getBounds();
    assertEquals( 0, b.originX, EPS );
    assertEquals( 10, b.originY, EPS );
    assertEquals( 2, b.width, EPS );
    assertEquals( 4, b.height, EPS );
    s.setCenter( 50, 50 );
    assertEquals( 50, s.getCenter().x, EPS );
    assertEquals( 50, s.getCenter().y, EPS );
    LabelShape r = new LabelShape( 0, 10, 4, 2 );
    assertTrue( LabelShape.intersectsSegment( r, new Line3( new Point( -1, 9 ), new Point( 5, 9 ) ), EPS ) );
    assertFalse( LabelShape.intersectsSegment( r, new Line3( new Point( -1, 12 ), new Point( 5, 12 ) ), EPS ) );
    // the segment runs 2 below the box: near within 3, not within 1
    Line3 below = new Line3( new Point( -1, 12 ), new Point( 5, 12 ) );
    // The box's lower edge is at y 10 and the segment at 12, a gap of 2, which is within 3 but not
    // within 1.
    assertTrue( LabelShape.nearSegment( r, below, 3 ) );
    assertFalse( LabelShape.nearSegment( r, below, 1 ) );
    // The first rectangle covers x 3 to 8 and y 7 to 12, overlapping the box's x 0 to 4 and y 8 to
    // 10; the second starts at x 5, past the box's right edge at 4.
    assertTrue( LabelShape.intersectsRect( r, new Bounds3( 3, 7, 5, 5 ), EPS ) );
    assertFalse( LabelShape.intersectsRect( r, new Bounds3( 5, 0, 5, 5 ), EPS ) );
  }

  @Test
  public void borderLinesMergeAndMeasureDistance() {
    // bottom line of a box from x 0 to 10 at y 5, grown by a child from 8 to 20 reaching y 9
    Interval bottom = new Interval( 0, 10, 5 );
    bottom.mergeMax( 8, 20, 9 );
    assertEquals( 0, bottom.getStart(), EPS );
    assertEquals( 20, bottom.getEnd(), EPS );
    // At x 4 only the original line applies, and from x 10 to 20 only the child does. In the
    // shared stretch 8 to 10, mergeMax keeps the larger value.
    assertEquals( 5, bottom.getValueAt( 4 ), EPS );
    assertEquals( 9, bottom.getValueAt( 12 ), EPS );
    assertEquals( 9, bottom.getMaxValue(), EPS );
    // a top line at y 15 over x 0..30 keeps at least 6 from it
    Interval top = new Interval( 0, 30, 15 );
    // The bottom line's highest value is 9 and the top line sits at 15, so the gap is 6.
    assertEquals( 6, bottom.distanceTo( top ), EPS );
    // lines without common range have no distance
    assertEquals( Double.MAX_VALUE, bottom.distanceTo( new Interval( 40, 50, 0 ) ), 0 );
    // The value at 104 is the old value at 4, which was 5, raised by 2.
    bottom.shiftValue( 2 );
    bottom.shiftRange( 100 );
    assertEquals( 7, bottom.getValueAt( 104 ), EPS );
    // minimum merge keeps the lower value
    Interval left = new Interval( 0, 10, 3 );
    left.mergeMin( 5, 15, 1 );
    // mergeMin keeps 3 where only the original covers x, and takes the smaller value 1 from x 5
    // on.
    assertEquals( 3, left.getValueAt( 2 ), EPS );
    assertEquals( 1, left.getValueAt( 7 ), EPS );
    assertEquals( 15, left.getEnd(), EPS );
    // Mirroring both axes negates the range and the values: the end 15 becomes the start -15, and
    // the value 1 at x 7 becomes -1 at x -7.
    Interval m = left.mirrored( true, true );
    assertEquals( -15, m.getStart(), EPS );
    assertEquals( -1, m.getValueAt( -7 ), EPS );
  }

  @Test
  public void anEmptySegmentTreeReportsNoOverlap() {
    // The callback fails the test on any call, so the query must report nothing at all.
    new SegmentTree().query( new Interval2( 0, 10 ), ( a, b ) -> org.junit.Assert.fail() );
  }

  @Test
  public void vertexStepsForwardThroughItsList() {
    Vertex a = Vertex.of( 0, 1 ), b = Vertex.of( 2, 3 ), c = Vertex.of( 4, 5 );
    LinkedNodeList l = new LinkedNodeList();
    // Each vertex stores its own list cell in link before the steps are checked.
    a.link = l.addLast( a );
    b.link = l.addLast( b );
    c.link = l.addLast( c );
    assertSame( b, a.getNext() );
    assertSame( c, b.getNext() );
    assertNull( c.getNext() );
    assertSame( c, a.getNextNext() );
    // getNextNext is null once fewer than two vertices follow.
    assertNull( b.getNextNext() );
  }

  @Test
  public void matrixTransformsPointsAndRectangles() {
    Matrix m = new Matrix();
    assertTrue( m.isIdentity() );
    // translate, then scale: points are scaled first
    m.translate( 10, 20 );
    m.scale( 2, 3 );
    float[] p = { 1, 1 };
    m.mapPoints( p );
    // Point 1,1 is scaled to 2,3 and then translated by 10,20, giving 12,23.
    assertEquals( 12, p[0], 1e-6 );
    assertEquals( 23, p[1], 1e-6 );
    float[] v = new float[9];
    // Read as a row-major 3 by 3 array, index 2 holds the x translation 10 and index 4 the y scale
    // 3.
    m.copyTo( v );
    assertEquals( 10, v[2], 1e-6 );
    assertEquals( 3, v[4], 1e-6 );
    Matrix r = new Matrix();
    r.rotate( 90, 5, 5 );
    float[] q = { 10, 5 };
    // Rotating 90 degrees about 5,5 maps x,y to 10 minus y, x, so 10,5 becomes 5,10.
    r.mapPoints( q );
    assertEquals( 5, q[0], 1e-5 );
    assertEquals( 10, q[1], 1e-5 );
    FloatRect box = new FloatRect( 0, 0, 10, 4 );
    // The source and destination are the same rect. The corner 0,0 goes to 10,0 and the corner
    // 10,4 goes to 6,10, so the result spans x 6 to 10 and y 0 to 10.
    r.mapRect( box, box );
    assertEquals( 6, box.left, 1e-5 );
    assertEquals( 10, box.right, 1e-5 );
    assertEquals( 0, box.top, 1e-5 );
    assertEquals( 10, box.bottom, 1e-5 );
    Matrix c = new Matrix( m );
    // The result applies r first and then m: 10,5 rotates to 5,10, then scales to 10,30 and
    // translates to 20,50.
    c.concat( r );
    float[] s = { 10, 5 };
    c.mapPoints( s );
    assertEquals( 20, s[0], 1e-5 );
    assertEquals( 50, s[1], 1e-5 );
  }

  @Test
  public void pointsInsetsAndPortConstraints() {
    assertEquals( 5, Point.distance( new Point( 0, 0 ), new Point( 3, 4 ) ), EPS );
    // Mirror swaps x and y, and relativeTo subtracts the second point: 4 minus 3 and 6 minus 4.
    assertEquals( new Point( 4, 3 ), Point.mirror( new Point( 3, 4 ) ) );
    assertEquals( new Point( 1, 2 ), Point.relativeTo( new Point( 4, 6 ), new Point( 3, 4 ) ) );
    Insets2 in = new Insets2( 1, 2, 3, 4 );
    assertEquals( in, Insets2.fromValue( in ) );
    // An Insets2 comes back equal to itself, an Integer becomes equal insets on all sides, and any
    // other value gives null.
    assertEquals( new Insets2( 5, 5, 5, 5 ), Insets2.fromValue( new Integer( 5 ) ) );
    assertNull( Insets2.fromValue( "x" ) );
    Constraint east = Constraint.create( Constraint.EAST, true );
    assertTrue( east.isRight() && east.strong && !east.isNone() );
    assertTrue( Constraint.of( (byte) 0 ).isNone() );
    // a fixed port candidate east of the center, seen in a left-to-right layout: south
    PortSide p = PortSide.create( 10, 0, Constraint.EAST );
    assertTrue( p.hasSide( Constraint.EAST ) && !p.hasSide( Constraint.WEST ) );
    assertTrue( p.toConstraint( (byte) 1 ).isSouth() );
    // The candidate's x offset 10 comes back from yOf under the same byte.
    assertEquals( 10, p.yOf( (byte) 1 ), EPS );
    assertEquals( 0, Sides.rotate( Constraint.NORTH, 9 ) );
    assertEquals( 9, Sides.rotate( Constraint.ANY, 9 ) );
  }

  @Test
  public void topologicalOrderAndCycles() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
    // The edges form the chain d to c to b to a.
    g.createEdge( c, b );
    g.createEdge( b, a );
    g.createEdge( d, c );
    int[] order = new int[4];
    assertTrue( CycleChecker.topologicalSort( g, order ) );
    // The order lists d, c, b, a, whose indices are 3, 2, 1, 0.
    assertEquals( "3210", indices( CycleChecker.order( g ).cursor() ) );
    int[] height = new int[4];
    CycleChecker.computeLevels( g, height );
    // Each level is the number of edges down to the sink a, so d sits three edges above it.
    assertEquals( 3, height[d.index()] );
    assertEquals( 0, height[a.index()] );
    // The edge a to d closes the cycle a, d, c, b; the same order array is reused for the check.
    g.createEdge( a, d );
    assertFalse( CycleChecker.isAcyclic( g, order ) );
    EdgeList arcs = BiconnectedUtil.collectBackArcs( g );
    assertEquals( 1, arcs.size() );
    // removing the back arcs leaves an acyclic graph
    g.removeEdge( (Edge) arcs.head.value );
    assertTrue( CycleChecker.isAcyclic( g, order ) );
  }

  @Test
  public void componentsBlocksAndCutNodes() {
    // a triangle a-b-c with a tail c-d, and a lone node e
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode(), e = g.createNode();
    g.createEdge( a, b );
    g.createEdge( b, c );
    g.createEdge( c, a );
    g.createEdge( c, d );
    // The arrays are sized to the counts in the graph: five nodes here, and four edges for the
    // block labels below.
    NodeMap labels = Containers.fromInts( new int[5] );
    // The two components are the connected a, b, c, d and the lone e.
    assertEquals( 2, BiconnectedUtil.labelNodeComponents( g, labels ) );
    assertEquals( labels.getInt( a ), labels.getInt( d ) );
    assertTrue( labels.getInt( a ) != labels.getInt( e ) );
    assertFalse( BiconnectedUtil.isConnected( g ) );
    EdgeList[] blocks = BiconnectedUtil.biconnectedComponents( g );
    assertEquals( 2, blocks.length );
    // The triangle's block has three edges and the bridge c-d forms a block of one, four edges in
    // all.
    assertEquals( 4, blocks[0].size() + blocks[1].size() );
    PropertyStore edgeBlocks = Containers.flagsFromInts( new int[4] );
    NodeMap cut = Containers.fromBooleans( new boolean[5] );
    assertEquals( 2, BiconnectedUtil.labelBlocks( g, edgeBlocks, cut ) );
    // c is a cut node because it belongs to both the triangle and the bridge; a lies only in the
    // triangle.
    assertTrue( cut.getBoolean( c ) );
    assertFalse( cut.getBoolean( a ) );
    g.removeNode( e );
    g.removeNode( d );
    // After e and d are removed, only the triangle is left, and it has no cut node.
    assertTrue( BiconnectedUtil.isBiconnected( g ) );
    // breadth first layers from a, following outgoing edges only
    NodeList[] layers = NodeRanker.rank( g, new NodeList( a ), true, null );
    // Following a to b, b to c and c to a yields the layers {a}, {b}, {c}; the edge back to a adds
    // no fourth layer.
    assertEquals( 3, layers.length );
    assertEquals( b, layers[1].head.value );
    assertEquals( 3, BiconnectedUtil.reachable( g, new NodeList( b ), Integer.MAX_VALUE, 1 ).size() );
    // With the depth limited to 1, only b and its direct successor c are counted, instead of b, c
    // and a.
    assertEquals( 2, BiconnectedUtil.reachable( g, new NodeList( b ), 1, 1 ).size() );
  }

  @Test
  public void cyclesAreBrokenAtTheirWeakestEdge() {
    // a square a-b-c-d-a with the diagonal a-c; the edge d-a has the lowest capacity
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
    Edge ab = g.createEdge( a, b ), bc = g.createEdge( b, c ), cd = g.createEdge( c, d ), da = g.createEdge( d, a );
    Edge ac = g.createEdge( a, c );
    PropertyStore capacity = Containers.newFlagMap();
    capacity.put( ab, 5 );
    capacity.put( bc, 5 );
    capacity.put( cd, 4 );
    capacity.put( da, 1 );
    capacity.put( ac, 2 );
    // With false the edge direction is ignored, as the d to c case shows. From b to d that gives
    // two edges, either b-c-d or b-a-d.
    EdgeList path = EdgeQueue.findPath( g, b, d, false );
    assertEquals( 2, path.size() );
    // d-c is one edge, but following the edge directions it takes d->a->c
    assertEquals( 1, EdgeQueue.findPath( g, d, c, false ).size() );
    assertEquals( 2, EdgeQueue.findPath( g, d, c, true ).size() );
    int removed = 0;
    // select returns one cycle per round and an empty list once none is left.
    for (EdgeList cycle = EdgeQueue.select( g, capacity ); !cycle.isEmpty(); cycle = EdgeQueue.select( g, capacity )) {
      Edge weakest = (Edge) EdgeQueue.dequeue( cycle ).head.value;
      for (ListNode2 n = cycle.head; n != null; n = n.next) {
        // The dequeued head must have the lowest capacity of all edges in its cycle.
        assertTrue( capacity.getInt( weakest ) <= capacity.getInt( n.value ) );
      }
      g.removeEdge( weakest );
      removed++;
    }
    // two independent cycles: what is left is a spanning tree without the weak edges
    assertEquals( 2, removed );
    assertTrue( BiconnectedUtil.isConnected( g ) );
    // Five edges minus two removed leaves three, which is exactly a spanning tree for four nodes.
    assertEquals( 3, g.edges.count );
    assertFalse( g.contains( da ) );
    assertFalse( g.contains( ac ) );
  }
}
