/*
 * Places one source node above three targets and gives all three edges an EdgeSpec for the same
 * bus object through a data provider. It then runs BusRouter2 and inspects the paths: end points
 * on their nodes and every segment axis-parallel. It also samples each path in unit steps into a
 * set of rounded points, so stretches shared by several edges show up as fewer distinct points
 * than the summed path length.
 */
package fentaro;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The bus router on one node joined to three others by edges of one bus: every path is
 * axis-parallel, starts and ends at its nodes, and the edges share segments.
 */
public class BusRouterTest {

	/**
	 * A tolerance of 1e-6 on all sides lets a point lying exactly on the border count.
	 */
	private static boolean onBox(Point p, Bounds4 r) {
		return p.x >= r.getX() - 1e-6 && p.x <= r.getX() + r.getWidth() + 1e-6 && p.y >= r.getY() - 1e-6
				&& p.y <= r.getY() + r.getHeight() + 1e-6;
	}

	@Test
	public void busEdgesAreOrthogonalAndShareSegments() {
		CachedGraph g = new CachedGraph();
		Node2 s = g.createNode();
		g.setNodeBounds(s, 150, 0, 60, 40);
		Node2[] t = new Node2[3];
		List edges = new ArrayList();
		PropertyStore descriptors = Containers.createHashMap();
		Object bus = "bus";
		for (int i = 0; i < 3; i++) {
			t[i] = g.createNode();
			g.setNodeBounds(t[i], 150 * i, 250, 60, 40);
			Edge e = g.createEdge(s, t[i]);
			// All three specs hold the same bus object, which groups the edges into one bus.
			descriptors.set(e, new EdgeSpec(bus));
			edges.add(e);
		}
		g.addDataProvider(BusRouter2.EDGE_DESCRIPTOR_KEY, descriptors);

		new BusRouter2().doLayout(g);

		double total = 0;
		// unit pieces of the paths, so a stretch used by several edges counts once
		Set covered = new HashSet();
		for (Object o : edges) {
			Edge e = (Edge) o;
			Point[] p = g.getPath(e).toArray();
			assertTrue(onBox(p[0], g.getNodeLayout(e.source)));
			assertTrue(onBox(p[p.length - 1], g.getNodeLayout(e.target)));
			for (int i = 1; i < p.length; i++) {
				assertTrue("segment " + i + " of " + e + " not axis-parallel",
						Math.abs(p[i].x - p[i - 1].x) < 1e-6 || Math.abs(p[i].y - p[i - 1].y) < 1e-6);
				double length = p[i].distance(p[i - 1]);
				total += length;
				// Takes one sample at the middle of each whole unit of length; a 250 long segment
				// gives 250 points, rounded to integer coordinates.
				for (int k = 0; k < (int) length; k++) {
					double f = (k + 0.5) / length;
					covered.add(Math.round(p[i - 1].x + f * (p[i].x - p[i - 1].x)) + ","
							+ Math.round(p[i - 1].y + f * (p[i].y - p[i - 1].y)));
				}
			}
		}
		// Passing needs more than 20 units of path used by more than one edge, since each shared
		// unit adds to total every time but to the set only once.
		assertTrue("no shared segments: " + covered.size() + " of " + total, covered.size() < total - 20);
	}
}
