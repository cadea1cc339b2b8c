/*
 * Brings the owner's current GraphAdapter in line with its underlying graph. It removes nodes
 * whose data key is no longer in the graph and creates a node for every key without a live one.
 * Edges are synced last, once the node set is final.
 */
package fentaro;

import java.util.HashSet;
import java.util.Iterator;

final class PruneLayoutTask implements Runnable {
	final CoreLayouter owner;

	PruneLayoutTask(CoreLayouter owner1) {
		owner = owner1;
	}

	@Override
	public final void run() {
		GraphAdapter adapter1;

		GraphAdapter adapter2 = adapter1 = (GraphAdapter) owner.currentGraph;
		// The graph's nodes are copied into a set first, so each membership test below is a hash
		// lookup.
		HashSet set = new HashSet();
		Iterator iterator = adapter2.graph.nodes();

		while (iterator.hasNext()) {
			set.add(iterator.next());
		}

		NodeIterator nodeIterator1 = adapter2.nodeList.cursor();

		while (nodeIterator1.hasNext()) {
			Node2 node1 = nodeIterator1.current();
			if (!set.contains(adapter2.getNodeData(node1))) {
				adapter2.removeNode(node1);
			}

			// The cursor advances whether or not the current node was removed.
			nodeIterator1.advance();
		}

		Iterator iterator1 = set.iterator();

		while (iterator1.hasNext()) {
			Object key = iterator1.next();
			Node2 node2;
			// A key gets a new node when it has none or its node belongs to no graph.
			if ((node2 = adapter2.getNodeFor(key)) == null || !(node2 != null && node2.graph != null)) {
				adapter2.createNode(key);
			}
		}

		adapter1.syncEdges();
	}
}
