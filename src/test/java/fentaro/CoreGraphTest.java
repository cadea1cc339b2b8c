/*
 * Exercises the graph core and its layout helpers on small graphs that each test builds afresh, so
 * no state carries over between tests. Two string helpers turn cursors into short literals: a node
 * cursor becomes its indices run together, and an edge cursor becomes space-separated
 * source-target index pairs such as "01 02 20". Expected results are checked against those
 * literals and against counts, indices and identities. Later tests cover node coordinates and edge
 * paths, faces of an embedding, computed property readers, delegating layout stages, depth-first
 * traversal and restoring removed elements.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Comparator;

import org.junit.Test;

/**
 * The graph core of the layout library: editing, indices, incidence order, node and edge maps,
 * node lists and cursors, hiding and restoring, and the group hierarchy.
 */
public class CoreGraphTest {

  /**
   * Consumes the cursor from its current position until ok() fails, appending indices with no
   * separator; every graph here has fewer than ten nodes, so each index is one digit, e.g. nodes 1
   * and 2 give "12", and an exhausted cursor gives "".
   */
  private static String order( NodeCursor c ) {
    StringBuilder b = new StringBuilder();
    for (; c.ok(); c.next()) {
      b.append( c.node().index() );
    }
    return b.toString();
  }

  /**
   * Writes each edge as its source index followed by its target index plus a space, and trim drops
   * the last space, so edges a to b and a to c give "01 02".
   */
  private static String ends( EdgeCursor c ) {
    StringBuilder b = new StringBuilder();
    for (; c.ok(); c.next()) {
      b.append( c.edge().source.index() ).append( c.edge().target.index() ).append( ' ' );
    }
    return b.toString().trim();
  }

  @Test
  public void editingKeepsIncidenceDegreesAndIndices() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
    // Edges get indices 0 to 3 in creation order; a has outgoing ab and ac and incoming ca, so its
    // full incidence list reads "01 02 20" and its degree counts both directions as 3.
    Edge ab = g.createEdge( a, b ), ac = g.createEdge( a, c ), ca = g.createEdge( c, a ), cd = g.createEdge( c, d );
    assertEquals( 4, g.nodeCount() );
    assertEquals( 4, g.edges.count );
    assertEquals( "01 02", ends( a.outEdges() ) );
    assertEquals( "01 02 20", ends( a.edges() ) );
    assertEquals( "12", order( a.successors() ) );
    assertEquals( 3, a.degree() );
    assertSame( ac, a.edgeTo( c ) );
    assertSame( ca, a.edgeFrom( c ) );
    // b's only edge is the incoming ab, so nothing leads from b to a.
    assertNull( b.edgeTo( a ) );

    // removing a node takes its edges; the indices of what follows close up
    g.removeNode( b );
    assertNull( b.graph );
    assertEquals( 3, g.nodeCount() );
    assertEquals( 3, g.edges.count );
    // Removing b (index 1) moves c from 2 to 1 and d from 3 to 2; ab (edge index 0) goes with it,
    // so ac slides from 1 to 0 and cd from 3 to 2, and a's out-degree falls from 2 to 1.
    assertEquals( 1, c.index() );
    assertEquals( 2, d.index() );
    assertEquals( 0, ac.index() );
    assertEquals( 2, cd.index() );
    assertEquals( 1, a.outDegree );
    assertFalse( g.contains( ab ) );

    // After reversal cd runs from d to c, so it becomes d's first outgoing edge, c keeps only ca
    // outgoing and has two incoming edges, ac and cd.
    g.reverseEdge( cd );
    assertSame( d, cd.source );
    assertSame( cd, d.firstOut );
    assertEquals( 1, c.outEdges().size() );
    assertEquals( 2, c.inDegree );

    // The assertions check only the source side: ac leaves a for d, so a has no outgoing edges and
    // d has two, cd and ac.
    g.changeEdge( ac, d, null );
    assertSame( d, ac.source );
    assertEquals( "", ends( a.outEdges() ) );
    assertEquals( 2, d.outDegree );
  }

  @Test(expected = IllegalArgumentException.class)
  public void edgeToNodeOfAnotherGraphIsRejected() {
    Graph g = new Graph(), h = new Graph();
    // The two endpoints come from different graphs, and the expected IllegalArgumentException
    // requires createEdge to refuse them.
    g.createEdge( g.createNode(), h.createNode() );
  }

  @Test
  public void hiddenEdgeComesBackAtTheEndAndCursorsSurviveRemoval() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode();
    Edge e1 = g.createEdge( a, b ), e2 = g.createEdge( a, b ), e3 = g.createEdge( b, a );
    // Hiding e1 takes it out of a's degree and out of the index order, so e2 moves from index 1 to
    // 0; reinsertion appends e1 at index 2 and at the end of a's outgoing and b's incoming lists
    // rather than in its old slot.
    g.hideEdge( e1 );
    assertEquals( 1, a.outDegree );
    assertEquals( 0, e2.index() );
    g.reinsertEdge( e1 );
    assertEquals( 2, e1.index() );
    assertSame( e1, a.lastOut );
    assertSame( e1, b.lastIn );

    // removing the edge a cursor stands on does not stop the walk
    int seen = 0;
    // Each pass removes the edge the cursor stands on; a count of 3 shows next() still reaches the
    // remaining edges.
    for (EdgeCursor c = g.edges(); c.ok(); c.next()) {
      g.removeEdge( c.edge() );
      seen++;
    }
    assertEquals( 3, seen );
    assertEquals( 0, g.edges.count );
    assertEquals( 0, a.degree() + b.degree() );
    assertNull( e3.graph );
  }

  @Test
  public void sortingEdgesAndNodesReorders() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
    g.createEdge( a, b );
    g.createEdge( a, d );
    g.createEdge( a, c );
    // Orders by descending target index, so targets created as b, d, c come out as d, c, b.
    a.sortOutEdges( new Comparator<Edge>() {
      public int compare( Edge x, Edge y ) {
        return y.target.index() - x.target.index();
      }
    } );
    assertEquals( "03 02 01", ends( a.outEdges() ) );
    // a has degree 3 and every other node degree 1, so sorting by descending degree puts a first
    // at index 0; moveToLast then gives it index 3.
    g.sortNodes( new Comparator<Node2>() {
      public int compare( Node2 x, Node2 y ) {
        return y.degree() - x.degree();
      }
    } );
    assertSame( a, g.firstNode() );
    assertEquals( 0, a.index() );
    g.moveToLast( a );
    assertEquals( 3, a.index() );
  }

  @Test
  public void nodeAndEdgeMapsAreSeparateAndStartEmptyAfterDispose() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode();
    Edge e = g.createEdge( a, b );
    // Two maps on the same graph keep their own values for the same node, and an unset entry reads
    // as false.
    NodeMap m1 = g.createNodeMap(), m2 = g.createNodeMap();
    m1.setInt( a, 7 );
    m2.set( a, "x" );
    m1.setDouble( b, 2.5 );
    assertEquals( 7, m1.getInt( a ) );
    assertEquals( "x", m2.get( a ) );
    assertEquals( 2.5, m1.getDouble( b ), 0 );
    assertFalse( m2.getBoolean( b ) );
    // Writing to the edge map leaves the node map's value 7 unchanged.
    PropertyStore em = g.createEdgeMap();
    em.put( e, true );
    assertTrue( em.getBoolean( e ) );
    assertEquals( 7, m1.getInt( a ) );

    // A map created after m1 is disposed reads 0 for a, so it shows none of m1's values, while m2
    // still returns "x" through getValue as through get.
    g.disposeNodeMap( m1 );
    NodeMap m3 = g.createNodeMap();
    assertEquals( 0, m3.getInt( a ) );
    assertEquals( "x", m2.getValue( a ) );
    g.disposeEdgeMap( em );
    assertFalse( g.createEdgeMap().getBoolean( e ) );
  }

  @Test
  public void dataProvidersAreFoundByKeyUntilRemoved() {
    Graph g = new Graph();
    NodeMap m = g.createNodeMap();
    // One registered key gives a key array of length 1, and after removal the lookup returns null.
    g.addDataProvider( "k", m );
    assertSame( m, g.getDataProvider( "k" ) );
    assertEquals( 1, g.getDataProviderKeys().length );
    g.removeDataProvider( "k" );
    assertNull( g.getDataProvider( "k" ) );
  }

  @Test
  public void nodeListAndCursors() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode(), c = g.createNode();
    // The list copies the graph's node order 0, 1, 2; push adds c at the front and pop takes it
    // back from there, leaving c last and the size at 3.
    NodeList l = new NodeList( g.nodes() );
    assertEquals( "012", order( l.nodes() ) );
    l.push( c );
    assertSame( c, l.first() );
    assertSame( c, l.pop() );
    assertSame( c, l.last() );
    assertEquals( 3, l.toArray().length );
    // The cursor starts on the first element, so one advance stands on b and removeAt drops it,
    // leaving "02" with a at position 0.
    NodeIterator it = l.cursor();
    it.advance();
    l.removeAt( it );
    assertEquals( "02", order( l.nodes() ) );
    assertSame( a, l.get( 0 ) );

    LinkedNodeList values = new LinkedNodeList();
    values.add( "a" );
    values.add( "b" );
    values.add( "c" );
    // After two next() calls the iterator sits between b and c: previous returns b and remove
    // drops it, next returns c and remove drops it, previous returns a and remove drops it,
    // leaving an empty list with no next.
    java.util.ListIterator li = values.listIterator();
    li.next();
    li.next();
    assertEquals( "b", li.previous() );
    li.remove();
    assertEquals( "c", li.next() );
    li.remove();
    assertEquals( "a", li.previous() );
    li.remove();
    assertTrue( values.isEmpty() );
    assertFalse( li.hasNext() );

    // The queue takes three elements despite the constructor argument 1 and returns them in
    // insertion order; a re-added after polling comes out after b and c.
    FifoQueue q = new FifoQueue( 1 );
    q.add( a );
    q.add( b );
    q.add( c );
    assertSame( a, q.poll() );
    q.add( a );
    assertEquals( 3, q.size() );
    assertSame( b, q.poll() );
    assertSame( c, q.poll() );
    assertSame( a, q.poll() );
    assertTrue( q.isEmpty() );
  }

  @Test
  public void nodeListInsertsAtAListIndex() {
    LinkedNodeList values = new LinkedNodeList();
    // addAll at 0 prepends, giving a, b, c, d; addAll at 3 inserts before the element at position
    // 3, so x lands between c and d.
    assertFalse( values.listIterator( 0 ).hasNext() );
    values.addAll( 0, java.util.Arrays.asList( "c", "d" ) );
    values.addAll( 0, java.util.Arrays.asList( "a", "b" ) );
    values.addAll( 3, java.util.Arrays.asList( "x" ) );
    assertEquals( java.util.Arrays.asList( "a", "b", "c", "x", "d" ), values );
  }

  @Test
  public void removerRestoresNodesAndEdges() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ab = g.createEdge( a, b ), bc = g.createEdge( b, c ), ab2 = g.createEdge( b, a ), loop = g.createEdge( c, c );
    GraphRemover r = new GraphRemover( g );
    // In this graph the reverse parallel edge b to a and the self-loop c to c are hidden, with
    // their graph set to null, while ab stays.
    r.hideRedundantEdges();
    assertNull( ab2.graph );
    assertNull( loop.graph );
    assertSame( g, ab.graph );
    // Removing b through the remover takes ab and bc; with ab2 and the loop already hidden, no
    // edge is left. pruneNodesAndEdges then brings back all 3 nodes and 4 edges, and b's degree
    // counts ab, bc and ab2.
    r.removeNode( b );
    assertEquals( 2, g.nodeCount() );
    assertEquals( 0, g.edges.count );
    r.pruneNodesAndEdges();
    assertEquals( 3, g.nodeCount() );
    assertEquals( 4, g.edges.count );
    assertSame( b, bc.source );
    assertEquals( 3, b.degree() );
  }

  @Test
  public void groupHierarchyFromGroupingProviders() {
    Graph g = new Graph();
    Node2 group = g.createNode(), inner = g.createNode(), top = g.createNode();
    // With no grouping providers registered, the graph counts as flat; supports returns true only
    // after all three providers below are added.
    assertTrue( AdjacencyIndex.isFlat( g ) );
    NodeMap ids = g.createNodeMap(), parents = g.createNodeMap(), groups = g.createNodeMap();
    ids.set( group, "G" );
    ids.set( inner, "I" );
    ids.set( top, "T" );
    // inner names "G" as its parent id, which is group's id; top names none, so it stays a root
    // alongside group, giving two root nodes.
    parents.set( inner, "G" );
    groups.set( group, true );
    g.addDataProvider( GroupingKeys.NODE_ID_KEY, ids );
    g.addDataProvider( GroupingKeys.PARENT_NODE_ID_KEY, parents );
    g.addDataProvider( GroupingKeys.GROUP_KEY, groups );
    assertTrue( AdjacencyIndex.supports( g ) );
    AdjacencyIndex h = new AdjacencyIndex( g );
    assertSame( group, h.parentOf( inner ) );
    assertNull( h.parentOf( top ) );
    assertTrue( h.isGroupNode( group ) );
    assertEquals( 1, h.getChildren( group ).size() );
    assertEquals( 2, h.rootNodes().size() );
    assertTrue( h.isDescendant( inner, group ) );
    h.dispose();
  }

  /** The clusterer's view of a group: edges crossing its border, and those to bypass. */
  @Test
  public void edgesCrossingAGroupBorder() {
    Graph g = new Graph();
    Node2 group = g.createNode(), inner = g.createNode(), top = g.createNode();
    NodeMap ids = g.createNodeMap(), parents = g.createNodeMap(), groups = g.createNodeMap();
    ids.set( group, "G" );
    ids.set( inner, "I" );
    ids.set( top, "T" );
    parents.set( inner, "G" );
    groups.set( group, true );
    g.addDataProvider( GroupingKeys.NODE_ID_KEY, ids );
    g.addDataProvider( GroupingKeys.PARENT_NODE_ID_KEY, parents );
    g.addDataProvider( GroupingKeys.GROUP_KEY, groups );
    // out leaves the group from its child, in enters at the group node itself, and the third edge
    // links the group node to its own child.
    Edge out = g.createEdge( inner, top ), in = g.createEdge( top, group );
    g.createEdge( group, inner );
    AdjacencyIndex h = new AdjacencyIndex( g );
    assertTrue( h.isChain( group ) && h.getChainNode( group ) == null );
    assertEquals( 1, h.incomingOf( group ).size() );
    assertSame( in, h.incomingOf( group ).firstEdge() );
    assertSame( out, h.outgoingOf( group ).firstEdge() );
    // only edges of the nodes inside, not those of the group node itself
    EdgeCursor c = h.edgesOf( group );
    assertEquals( 1, c.size() );
    assertSame( out, c.current() );
    h.dispose();
  }

  /** A listener sees nodes created, removed (while still in the graph) and reinserted. */
  @Test
  public void graphListenerSeesNodeChanges() {
    Graph g = new Graph();
    StringBuilder log = new StringBuilder();
    // Logs the event type followed by "+" when the node still belongs to g at delivery; the
    // expected "0+2+6+" holds three entries for the three calls made while the listener is
    // registered, and the later createNode adds nothing.
    GraphEventListener l = ev -> log.append( ev.type ).append( ((Node2) ev.data).graph == g ? "+" : "-" );
    g.addGraphListener( l );
    Node2 a = g.createNode();
    g.removeNode( a );
    g.reinsertNode( a );
    g.removeGraphListener( l );
    g.createNode();
    assertEquals( "0+2+6+", log.toString() );
  }

  private static String points( PointPath p ) {
    StringBuilder b = new StringBuilder();
    // Walks the point list from its head along next, truncating each coordinate to int for the
    // literal.
    for (ListNode2 c = p.points.head; c != null; c = c.next) {
      Point q = (Point) c.value;
      b.append( (int) q.x ).append( ',' ).append( (int) q.y ).append( ' ' );
    }
    return b.toString().trim();
  }

  @Test
  public void layoutGraphKeepsBoundsAndPortsRelativeToNodes() {
    CachedGraph g = new CachedGraph();
    Node2 a = g.createNode(), b = g.createNode();
    g.setSize( a, 20, 10 );
    g.setLocation( a, 0, 0 );
    g.setSize( b, 20, 10 );
    // For a 20 by 10 node, centre (110, 105) puts the top-left at (100, 100); a at (0, 0) has
    // centre (10, 5).
    g.setCenter( b, 110, 105 );
    assertEquals( 100, g.getX( b ), 0 );
    assertEquals( 100, g.getY( b ), 0 );
    assertEquals( new Point( 10, 5 ), g.getCenter( a ) );

    Edge e = g.createEdge( a, b );
    // The absolute point (20, 5) is stored relative to a's centre (10, 5), which gives (10, 0).
    g.setSourcePointAbs( e, new Point( 20, 5 ) );
    assertEquals( new Point( 10, 0 ), g.getSourcePoint( e ) );
    LinkedNodeList bends = new LinkedNodeList();
    bends.add( new Point( 60, 5 ) );
    bends.add( new Point( 60, 105 ) );
    g.setPoints( e, bends );
    // The path runs from the source port through the bends to the target port, which sits at b's
    // centre (110, 105) because it was never set.
    assertEquals( "20,5 60,5 60,105 110,105", points( g.getPath( e ) ) );

    // the ports move with their nodes, the bends stay
    g.setLocation( a, 0, 50 );
    assertEquals( "20,55 60,5 60,105 110,105", points( g.getPath( e ) ) );
    // The box spans a at (0, 50) to (20, 60), the bends at y 5 and b at (100, 100) to (120, 110):
    // x from 0 to 120 and y from 5 to 110, so width 120 and height 105.
    Dimension box = g.getLabelConfig();
    assertEquals( 0, box.x, 0 );
    assertEquals( 5, box.y, 0 );
    assertEquals( 120, box.width, 0 );
    assertEquals( 105, box.height, 0 );

    LinkedNodeList path = new LinkedNodeList();
    path.add( new Point( 10, 60 ) );
    path.add( new Point( 110, 60 ) );
    path.add( new Point( 110, 100 ) );
    // The first point becomes the source port, the last the target port and the middle one the
    // only bend; (110, 100) relative to b's centre (110, 105) is (0, -5).
    g.setPath( e, path );
    assertEquals( 1, g.getEdgeLayout( e ).size() );
    assertEquals( new Point( 0, -5 ), g.getTargetPoint( e ) );
    assertEquals( "10,60 110,60 110,100", points( g.getPath( e ) ) );
  }

  @Test(expected = IllegalArgumentException.class)
  public void pathWithOnePointIsRejected() {
    CachedGraph g = new CachedGraph();
    Edge e = g.createEdge( g.createNode(), g.createNode() );
    LinkedNodeList path = new LinkedNodeList();
    path.add( new Point( 0, 0 ) );
    // A path of one point cannot give both a source and a target port, and the expected
    // IllegalArgumentException requires setPath to refuse it.
    g.setPath( e, path );
  }

  @Test
  public void embeddingFindsTheFacesOfATriangleAndATree() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ab = g.createEdge( a, b );
    g.createEdge( b, c );
    Edge ca = g.createEdge( c, a );
    Flags2 emb = new Flags2( g );
    // Each of the 3 edges gains a reverse twin, making 6; the twin of a twin is the edge itself.
    emb.createReverseEdges();
    assertEquals( 6, g.edges.count );
    assertSame( ab, emb.twin( emb.twin( ab ) ) );
    assertTrue( emb.isRedirected( emb.twin( ca ) ) );
    // A triangle has two faces of 3 edges each, and an edge and its twin lie on different faces.
    emb.recompute();
    assertEquals( 2, emb.faceList.size() );
    assertEquals( 3, emb.faceOf( ab ).size() );
    assertFalse( emb.faceOf( ab ) == emb.faceOf( emb.twin( ab ) ) );
    assertTrue( emb.isPlanar() );

    g.removeEdge( emb.twin( ca ) );
    g.removeEdge( ca );
    // With ca and its twin gone, the path a-b-c has a single face that walks all 4 remaining edges
    // and is the outer face.
    emb.recompute();
    assertEquals( 1, emb.faceList.size() );
    assertEquals( 4, emb.faces().first().size() );
    assertSame( emb.faces().first(), emb.outerFace() );
    assertTrue( emb.isPlanar() );
  }

  @Test
  public void computedReaderAnswersUnderEveryNameOfItsKind() {
    // Only test and degree are supplied; through PropertyReader, getBoolean and accepts answer
    // with test, getInt and getDouble with degree (3 gives 30), and getValue gives null.
    BooleanPredicate even = new BooleanPredicate() {
      @Override
      public boolean test( Object key ) {
        return ((Integer) key) % 2 == 0;
      }

      @Override
      public int degree( Object key ) {
        return (Integer) key * 10;
      }
    };
    PropertyReader r = even;
    assertTrue( r.getBoolean( 4 ) );
    assertFalse( r.accepts( 3 ) );
    assertTrue( even.accept( 2 ) );
    assertEquals( 30, r.getInt( 3 ) );
    assertEquals( 30.0, r.getDouble( 3 ), 0 );
    assertNull( r.getValue( 3 ) );
  }

  @Test
  public void halfSizeProvidersReadTheSideTheyAreNamedFor() {
    CachedGraph g = new CachedGraph();
    Node2 n = g.createNode();
    g.setSize( n, 30, 10 );
    // For a 30 by 10 node, half the width is 15 and its negation -15; both height providers give
    // -5.
    assertEquals( 15, new HalfWidthProvider().getDouble( n ), 0 );
    assertEquals( -15, new NegativeHalfWidthProvider().getDouble( n ), 0 );
    assertEquals( -5, new NegativeHalfHeightProvider().getDouble( n ), 0 );
    assertEquals( -5, new NegativeHalfHeightOffsetProvider().getDouble( n ), 0 );
  }

  @Test
  public void stagePassesCallsUnderAnyNameToItsCoreLayouter() {
    final int[] runs = { 0 };
    // The core is ready only when the graph has a node; canLayout and accepts both reach isReady,
    // and doLayout and process each run layout once, giving 2 runs.
    Filter core = new Filter() {
      @Override
      public boolean isReady( LayoutGraph g ) {
        return g.nodeCount() > 0;
      }

      @Override
      public void layout( LayoutGraph g ) {
        runs[0]++;
      }
    };
    AbstractDelegatingFilter stage = new AbstractDelegatingFilter( core ) {
    };
    CachedGraph g = new CachedGraph();
    assertFalse( stage.canLayout( g ) );
    g.createNode();
    assertTrue( stage.accepts( g ) );
    stage.doLayout( g );
    stage.process( g );
    assertEquals( 2, runs[0] );
    assertSame( core, stage.getFilter() );
    assertNull( core.getFilter() );
  }

  @Test
  public void bendConverterGivesTheEdgeBackWithTheMovedBends() {
    CachedGraph g = new CachedGraph();
    Node2 a = g.createNode(), b = g.createNode();
    g.setLocation( b, 100, 100 );
    Edge e = g.createEdge( a, b );
    LinkedNodeList bends = new LinkedNodeList();
    bends.add( new Point( 50, 5 ) );
    g.setPoints( e, bends );
    BendConverter converter = new BendConverter();
    // The delegate moves the last node's centre to (50, 105); after conversion the original edge
    // is still in g, the counts are unchanged, and its first bend reads (50, 105).
    converter.setDelegate( new Filter() {
      @Override
      public void apply( LayoutGraph graph ) {
        graph.setCenter( graph.lastNode(), 50, 105 );
      }
    } );
    converter.convert( g );
    assertSame( g, e.graph );
    assertEquals( 2, g.nodeCount() );
    assertEquals( 1, g.edgeCount() );
    assertEquals( new Point( 50, 105 ), g.getEdgeLayout( e ).getPoint( 0 ) );
  }

  @Test
  public void depthFirstTraversalReachesEveryNodeOnce() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
    g.createEdge( a, b );
    g.createEdge( b, c );
    g.createEdge( c, a );
    g.createEdge( d, c );
    final StringBuilder order = new StringBuilder();
    final int[] treeEdges = { 0, 0 };
    // The graph holds the cycle a, b, c plus d pointing into c; each of the 4 nodes is discovered
    // once, starting from a, and 3 tree edges join them into one tree.
    GraphTraversal dfs = new GraphTraversal() {
      @Override
      public void onDiscover( Node2 v, int time ) {
        order.append( v.index() );
      }

      @Override
      public void visitEdge( Edge e, Node2 other, boolean tree ) {
        treeEdges[tree ? 0 : 1]++;
      }
    };
    dfs.traverse( g );
    assertEquals( 4, order.length() );
    assertEquals( '0', order.charAt( 0 ) );
    assertEquals( 3, treeEdges[0] );
    // No node map is left registered once the traversal ends.
    assertEquals( 0, g.getRegisteredNodeMaps().length );
  }

  @Test
  public void restoredNodeKeepsLiveMapValuesOnly() {
    Graph g = new Graph();
    Node2 a = g.createNode(), b = g.createNode();
    // kept survives a's removal, dropped is disposed while a is out of the graph, and fresh is
    // created then; after restoring, a reads 3 from kept and false from fresh, while b keeps its
    // value.
    NodeMap kept = g.createNodeMap(), dropped = g.createNodeMap();
    kept.setInt( a, 3 );
    dropped.setBoolean( a, true );
    GraphRemover r = new GraphRemover( g );
    r.removeNode( a );
    g.disposeNodeMap( dropped );
    NodeMap fresh = g.createNodeMap();
    fresh.setBoolean( b, true );
    r.restoreAll();
    assertSame( g, a.graph );
    assertEquals( 3, kept.getInt( a ) );
    assertFalse( fresh.getBoolean( a ) );
    assertTrue( fresh.getBoolean( b ) );
  }
}
