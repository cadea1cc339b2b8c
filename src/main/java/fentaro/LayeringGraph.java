/*
 * Contract only: every edit goes through these calls, and several return the new edge or dummy
 * node so the caller can keep working on it.
 */
package fentaro;

/**
 * Editing operations of a layered layout on its graph: dummy nodes for long and labeled edges,
 * rerouting of edge ends, and temporary port constraints. The layouter that runs the phases
 * provides it; the phases call it.
 */
public interface LayeringGraph
{
	// Sets a temporary port constraint at the source (source set) or target end of the edge;
	// returns the edge's info with the new constraint.
	TileContext labelEdge(Edge edge, boolean source, Constraint constraint);

	void setPortConstraint(Edge edge, boolean source, Constraint constraint);

	/**
	 * Replaces the edge by one from newSource to newTarget (keeping its data); the flags tell
	 * whether source and target end keep their ports. Returns the new edge.
	 */
	Edge reroute(Node2 newSource, Node2 newTarget, Edge edge, boolean keepSourcePort, boolean keepTargetPort);

	void reroutePair(Node2 newSource, Node2 newTarget, Edge edge, boolean keepSourcePort, boolean keepTargetPort);

	void createSourceSegment(Node2 from, Node2 to, Edge edge, boolean keepSourcePort, boolean keepTargetPort);

	void createTargetSegment(Node2 from, Node2 to, Edge edge, boolean keepSourcePort, boolean keepTargetPort);

	/**
	 * Default: adding an edge is the same as creating its source segment, with every argument
	 * passed through unchanged.
	 */
	default void addEdge(Node2 from, Node2 to, Edge edge, boolean keepSourcePort, boolean keepTargetPort)
	{
		createSourceSegment(from, to, edge, keepSourcePort, keepTargetPort);
	}

	/**
	 * Default: a reversed edge is created as a target segment, with the same arguments.
	 */
	default void addReversedEdge(Node2 from, Node2 to, Edge edge, boolean keepSourcePort, boolean keepTargetPort)
	{
		createTargetSegment(from, to, edge, keepSourcePort, keepTargetPort);
	}

	// Moves the edge to run from source to target; returns the edge.
	Edge moveEdge(Node2 source, Node2 target, Edge edge);

	// A dummy node for the label in the layer.
	Node2 addLabeled(Node3 layer, Object label);

	// A dummy node of the edge in the layer.
	Node2 connectTo(Node3 layer, Edge edge);

	// A dummy node of the edge in the layer, carrying the label.
	Node2 connectWith(Node3 layer, Edge edge, Object label);

	void removeEdge(Edge edge);

	// Removes the dummy structure of the edge.
	void clearEdge(Edge edge);

	Object getEdgeInfo(Edge edge);
}
