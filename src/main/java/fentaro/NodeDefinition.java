/*
 * Immutable pair of a node and the bounds recorded for it, both fixed in the constructor and read
 * as fields.
 */
package fentaro;

/**
 * What a node of the layout is defined as for placing the vertices bound to it: the node and its
 * bounds at the time of the lookup.
 */
final class NodeDefinition
{
	final Node2 node;
	final Rectangle3 bounds;

	NodeDefinition(final Node2 node, final Rectangle3 bounds)
	{
		this.node = node;
		this.bounds = bounds;
	}
}
