/*
 * Adds two rank indices, four port indices and two neighbour nodes to NodeLanes.
 */
package fentaro;

final class EdgeRouteState extends NodeLanes {
	int[] rankIndex = new int[2];
	int[] portIndex = new int[4];
	Node2[] neighbours = new Node2[2];

	EdgeRouteState(final Bounds4 graph) {
		super(graph);
	}
}
