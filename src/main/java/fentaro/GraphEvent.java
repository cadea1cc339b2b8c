/*
 * Immutable pair of an event type code and the element it concerns, passed as it is to graph
 * listeners.
 */
package fentaro;

/**
 * A change of a graph, handed to its listeners: the kind of change and the element it concerns.
 * Types: 0 node created, 2 node removed, 6 node reinserted, 8 and 9 before and after a change of
 * an edge's data.
 */
public class GraphEvent {
	public final int type;
	public final Object data;

	public GraphEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}
}
