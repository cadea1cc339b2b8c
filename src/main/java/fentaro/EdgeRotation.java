/*
 * Keeps all orientation data in HashMaps keyed by edge or node, so it needs no index arrays, and
 * missing entries read as 0 or null. getDirection, getInt and their setters are other names for
 * the edge state. attach switches the graph that the two checks read to the embedding's graph and
 * installs an EdgeStateMirror there. dispose empties every map.
 */
package fentaro;

import java.util.HashMap;

/**
 * The orientation of a planar embedding: a state per edge (0 outgoing, 1 incoming, 2 both ways;
 * also read as a plain int per edge) and, per node, the first incoming and first outgoing edge and
 * the first and last edge of its rotation.
 */
public class EdgeRotation {
	private Graph graph;
	private HashMap states = new HashMap();
	private HashMap firstIncoming = new HashMap();
	private HashMap firstOutgoing = new HashMap();
	private HashMap firstEdges = new HashMap();
	private HashMap lastEdges = new HashMap();

	public EdgeRotation(LayoutGraph graph) {
		this.graph = graph;
	}

	/**
	 * Binds the orientation to the graph of the planar embedding; edges the embedding splits keep
	 * their states on the pieces.
	 */
	public final void attach(Flags2 embedding) {
		this.graph = embedding.getGraph();
		embedding.setMirror(new EdgeStateMirror(this, embedding));
	}

	public final void dispose() {
		states.clear();
		firstIncoming.clear();
		firstOutgoing.clear();
		firstEdges.clear();
		lastEdges.clear();
	}

	public final int getEdgeState(Edge e) {
		Integer s = (Integer) states.get(e);
		// An unset edge reads 0, the outgoing state.
		return s == null ? 0 : s.intValue();
	}

	public final void setEdgeState(Edge e, int state) {
		states.put(e, Integer.valueOf(state));
	}

	public final int getDirection(Edge e) {
		return getEdgeState(e);
	}

	public final void setDirection(Edge e, int direction) {
		setEdgeState(e, direction);
	}

	public final int getInt(Edge e) {
		return getEdgeState(e);
	}

	public final void setInt(Edge e, int value) {
		setEdgeState(e, value);
	}

	public final Edge getFirstIncoming(Node2 v) {
		return (Edge) firstIncoming.get(v);
	}

	public final void setFirstIncoming(Node2 v, Edge e) {
		firstIncoming.put(v, e);
	}

	public final Edge getFirstOutgoing(Node2 v) {
		return (Edge) firstOutgoing.get(v);
	}

	public final void setFirstOutgoing(Node2 v, Edge e) {
		firstOutgoing.put(v, e);
	}

	public final Edge firstEdge(Node2 v) {
		return (Edge) firstEdges.get(v);
	}

	public final void setFirstEdge(Node2 v, Edge e) {
		firstEdges.put(v, e);
	}

	public final Edge lastEdge(Node2 v) {
		return (Edge) lastEdges.get(v);
	}

	public final void setLastEdge(Node2 v, Edge e) {
		lastEdges.put(v, e);
	}

	/**
	 * Whether the graph is an st-graph: acyclic, with exactly one node without incoming edges
	 * and exactly one without outgoing edges.
	 */
	public final boolean isStGraph() {
		Node2[] nodes = graph.getNodeArray();
		int sources = 0, sinks = 0;
		java.util.HashMap indeg = new java.util.HashMap();
		java.util.ArrayDeque queue = new java.util.ArrayDeque();
		// Counts sources and sinks and puts every source in the queue. Each node's inDegree is
		// copied into indeg as a countdown, so the graph's own degrees stay unchanged.
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i].inDegree == 0) {
				sources++;
				queue.add(nodes[i]);
			}
			if (nodes[i].outDegree == 0) {
				sinks++;
			}
			indeg.put(nodes[i], Integer.valueOf(nodes[i].inDegree));
		}
		// Returns false at once unless there is exactly one source and exactly one sink. A single
		// node without edges is both, and passes. An empty graph has no source and fails.
		if (sources != 1 || sinks != 1) {
			return false;
		}
		int seen = 0;
		// Kahn's topological sort: a node joins the queue once its remaining in-count reaches 0.
		// Nodes on a cycle never do, so seen falls short of the node count.
		while (!queue.isEmpty()) {
			Node2 v = (Node2) queue.poll();
			seen++;
			for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
				Node2 w = ec.current().target;
				int d = ((Integer) indeg.get(w)).intValue() - 1;
				indeg.put(w, Integer.valueOf(d));
				if (d == 0) {
					queue.add(w);
				}
			}
		}
		return seen == nodes.length;
	}

	/**
	 * Whether every node is bimodal: around it, the incoming edges and the outgoing edges each
	 * form one contiguous block.
	 */
	public final boolean isTwoSided() {
		Node2[] nodes = graph.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			Node2 v = nodes[i];
			// Counts switches between incoming and outgoing edges around the node, including the
			// wrap from the last edge back to the first.
			int changes = 0;
			Boolean first = null, prev = null;
			for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
				// A self-loop has v as its target, so it is counted as incoming.
				Boolean in = Boolean.valueOf(ec.current().target == v);
				if (first == null) {
					first = in;
				} else if (!in.equals(prev)) {
					changes++;
				}
				prev = in;
			}
			// Edges in, in, out give one inner switch plus the closing one, so 2, and the node
			// passes. In, out, in, out gives 3 plus 1, so 4, and it fails. A node with no edges
			// leaves prev null and passes.
			if (prev != null && !prev.equals(first)) {
				changes++;
			}
			// A bimodal node has 0 or 2 switches. More means the incoming or outgoing edges form
			// more than one block.
			if (changes > 2) {
				return false;
			}
		}
		return true;
	}
}
