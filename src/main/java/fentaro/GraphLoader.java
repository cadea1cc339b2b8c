/*
 * Builds a graph from a point set by brute force: equal points are merged, one node is made per
 * point, and every non-collinear triple with an empty circumcircle gives its three sides as
 * candidate edges. Candidates are held as index pairs and filtered against crossings before any
 * graph edge is created, each with its length stored. When every triple is collinear, consecutive
 * points are chained instead.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Loads a point set into a graph as its Delaunay triangulation: one node per distinct point (the
 * point goes into the node map), one edge per Delaunay edge (its Euclidean length goes into the
 * edge map). Triangles whose circumcircle holds no other point give the edges; where four or more
 * points lie on one circle, an edge crossing one already taken is left out. Collinear points are
 * joined in their order.
 */
final class GraphLoader {
	/** The view this loader works for, or null. */
	GeometryView owner;

	void load(ValueFactory factory, Collection points, GraphSource source, NodeMap nodePoints, PropertyStore lengths) {
		load(factory, points, source.getGraph(), nodePoints, lengths);
	}

	void load(ValueFactory factory, Collection points, Graph graph, NodeMap nodePoints, PropertyStore lengths) {
		// the distinct points in the factory's order
		ArrayList sorted = new ArrayList(points);
		Comparator order = factory.pointComparator();
		sorted.sort(order);
		ArrayList p = new ArrayList();
		for (Iterator it = sorted.iterator(); it.hasNext();) {
			Object q = it.next();
			// After sorting, equal points are neighbours, so comparing with the last kept point is
			// enough to merge them.
			if (p.isEmpty() || order.compare(p.get(p.size() - 1), q) != 0) {
				p.add(q);
			}
		}
		int n = p.size();
		Node2[] nodes = new Node2[n];
		double[] x = new double[n];
		double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			nodes[i] = graph.createNode();
			nodePoints.set(nodes[i], p.get(i));
			x[i] = xOf(factory, p.get(i));
			y[i] = yOf(factory, p.get(i));
		}
		// Each entry is a pair {i, j} with i < j, since sides are added as (i,j), (j,k), (i,k)
		// from i < j < k.
		ArrayList edges = new ArrayList();
		for (int i = 0; i < n; i++) {
			for (int j = i + 1; j < n; j++) {
				for (int k = j + 1; k < n; k++) {
					// Collinear triples have no circumcircle; if all are skipped, the fallback
					// below chains the points.
					if (factory.orientation(p.get(i), p.get(j), p.get(k)) == 0) {
						continue;
					}
					// Every triple is tested against every point, so the work grows with the
					// fourth power of the point count.
					if (isEmptyCircle(x, y, i, j, k)) {
						addEdge(factory, p, edges, i, j);
						addEdge(factory, p, edges, j, k);
						addEdge(factory, p, edges, i, k);
					}
				}
			}
		}
		if (edges.isEmpty()) {
			// no triangle: the points lie on one line, sorted along it
			for (int i = 0; i + 1 < n; i++) {
				edges.add(new int[] {i, i + 1});
			}
		}
		for (int m = 0; m < edges.size(); m++) {
			int[] ij = (int[]) edges.get(m);
			Edge e = graph.createEdge(nodes[ij[0]], nodes[ij[1]]);
			lengths.set(e, Double.valueOf(Math.hypot(x[ij[1]] - x[ij[0]], y[ij[1]] - y[ij[0]])));
		}
	}

	// whether no point lies strictly inside the circle through points i, j and k
	private static boolean isEmptyCircle(double[] x, double[] y, int i, int j, int k) {
		// d is twice the signed triangle area; cx and cy are the circumcentre by the closed
		// formula.
		double d = 2 * (x[i] * (y[j] - y[k]) + x[j] * (y[k] - y[i]) + x[k] * (y[i] - y[j]));
		double si = x[i] * x[i] + y[i] * y[i];
		double sj = x[j] * x[j] + y[j] * y[j];
		double sk = x[k] * x[k] + y[k] * y[k];
		double cx = (si * (y[j] - y[k]) + sj * (y[k] - y[i]) + sk * (y[i] - y[j])) / d;
		double cy = (si * (x[k] - x[j]) + sj * (x[i] - x[k]) + sk * (x[j] - x[i])) / d;
		double r = Math.hypot(x[i] - cx, y[i] - cy);
		// Points within eps of the circle do not count as inside, so for the corners of a square
		// all four triangles pass.
		double eps = 1e-9 * Math.max(1, r);
		for (int m = 0; m < x.length; m++) {
			if (m != i && m != j && m != k && Math.hypot(x[m] - cx, y[m] - cy) < r - eps) {
				return false;
			}
		}
		return true;
	}

	// adds the edge i-j unless it is there or crosses an edge already taken
	private static void addEdge(ValueFactory factory, ArrayList p, ArrayList edges, int i, int j) {
		for (int m = 0; m < edges.size(); m++) {
			int[] e = (int[]) edges.get(m);
			if (e[0] == i && e[1] == j) {
				return;
			}
			// Edges sharing an end never count as crossing. For a square both diagonals are
			// candidates; whichever comes first is kept, the other is rejected here.
			if (e[0] != i && e[0] != j && e[1] != i && e[1] != j && crosses(factory, p.get(i), p.get(j), p.get(e[0]), p.get(e[1]))) {
				return;
			}
		}
		edges.add(new int[] {i, j});
	}

	// whether the open segments a-b and c-d cross
	private static boolean crosses(ValueFactory factory, Object a, Object b, Object c, Object d) {
		// Each product is negative only when two points lie strictly on opposite sides, so
		// touching or collinear segments do not cross.
		return factory.orientation(a, b, c) * factory.orientation(a, b, d) < 0
				&& factory.orientation(c, d, a) * factory.orientation(c, d, b) < 0;
	}

	/**
	 * For an AbstractPointFactory the coordinates come from toNumber and toRational; other
	 * factories' points are read as Point fields.
	 */
	private static double xOf(ValueFactory factory, Object point) {
		if (factory instanceof AbstractPointFactory) {
			return ((AbstractPointFactory) factory).toNumber(point).toDouble();
		}
		return ((Point) point).x;
	}

	private static double yOf(ValueFactory factory, Object point) {
		if (factory instanceof AbstractPointFactory) {
			return ((AbstractPointFactory) factory).toRational(point).toDouble();
		}
		return ((Point) point).y;
	}
}
