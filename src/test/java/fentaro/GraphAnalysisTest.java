/*
 * Checks graph algorithms against values worked out by hand or by brute force. ShortestPaths is
 * tested for single-pair paths with predecessor edges, unit weights, all-pairs distances with a
 * negative edge, and breadth-first hop counts. KShortestPathIterator is compared with a full
 * enumeration on random acyclic graphs, and betweenness with known values through private
 * BetweennessCentrality methods, BetweennessCalculator and BrandesBetweenness. Weights are arrays
 * indexed by edge index, so the order in which edges are created decides which weight each edge
 * gets.
 */
package fentaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * Shortest paths (as the flow solver and the constraint builder call them), k shortest paths and
 * betweenness on small graphs whose values are known.
 */
public class GraphAnalysisTest {

  /**
   * Sums the weights of the path's edges by edge index.
   */
  private static double cost( EdgeList path, double[] w ) {
    double c = 0;
    for (EdgeCursor ec = path.cursor(); ec.hasCurrent(); ec.advance()) {
      c += w[ec.current().index()];
    }
    return c;
  }

  @Test
  public void shortestPathsOnWeightedDiamond() {
    // s->a 1, a->b 1, a->t 5, s->b 4, b->t 1: the shortest way s-a-b-t is 3
    Graph g = new Graph();
    Node2 s = g.createNode(), a = g.createNode(), b = g.createNode(), t = g.createNode();
    Edge sa = g.createEdge( s, a ), ab = g.createEdge( a, b ), at = g.createEdge( a, t );
    Edge sb = g.createEdge( s, b ), bt = g.createEdge( b, t );
    // In creation order: sa, ab, at, sb, bt.
    double[] w = { 1, 1, 5, 4, 1 };
    // One slot per node, filled with the edge by which the shortest path reaches that node.
    Edge[] preds = new Edge[g.nodes.count];
    assertEquals( 3.0, ShortestPaths.shortestPathLength( g, s, t, w, preds ), 1e-9 );
    // pathEdges walks back from t through preds, so the list runs bt, ab, sa.
    EdgeList path = ShortestPaths.pathEdges( t, preds );
    assertEquals( "[" + bt + "," + ab + "," + sa + "]", path.toString() );
    // unit weights, as the flow solver's minimum cut: two edges
    assertEquals( 2, ShortestPaths.shortestPathEdges( g, s, t, ShortestPaths.unitWeights( g ) ).size() );
    // No edge leads into s, so there is no path from t and the list is empty.
    assertEquals( 0, ShortestPaths.shortestPathEdges( g, t, s, w ).size() );

    // all pairs with a negative edge b->t -2: s-a-b-t is 0, a-t is -1; nothing reaches s
    double[] w2 = { 1, 1, 5, 4, -2 };
    double[][] d = new double[4][4];
    // Worked: s-a-b-t is 1+1-2=0, s to b is min(4, 1+1)=2, a to t is 1-2=-1; the counts that
    // follow show the graph left with its original nodes and edges.
    assertTrue( ShortestPaths.johnsonReweight( g, true, w2, d ) );
    assertEquals( 4, g.nodes.count );
    assertEquals( 5, g.edges.count );
    assertArrayEquals( new double[] { 0, 1, 2, 0 }, d[0], 1e-9 );
    assertArrayEquals( new double[] { Double.POSITIVE_INFINITY, 0, 1, -1 }, d[1], 1e-9 );
    assertEquals( Double.POSITIVE_INFINITY, d[3][0], 0 );

    // hop counts on the undirected path a-b-c-d
    Graph p = new Graph();
    Node2[] n = { p.createNode(), p.createNode(), p.createNode(), p.createNode() };
    // The edges point in mixed directions; n[0] has no outgoing edge, so the directed search
    // reaches nothing beyond it.
    p.createEdge( n[1], n[0] );
    p.createEdge( n[1], n[2] );
    p.createEdge( n[3], n[2] );
    double[] hops = new double[4];
    ShortestPaths.bfsDistances( p, n[0], false, hops );
    assertArrayEquals( new double[] { 0, 1, 2, 3 }, hops, 0 );
    ShortestPaths.bfsDistances( p, n[0], true, hops );
    assertEquals( Double.POSITIVE_INFINITY, hops[1], 0 );
  }

  /**
   * On random dense acyclic digraphs the iterator yields every s-t path up to cost 25, cheapest
   * first, as a plain enumeration finds them. Nodes with many sidetracks need the sidetrack heaps
   * in order.
   */
  @Test
  public void kShortestPathsComeInIncreasingCost() {
    // A fixed seed makes all 300 rounds repeatable.
    Random r = new Random( 7 );
    for (int round = 0; round < 300; round++) {
      Graph g = new Graph();
      // 8 to 13 nodes per round.
      int nc = 8 + r.nextInt( 6 );
      Node2[] n = new Node2[nc];
      for (int i = 0; i < nc; i++) {
        n[i] = g.createNode();
      }
      double[] w = new double[nc * nc];
      for (int i = 0; i < nc; i++) {
        for (int j = 0; j < nc; j++) {
          // Edges only run from a lower to a higher index, so the graph is acyclic; each such pair
          // gets an edge with chance 4 in 5 and a weight from 1 to 9.
          if (j > i && r.nextInt( 5 ) > 0) {
            w[g.createEdge( n[i], n[j] ).index()] = 1 + r.nextInt( 9 );
          }
        }
      }
      List<Double> all = new ArrayList<>();
      walks( n[0], n[nc - 1], 0, w, all );
      Collections.sort( all );
      List<Double> got = new ArrayList<>();
      KShortestPathIterator it = new KShortestPathIterator( new KShortestPaths(), g, Containers.flagsFromDoubles( w ), n[0], n[nc - 1], 31, 100000 );
      // Stopping at the first path costing over 25 and comparing with the sorted full list checks
      // both completeness and order; equal costs compare equal whatever their order.
      for (; it.hasCurrent() && cost( (EdgeList) it.current(), w ) <= 25; it.advance()) {
        Node2 at = n[0];
        for (EdgeCursor ec = ((EdgeList) it.current()).cursor(); ec.hasCurrent(); ec.advance()) {
          assertSame( at, ec.current().source );
          at = ec.current().target;
        }
        assertSame( n[nc - 1], at );
        got.add( cost( (EdgeList) it.current(), w ) );
      }
      assertEquals( "round " + round, all.toString(), got.toString() );
    }
  }

  /**
   * Depth-first enumeration of every path, pruned once the cost passes 25; it ends because the
   * graph is acyclic, and t, the highest index, has no outgoing edges.
   */
  private static void walks( Node2 v, Node2 t, double c, double[] w, List<Double> out ) {
    if (c > 25) {
      return;
    }
    if (v == t) {
      out.add( c );
    }
    for (Edge e = v.firstOut; e != null; e = e.nextOut) {
      walks( e.target, t, c + w[e.index()], w, out );
    }
  }

  // the betweenness entry points of BetweennessCentrality are private
  private static void call( String name, Class<?>[] types, Object... args ) throws Exception {
    // The exact parameter types select the overload; setAccessible opens the private method, and a
    // null receiver invokes it as static.
    Method m = BetweennessCentrality.class.getDeclaredMethod( name, types );
    m.setAccessible( true );
    m.invoke( null, args );
  }

  @Test
  public void betweennessOnPathAndDiamond() throws Exception {
    Graph g = new Graph();
    Node2[] n = { g.createNode(), g.createNode(), g.createNode(), g.createNode() };
    g.createEdge( n[0], n[1] );
    g.createEdge( n[1], n[2] );
    g.createEdge( n[2], n[3] );
    Class<?>[] vt = { Graph.class, NodeMap.class, boolean.class, PropertyReader.class };
    double[] v = new double[4];
    call( "addVertexBetweenness", vt, g, Containers.fromDoubles( v ), true, null );
    // Directed path 0-1-2-3: node 1 lies on pairs (0,2) and (0,3), node 2 on (0,3) and (1,3),
    // giving 2 each.
    assertArrayEquals( new double[] { 0, 2, 2, 0 }, v, 1e-9 );
    // undirected: every pair counted from both ends
    v = new double[4];
    call( "addVertexBetweenness", vt, g, Containers.fromDoubles( v ), false, null );
    assertArrayEquals( new double[] { 0, 4, 4, 0 }, v, 1e-9 );
    v = new double[4];
    // Unit edge weights give the same values as no weights.
    call( "addVertexBetweenness", vt, g, Containers.fromDoubles( v ), false, Containers.flagsFromDoubles( new double[] { 1, 1, 1 } ) );
    assertArrayEquals( new double[] { 0, 4, 4, 0 }, v, 1e-9 );
    double[] e = new double[3];
    call( "addEdgeBetweenness", new Class<?>[] { Graph.class, PropertyStore.class, boolean.class, PropertyReader.class }, g, Containers.flagsFromDoubles( e ), false, null );
    // Edge 0-1 carries pairs from 0 to 1, 2 and 3, that is 3, counted both ways 6; the middle edge
    // carries (0,2), (0,3), (1,2) and (1,3), doubled to 8.
    assertArrayEquals( new double[] { 6, 8, 6 }, e, 1e-9 );
    e = new double[3];
    new BetweennessCalculator().compute( g, new NodeList( g.nodes.nodeIterator() ), Containers.flagsFromDoubles( e ) );
    // BetweennessCalculator gives half of the undirected edge values, counting each pair once.
    assertArrayEquals( new double[] { 3, 4, 3 }, e, 1e-9 );

    // diamond s-a-t, s-b-t: equal sides split the pair s,t; with the b side weighted 2, a carries
    // s,t alone (both ways) and s and t split the pair a,b
    Graph dg = new Graph();
    Node2 s = dg.createNode(), a = dg.createNode(), b = dg.createNode(), t = dg.createNode();
    dg.createEdge( s, a );
    dg.createEdge( a, t );
    dg.createEdge( s, b );
    dg.createEdge( b, t );
    v = new double[4];
    call( "addVertexBetweenness", vt, dg, Containers.fromDoubles( v ), true, null );
    // s reaches t through a or b equally, so each middle node gets half of that pair.
    assertArrayEquals( new double[] { 0, 0.5, 0.5, 0 }, v, 1e-9 );
    v = new double[4];
    BrandesBetweenness.accumulateWeighted( dg, Containers.fromDoubles( v ), Containers.flagsFromDoubles( new double[] { 1, 1, 2, 2 } ), false );
    // Weights follow creation order sa, at, sb, bt. Worked: s-a-t costs 2 against 4 for s-b-t, so
    // a carries s,t alone, counted both ways as 2; a to b costs 3 through s or through t, so s and
    // t each get 0.5 per direction, 1 in all, and b gets 0.
    assertArrayEquals( new double[] { 1, 2, 0, 1 }, v, 1e-9 );
  }
}
