/*
 * assignTracks makes one NodeSetting per node of the bus. The wanted count comes from the size of
 * the node's port map; for each of the four sides that count is capped by the side's length, and
 * the tracks are added as ports at offsets from the node's centre. The three settings are fields
 * that can be changed before assignTracks runs.
 */
package fentaro;

import java.util.Map;

/**
 * Lays out the tracks at the nodes of a bus: on each side of a node, the points where bus edges
 * may enter it. A side gets at least minTLCount tracks and tlMultiplicity tracks per port of the
 * node, spread evenly, but never closer than the router's minimum spacing; with centerPC the middle
 * of each side is always a track. Each track takes one edge. The result is the node setting of the
 * node in the bus (EdgeBundle.nodeData).
 */
final class TrackLayouter {
	private static final int[] SIDES = { Constraint.NORTH, Constraint.SOUTH, Constraint.EAST, Constraint.WEST };

	final BusRouter2 context;
	Boolean centerPC = Boolean.TRUE;
	Integer minTLCount = Integer.valueOf(1);
	Integer tlMultiplicity = Integer.valueOf(1);

	TrackLayouter(BusRouter2 context) {
		this.context = context;
	}

	final void assignTracks(EdgeBundle bus) {
		LayoutGraph graph = bus.graph;
		// Kept at 1 or more, so the division below never divides by zero or by a negative value.
		double spacing = Math.max(1, context.settings.minSpacing);
		for (NodeIterator nc = bus.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
			Node2 node = nc.node();
			int ports = ((Map) bus.nodeMaps.get(node)).size();
			int wanted = Math.max(minTLCount.intValue(), tlMultiplicity.intValue() * ports);
			Size size = graph.getSize(node);
			NodeSetting setting = new NodeSetting();
			for (int s = 0; s < SIDES.length; s++) {
				int side = SIDES[s];
				boolean horizontalSide = side == Constraint.NORTH || side == Constraint.SOUTH;
				double length = horizontalSide ? size.width : size.height;
				double across = 0.5 * (horizontalSide ? size.height : size.width);
				if (side == Constraint.NORTH || side == Constraint.WEST) {
					across = -across;
				}
				// Example: a side of 100 with spacing 10 gives a cap of floor(10) - 1 = 9, so a
				// wanted 4 stays 4, and becomes 5 with centerPC.
				int count = Math.max(1, Math.min(wanted, (int) Math.floor(length / spacing) - 1));
				// with centerPC an even count gets one track more, so that one lies in the middle
				if (centerPC.booleanValue() && count % 2 == 0) {
					count++;
				}
				for (int i = 1; i <= count; i++) {
					// Example: length 100 and count 5 give offsets -33.3, -16.7, 0, 16.7 and 33.3
					// from the centre.
					double along = length * i / (count + 1) - 0.5 * length;
					setting.addPort(horizontalSide ? PortSide.create(along, across, side) : PortSide.create(across, along, side), 1);
				}
			}
			bus.nodeData.set(node, setting);
		}
	}
}
