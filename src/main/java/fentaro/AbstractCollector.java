/*
 * Produces a breadth-first node order that covers every component of a graph. init or setGraph
 * must set the graph before collect runs, and subclasses steer the start node through isPreferred.
 */
package fentaro;

import java.util.ArrayDeque;
import java.util.Random;

/**
 * Orders the nodes of a graph for the planarization: breadth first from a start node, so every
 * node after the first of its component has a neighbour earlier in the order. The start node is
 * the first node, or a random one when randomized is set.
 */
public class AbstractCollector {
	protected Graph context;
	public boolean randomized;
	/**
	 * Seeded with 0, so the sequence of random start nodes is the same in every run of the
	 * program.
	 */
	private final Random random = new Random(0);

	public AbstractCollector() {
	}

	public void init(Graph graph) {
		this.context = graph;
	}

	public void setGraph(Graph graph) {
		this.context = graph;
	}

	/** Whether start should be visited before the other nodes. */
	protected boolean isPreferred(Node2 start) {
		return false;
	}

	/** Clears order and fills it with all nodes of the graph. */
	public void collect(NodeList order) {
		order.clear();
		Node2[] nodes = context.getNodeArray();
		if (nodes.length == 0) {
			return;
		}
		// Sized by nodeCount(), so every node's index() must lie below it.
		boolean[] seen = new boolean[context.nodeCount()];
		int first = randomized ? random.nextInt(nodes.length) : 0;
		for (int i = 0; i < nodes.length; i++) {
			// A preferred node is taken as the start only when not randomized, and the first
			// preferred node in array order wins.
			if (isPreferred(nodes[i]) && !randomized) {
				first = i;
				break;
			}
		}
		ArrayDeque queue = new ArrayDeque();
		for (int k = 0; k < nodes.length; k++) {
			// Wrap-around walk: with 5 nodes and first = 3, the starts tried are 3, 4, 0, 1, 2, so
			// every component is reached; each unseen start opens a new search.
			Node2 start = nodes[(first + k) % nodes.length];
			if (seen[start.index()]) {
				continue;
			}
			// Marked when queued rather than when dequeued, so a node reachable over several edges
			// is queued only once.
			seen[start.index()] = true;
			queue.add(start);
			while (!queue.isEmpty()) {
				Node2 v = (Node2) queue.poll();
				order.add(v);
				for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
					Node2 w = ec.current().opposite(v);
					if (!seen[w.index()]) {
						seen[w.index()] = true;
						queue.add(w);
					}
				}
			}
		}
	}
}
