/*
 * Checks planarity testing by building graphs from a node count and index pairs and comparing the
 * Planarizer check with TreeDepthSolver, which must always agree. Fixed cases cover K4, K5, K3,3
 * and K3,3 minus one edge, plus the edge count PlanarizationRunner returns. Random maximal planar
 * graphs are grown from a triangle by splitting faces. Each must be planar, must get a rotation
 * with 2n - 4 faces from TreeSolver, and must turn non-planar with one extra edge.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.junit.Test;

/**
 * The planarity test of the planarizer: K4 is planar, K5 and K3,3 are not; random maximal planar
 * graphs are planar, get a planar rotation and stop being planar with one more edge.
 */
public class PlanarizerTest {

  private static Graph graph( int n, int[][] edges ) {
    Graph g = new Graph();
    Node2[] v = new Node2[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
    }
    for (int[] e : edges) {
      g.createEdge( v[e[0]], v[e[1]] );
    }
    return g;
  }

  private static boolean planar( Graph g ) {
    boolean plain = new Planarizer().state.checkGraph( g );
    // Both checkers run on the same graph, so any disagreement fails before the result is used.
    assertEquals( plain, new TreeDepthSolver().checkGraph( g ) );
    return plain;
  }

  @Test
  public void kuratowskiGraphsAreNotPlanar() {
    assertTrue( planar( graph( 4, new int[][] { {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3} } ) ) );
    assertFalse( planar( graph( 5, new int[][] { {0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4},
        {2, 3}, {2, 4}, {3, 4} } ) ) );
    assertFalse( planar( graph( 6, new int[][] { {0, 3}, {0, 4}, {0, 5}, {1, 3}, {1, 4}, {1, 5}, {2, 3},
        {2, 4}, {2, 5} } ) ) );
    // K3,3 less one edge is planar
    assertTrue( planar( graph( 6, new int[][] { {0, 3}, {0, 4}, {0, 5}, {1, 3}, {1, 4}, {1, 5}, {2, 3},
        {2, 4} } ) ) );

    // the runner hands out all edges of a planar graph
    Graph k4 = graph( 4, new int[][] { {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3} } );
    PlanarizationRunner runner = new PlanarizationRunner( null );
    runner.layout( new Flags2( k4 ) );
    assertEquals( 6, runner.getPlanarEdges().size() );
  }

  @Test
  public void maximalPlanarGraphsTakeNoFurtherEdge() {
    // The fixed seed makes the twenty random graphs the same on every run.
    Random r = new Random( 7 );
    for (int round = 0; round < 20; round++) {
      // n lies between 8 and 32.
      int n = 8 + r.nextInt( 25 );
      boolean[][] adj = new boolean[n][n];
      ArrayList<int[]> edges = new ArrayList<int[]>();
      ArrayList<int[]> faces = new ArrayList<int[]>();
      faces.add( new int[] { 0, 1, 2 } );
      // The start triangle is listed in both orientations, as its two faces.
      faces.add( new int[] { 0, 2, 1 } );
      add( r, edges, adj, 0, 1 );
      add( r, edges, adj, 1, 2 );
      add( r, edges, adj, 2, 0 );
      for (int v = 3; v < n; v++) {
        // A new vertex goes into a randomly removed face and is joined to its three corners. That
        // face is replaced by three, so the graph stays triangulated.
        int[] f = faces.remove( r.nextInt( faces.size() ) );
        for (int i = 0; i < 3; i++) {
          add( r, edges, adj, v, f[i] );
          faces.add( new int[] { f[i], f[(i + 1) % 3], v } );
        }
      }
      // Shuffling, together with the random direction in add, varies the order in which the
      // checkers see the edges.
      Collections.shuffle( edges, r );
      Graph g = graph( n, edges.toArray( new int[0][] ) );
      assertTrue( planar( g ) );
      // the rotation written by solve has the 2n - 4 triangles as faces
      Flags2 fl = new Flags2( g );
      TreeSolver solver = new TreeSolver();
      solver.context = fl;
      assertTrue( solver.solve( g ) );
      fl.recompute();
      // A triangulation with n vertices has 2n - 4 faces by Euler's formula; for n = 8 that is 12,
      // with 18 edges.
      assertEquals( 2 * n - 4, fl.faceList.size() );
      int a, b;
      do {
        a = r.nextInt( n );
        b = r.nextInt( n );
      } while (a == b || adj[a][b]);
      edges.add( r.nextInt( edges.size() ), new int[] { a, b } );
      // The extra edge is inserted at a random position, and a maximal planar graph plus any edge
      // is no longer planar.
      assertFalse( planar( graph( n, edges.toArray( new int[0][] ) ) ) );
    }
  }

  private static void add( Random r, ArrayList<int[]> edges, boolean[][] adj, int a, int b ) {
    // adj records the pair both ways so the later search for a missing edge sees it from either
    // end.
    adj[a][b] = adj[b][a] = true;
    edges.add( r.nextBoolean() ? new int[] { a, b } : new int[] { b, a } );
  }
}
