/*
 * Exercises PortSideSupport. collectPortSide turns the source or target port constraint stored
 * under the graph's data-provider keys into a PortSide candidate. balancePortSides edits the
 * candidate collections of a self loop in place so that its two ends end up with different side
 * masks. The first test registers both constraint maps on the graph before collecting.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;

import org.junit.Test;

/**
 * Port assignment of the bus and edge routers: an edge end's port constraint becomes its port
 * candidate (pinned to the current end point when strong), and the two ends of a self loop are
 * given different sides.
 */
public class RoutingPortSidesTest {

	@Test
	public void constraintBecomesCandidateAndStrongOnePinsTheEndPoint() {
		CachedGraph g = new CachedGraph();
		Node2 a = g.createNode();
		Node2 b = g.createNode();
		g.setNodeBounds(a, 0, 0, 60, 40);
		g.setNodeBounds(b, 200, 0, 60, 40);
		Edge e = g.createEdge(a, b);
		// This source point is what a strong constraint pins: it reappears below as the
		// candidate's offset (30, 5).
		g.setSourcePoint(e, new Point(30, 5));
		PropertyStore sources = g.createEdgeMap();
		// Strong east constraint for the source end.
		sources.set(e, Constraint.of(Constraint.EAST, true));
		g.addDataProvider(Constraint.SOURCE_PORT_KEY, sources);
		PropertyStore targets = g.createEdgeMap();
		// Weak north constraint for the target end; it yields a candidate that is not fixed.
		targets.set(e, Constraint.of(Constraint.NORTH, false));
		g.addDataProvider(Constraint.TARGET_PORT_KEY, targets);

		// Null is passed as the current candidates, so the returned collection holds only what the
		// constraint produced.
		Collection src = PortSideSupport.collectPortSide(g, e, null, true);
		PortSide s = (PortSide) src.iterator().next();
		assertTrue(s.fixed);
		assertEquals(30.0, s.offsetX, 1e-9);
		assertEquals(5.0, s.offsetY, 1e-9);
		assertEquals(Constraint.EAST, s.mask);

		Collection tgt = PortSideSupport.collectPortSide(g, e, null, false);
		PortSide t = (PortSide) tgt.iterator().next();
		// A weak constraint keeps the side mask but does not pin the offset.
		assertFalse(t.fixed);
		assertEquals(Constraint.NORTH, t.mask);

		// an end without a constraint keeps what it had
		assertEquals(null, PortSideSupport.collectPortSide(g, g.createEdge(b, a), null, true));
	}

	@Test
	public void selfLoopEndsGetDifferentSides() {
		Graph g = new Graph();
		Node2 a = g.createNode();
		Edge loop = g.createEdge(a, a);

		// target allows every side, source only north: the target gives north up
		Collection src = new ArrayList();
		src.add(PortSide.fromConstraint(Constraint.of(Constraint.NORTH, false)));
		Collection tgt = new ArrayList();
		tgt.add(PortSide.ofDirection(15));
		// balancePortSides does not return the result; it changes the PortSide objects in the two
		// collections, so the asserts read the masks back from src and tgt.
		PortSideSupport.balancePortSides(loop, src, tgt);
		assertEquals(Constraint.NORTH, ((PortSide) src.iterator().next()).mask);
		// Removing north from the all-sides target leaves east, south and west.
		assertEquals(Constraint.EAST | Constraint.SOUTH | Constraint.WEST, ((PortSide) tgt.iterator().next()).mask);

		// both only north: the target moves on to the next side clockwise, east
		src.clear();
		src.add(PortSide.fromConstraint(Constraint.of(Constraint.NORTH, false)));
		tgt.clear();
		tgt.add(PortSide.fromConstraint(Constraint.of(Constraint.NORTH, false)));
		PortSideSupport.balancePortSides(loop, src, tgt);
		assertEquals(Constraint.NORTH, ((PortSide) src.iterator().next()).mask);
		// The source keeps north; the target cannot share it and is given the single side east
		// instead.
		assertEquals(Constraint.EAST, ((PortSide) tgt.iterator().next()).mask);
	}
}
