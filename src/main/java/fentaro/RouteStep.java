/*
 * Mutable step record: edges are appended in order through addEdge, while angle and cost start at
 * 0 as public fields for the caller to fill.
 */
package fentaro;

/**
 * One step of a node's route around a face: the consecutive edges between two group changes,
 * the angle (level difference) the step makes and the cost of bending in it.
 */
public class RouteStep {
	public final EdgeList edges = new EdgeList();
	public int angle;
	public int cost;

	public RouteStep() {
	}

	public final void addEdge(Edge e) {
		this.edges.add(e);
	}
}
