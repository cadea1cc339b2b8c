/*
 * Computes a cheapest path between two nodes with Dijkstra's method over integer edge costs.
 * Per-node distances, predecessor edges and heap keys are kept in node maps tied to one graph.
 * init creates these maps and the heap, findShortestPath reuses them for every query, and dispose
 * frees them. Each method checks the initialized flag, so they must run in that order.
 */
package fentaro;

public final class ShortestPathFinder {
	private NodeMap predecessors;
	private NodeMap distances;
	private PriorityStore heap;
	private NodeMap nodeKeys;
	private Graph graph;
	private boolean initialized = false;

	private void init(Graph graph) {
		if (this.initialized) {
			throw new RuntimeException("IntDSP.init(): already initialized !");
		}
		this.graph = graph;
		this.nodeKeys = this.graph.newNodeMap();
		this.heap = new HeapQueue(this.graph, this.nodeKeys);
		this.distances = this.graph.newNodeMap();
		this.predecessors = this.graph.newNodeMap();
		this.initialized = true;
	}

	private void dispose() {
		if (!this.initialized) {
			throw new RuntimeException("IntDSP.dispose(): not initialized !");
		}
		this.heap.release();
		this.graph.disposeNodeMap(this.nodeKeys);
		this.graph.disposeNodeMap(this.distances);
		this.graph.disposeNodeMap(this.predecessors);
		this.initialized = false;
	}

	private EdgeList findShortestPath(
		Node2 source,
		Node2 target,
		PropertyReader costs) {
		if (!this.initialized) {
			throw new RuntimeException("IntDSP.start(): not initialized !");
		}
		// initialization
		Node2 node;
		NodeSet nodes = this.graph.nodes;
		NodeIterator rut = nodes.cursor();
		while (rut.hasCurrent()) {
			node = rut.current();
			this.distances.set(node, Integer.MAX_VALUE);
			rut.advance();
		}
		// Only the source enters the heap at first; other nodes are inserted when an edge first
		// improves their distance.
		this.distances.set(source, 0);
		heap.clear();
		this.heap.insert(source, 0);
		while (!this.heap.isEmpty()) {
			Node2 current = this.heap.pop();
			int ddu = this.distances.getInt(current);
			// A popped node that was never reached means no path remains, so null is returned.
			if (ddu == Integer.MAX_VALUE) {
				return null;
			}
			if (current == target) {
				break;
			}
			// Follows only the outgoing list (firstOut/nextOut), so paths respect edge direction.
			Edge alpha = current.firstOut;
			while (alpha != null) {
				Node2 currentHead = alpha.opposite(current);
				int du = ddu + costs.getInt(alpha);
				if (du < this.distances.getInt(currentHead)) {
					if (this.heap.contains(currentHead)) {
						this.heap.update(currentHead, du);
					} else {
						this.heap.insert(currentHead, du);
					}
					this.distances.set(currentHead, du);
					this.predecessors.set(currentHead, alpha);
				}
				alpha = alpha.nextOut;
			}
		}
		if (this.distances.getInt(target) == Integer.MAX_VALUE) {
			return null;
		}
		EdgeList path = new EdgeList();
		if (target == source) {
			return path;
		}
		// Walks back from the target along predecessor edges and prepends each one, so the list
		// runs from source to target; target == source returned the empty path above because it
		// has no predecessor.
		node = target;
		Edge alpha = (Edge) this.predecessors.get(node);
		path.add(alpha);
		while (alpha.opposite(node) != source) {
			node = alpha.opposite(node);
			alpha = (Edge) this.predecessors.get(node);
			path.addFirst(alpha);
		}
		return path;
	}
}
