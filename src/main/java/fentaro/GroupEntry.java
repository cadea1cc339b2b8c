/*
 * Collects the components lying directly inside one group node and, in assignLayers, aligns the
 * group's content. Each component without its group nodes, and each child group with its
 * descendants, forms a unit; every unit is shifted so its lowest layer matches the lowest over all
 * units, and the group node is set to that layer.
 */
package fentaro;

import java.util.ArrayList;

/**
 * A group node (or, for null, the top level) of the graph an AspectRatioComponentLayerer lays out,
 * with the components whose nodes all lie directly inside it.
 */
final class GroupEntry
{
	final AspectRatioComponentLayerer owner;

	/** The group node, null for the top level. */
	final Node2 group;

	final AdjacencyIndex adjacency;

	final ArrayList components = new ArrayList();

	GroupEntry(final AspectRatioComponentLayerer owner, final Node2 group, final AdjacencyIndex adjacency)
	{
		this.owner = owner;
		this.group = group;
		this.adjacency = adjacency;
	}

	void addComponent(final ComponentInfo component)
	{
		components.add(component);
	}

	/**
	 * Puts the content of the group into one band of layers: its components (without group
	 * nodes) and its child groups (with all they hold) each keep their own layering but are moved
	 * to start on the first layer any of them uses; the group node takes that layer too. Inner
	 * groups must be done first. The top level keeps the layers of its content.
	 */
	void assignLayers(final NodeMap layerLookup, final NodeMap groupings)
	{
		if (group == null)
		{
			return;
		}
		final ArrayList units = new ArrayList();
		for (int i = 0; i < components.size(); i++)
		{
			final NodeList unit = new NodeList();
			for (final NodeIterator it = ((ComponentInfo) components.get(i)).nodes.nodes(); it.ok(); it.next())
			{
				// Group nodes are left out here because each child group is handled below as its
				// own unit, together with its descendants.
				if (!adjacency.isGroupNode(it.node()))
				{
					unit.add(it.node());
				}
			}
			if (!unit.isEmpty())
			{
				units.add(unit);
			}
		}
		for (final NodeIterator it = adjacency.getChildren(group).nodes(); it.ok(); it.next())
		{
			final Node2 child = it.node();
			if (adjacency.isGroupNode(child))
			{
				final NodeList unit = adjacency.getDescendants(child);
				unit.add(child);
				units.add(unit);
			}
		}
		// With no units, the group node's layer is left as it was.
		if (units.isEmpty())
		{
			return;
		}
		final int[] firsts = new int[units.size()];
		int first = Integer.MAX_VALUE;
		for (int i = 0; i < units.size(); i++)
		{
			firsts[i] = Integer.MAX_VALUE;
			for (final NodeIterator it = ((NodeList) units.get(i)).nodes(); it.ok(); it.next())
			{
				firsts[i] = Math.min(firsts[i], layerLookup.getInt(it.node()));
			}
			first = Math.min(first, firsts[i]);
		}
		for (int i = 0; i < units.size(); i++)
		{
			// Example: units with lowest layers 3 and 5 give first 3, so the second moves by -2
			// and keeps its inner spacing.
			final int shift = first - firsts[i];
			for (final NodeIterator it = ((NodeList) units.get(i)).nodes(); it.ok(); it.next())
			{
				layerLookup.setInt(it.node(), layerLookup.getInt(it.node()) + shift);
			}
		}
		layerLookup.setInt(group, first);
	}
}
