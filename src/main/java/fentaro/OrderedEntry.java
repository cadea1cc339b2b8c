/*
 * Pairs a node with a direction flag and an integer order, the key that SegmentOrderComparator
 * sorts by.
 */
package fentaro;

final class OrderedEntry
{
	Node2 node;
	boolean forward;
	int order;

	OrderedEntry( Node2 node, boolean forward, int order )
	{
		this.node = node;
		this.forward = forward;
		this.order = order;
	}
}
