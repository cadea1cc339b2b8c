/*
 * Tree of LabeledTreeNodes with a map from each graph node to its tree node, used by nodeFor for
 * lookups. addNode sets the child's parent and depth through the constructor and registers it, but
 * does not add it to the parent's child list; callers must also call addChild. The root is made
 * with a null graph node and is not registered, so nodeFor never returns it.
 */
package fentaro;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SpanningTree extends TreeBase {

	protected Graph	graphData;
	protected Map	nodeMap	= new HashMap();

	public SpanningTree() {}

	public SpanningTree(Graph g) {
		this();
		graphData = g;
	}

	private static void init() {}

	private LabeledTreeNode createChild(LabeledTreeNode n, Node2 v) {
		return addNode(n, v);
	}

	public final LabeledTreeNode addNode(LabeledTreeNode parent, Node2 node) {
		LabeledTreeNode child = new LabeledTreeNode(parent, node);
		// Adding the same graph node twice replaces its earlier entry, so nodeFor returns the
		// newest tree node.
		if (node != null) {
			nodeMap.put(node, child);
		}
		return child;
	}

	private void clearRoot() {
		this.root = null;
	}

	private static void release() {}

	private void setGraphData(Graph g) {
		graphData = g;
	}

	public final void createRoot() {
		root = addNode((LabeledTreeNode) null, (Node2) null);
	}

	private void registerNode(Node2 key, LabeledTreeNode value) {
		nodeMap.put(key, value);
	}

	public final LabeledTreeNode nodeFor(Node2 node) {
		return (LabeledTreeNode) nodeMap.get(node);
	}

	private static Node2 keyOf(LabeledTreeNode n) {
		return n.getNode();
	}

	@Override
	public final String toString() {
        return TreeUtils.treeToString(this);
    }

	private void removeStaleKeys() {
		// Drops entries whose graph node has a null graph field, removing through the iterator so
		// the key set can change during the walk.
		Iterator iter = nodeMap.keySet().iterator();
		while (iter.hasNext()) {
			Node2 key = (Node2) iter.next();
			if (key.graph == null) {
				iter.remove();
			}
		}
	}

}
