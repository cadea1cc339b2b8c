/*
 * Callback a graph invokes with each change event while the listener is registered.
 */
package fentaro;

/**
 * Receives the changes of a {@link Graph} it is registered with (see
 * {@link Graph#addGraphListener}): node created, removed or reinserted, as a {@link GraphEvent}.
 */
public interface GraphEventListener {
	void handleEvent(GraphEvent event);
}
