/*
 * Answers every node with the same master GroupInfo, except group nodes, which get null. Without a
 * groupNodes reader no node counts as a group node. getInt and getDouble always return 0, and
 * getBoolean is true exactly when getValue is not null.
 */
package fentaro;

/**
 * Grid positions for a graph that binds no node to a single cell: every node that is not a group
 * node lies in the first cell, described by master.
 */
final class PositionProvider implements PropertyReader {
	final FlowLayout owner;
	final PropertyReader groupNodes;
	final GroupInfo master;

	PositionProvider(FlowLayout owner, PropertyReader groupNodes, GroupInfo master) {
		this.owner = owner;
		this.groupNodes = groupNodes;
		this.master = master;
	}

	@Override
	public final Object getValue(Object node) {
		if (groupNodes != null && groupNodes.getBoolean(node)) {
			return null;
		}
		return master;
	}

	@Override
	public final int getInt(Object node) {
		return 0;
	}

	@Override
	public final double getDouble(Object node) {
		return 0;
	}

	@Override
	public final boolean getBoolean(Object node) {
		return getValue(node) != null;
	}
}
