/*
 * Static helpers for the PortSide collections an edge carries at its source and target. They read
 * those collections from the graph's data providers, build them from Constraints, and rework a
 * self-loop so its two ends stop sharing a side. Sides are bit masks; decodeSides and encodeSides
 * turn them into a four-slot array and back for the side arithmetic.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collection;

// helper class
final class PortSideSupport {
	// no instantiation allowed
	private PortSideSupport() {
	}
	
	/**
	 * Returns whatever the source or target port provider holds for the edge, or null when no
	 * provider is registered; unlike copyEdgePorts, no new list is made.
	 */
	public static Collection getEdgePorts(final Graph graph, final Edge conductant, final boolean origin) {
		final PropertyReader allocator = graph.getDataProvider(origin ? PortSide.SOURCE_PORT_KEY : PortSide.TARGET_PORT_KEY);
		Collection self = null;
		if (allocator != null) {
			self = (Collection) allocator.getValue(conductant);
		}
		return self;
	}
	
	/**
	 * Same lookup, but a non-null result is wrapped in a new ArrayList so callers can edit it
	 * without touching the provider's collection.
	 */
	public static Collection copyEdgePorts(final Graph graph, final Edge conductant, final boolean origin) {
		final PropertyReader allocator = graph.getDataProvider(origin ? PortSide.SOURCE_PORT_KEY : PortSide.TARGET_PORT_KEY);
		Collection self = null;
		if (allocator != null) {
			self = (Collection) allocator.getValue(conductant);
			if (self != null) {
				self = new ArrayList(self);
			}
		}
		return self;
	}
	
	/**
	 * Does nothing for edges that are not self-loops. Otherwise it takes the first PortSide of
	 * each end, defaulting a null or empty collection to PortSide.ofDirection(255). If both ends
	 * share a side, it strips the shared sides from the end with more sides, or from the target on
	 * a tie. Each collection is then left holding exactly one port.
	 */
	public static void balancePortSides(final Edge conductant, Collection origs, Collection tars) {
		if (!conductant.isSelfLoop()) {
			return;
		}
		if (origs == null) {
			origs = new ArrayList(1);
		}
		if (origs.isEmpty()) {
			origs.add(PortSide.ofDirection(255));
		}
		PortSide sourcePort = (PortSide) origs.iterator().next();
		if (tars == null) {
			tars = new ArrayList(1);
		}
		if (tars.isEmpty()) {
			tars.add(PortSide.ofDirection(255));
		}
		PortSide tarPort = (PortSide) tars.iterator().next();
		
		if ((sourcePort.hasSide(1) && tarPort.hasSide(1)) ||
				(sourcePort.hasSide(2) && tarPort.hasSide(2)) ||
				(sourcePort.hasSide(4) && tarPort.hasSide(4)) ||
				(sourcePort.hasSide(8) && tarPort.hasSide(8))) {
			// Example: source mask 7 (slots 0, 1, 2) and target mask 4 (slot 1) give counts 3 > 1,
			// so the source drops slot 1 and becomes mask 3. If both masks are 4, the target
			// empties, slot 2 is added to it, and the target becomes mask 2.
			boolean[] sourceSides = decodeSides(sourcePort.mask);
			boolean[] targetSides = decodeSides(tarPort.mask);
			if (countSides(sourceSides) > countSides(targetSides)) {
				// reduce source node's # of sides
				for (int side = 0; side < 4; side++) {
					if (sourceSides[side] && targetSides[side]) {
						sourceSides[side] = false;
					}
				}
				if (countSides(sourceSides) == 0) {
					for (int side = 0; side < 4; side++) {
						if (targetSides[side]) {
							// move the preceding side to the source
							int previous = (4 + side - 1) % 4;
							sourceSides[previous] = true;
							targetSides[previous] = false;
							break;
						}
					}
				}
			}
			else {
				// reduce target node's # of sides
				for (int side = 0; side < 4; side++) {
					if (sourceSides[side] && targetSides[side]) {
						targetSides[side] = false;
					}
				}
				if (countSides(targetSides) == 0) {
					for (int side = 0; side < 4; side++) {
						if (sourceSides[side]) {
							// move the following side to the target
							int following = (side + 1) % 4;
							targetSides[following] = true;
							sourceSides[following] = false;
							break;
						}
					}
				}
			}
			sourcePort = withSide(sourcePort, encodeSides(sourceSides));
			tarPort = withSide(tarPort, encodeSides(targetSides));
		}
		// keep a single port on each end
		origs.clear();
		origs.add(sourcePort);
		tars.clear();
		tars.add(tarPort);
	}
	
	
	/**
	 * Slots 0, 1, 2 and 3 map to bits 1, 4, 2 and 8, so neighbouring slots, taken cyclically,
	 * follow the order 1, 4, 2, 8 that the previous and following moves rely on.
	 */
	private static int encodeSides(boolean[] sides) {
		int texture = 0;
		if (sides[0]) {
			texture = 1;
		}
		if (sides[1]) {
			texture |= 4;
		}
		if (sides[2]) {
			texture |= 2;
		}
		if (sides[3]) {
			texture |= 8;
		}
		return texture;
	}
	
	private static boolean[] decodeSides(int texture) {
		boolean[] sides = new boolean[4];
		if ((texture & 1) != 0) {
			sides[0] = true;
		}
		if ((texture & 4) != 0) {
			sides[1] = true;
		}
		if ((texture & 2) != 0) {
			sides[2] = true;
		}
		if ((texture & 8) != 0) {
			sides[3] = true;
		}
		return sides;
	}
	
	private static int countSides(boolean[] sides) {
		int nr = 0;
		for (int s = 0; s < sides.length; s++) {
			if (sides[s]) {
				nr++;
			}
		}
		return nr;
	}
	
	/**
	 * Same four-bit overlap test that balancePortSides runs inline.
	 */
	private static boolean sharesSide(PortSide originPort, PortSide tarPort) {
		boolean result = false;
		if ((originPort.hasSide(1) && tarPort.hasSide(1)) ||
				(originPort.hasSide(2) && tarPort.hasSide(2)) ||
				(originPort.hasSide(4) && tarPort.hasSide(4)) ||
				(originPort.hasSide(8) && tarPort.hasSide(8))) {
			result = true;
		}
		return result;
	}
	
	/**
	 * A fixed port keeps its offsets and extra data and only its side changes; a non-fixed port
	 * keeps only extra.
	 */
	private static PortSide withSide(PortSide portInfo, int side) {
		if (portInfo.fixed) {
			return PortSide.create(portInfo.offsetX, portInfo.offsetY, side, portInfo.extra);
		}
		else {
			return PortSide.create(side, portInfo.extra);
		}
	}
	
	/**
	 * Appends a PortSide built from the edge end's Constraint, creating a one-slot list when sides
	 * is null. With no constraint, sides comes back unchanged and may be null. For a strong
	 * constraint, the port is pinned at the edge layout's current source or target point.
	 */
	public static Collection collectPortSide(LayoutGraph context, Edge conductant, Collection sides, boolean origin) {
		Constraint pc;
		if (origin) {
			pc = Constraint.forSource(context, conductant);
			context.getEdgeLayout((Object) conductant);
		}
		else {
			pc = Constraint.forTarget(context, conductant);
			context.getEdgeLayout((Object) conductant);
		}
		
		if (pc != null) {
			PortSide port = PortSide.fromConstraint(pc);
			if (pc.strong) {
				Point bend;
				if (origin) {
					bend = context.getEdgeLayout((Object) conductant).getSourcePoint();
				}
				else {
					bend = context.getEdgeLayout((Object) conductant).getTargetPoint();
				}
				port = PortSide.create(bend.x, bend.y, port.mask);
			}
			
			if (sides == null) {
				sides = new ArrayList(1);
			}
			sides.add(port);
		}
		return sides;
	}
}
