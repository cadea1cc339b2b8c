package fentaro;

/**
 * A priority store kept in a sorted tree ordered by key, then by node index.
 */

public final class HeapQueue implements PriorityStore {
	NodeMap map = null;
	private boolean built = false;
	private Graph source;
	private AvlTree heap = null;
	
	public HeapQueue(Graph graph) {
		source = graph;
		
		map = source.createNodeMap();
		
		this.init(map);
		
		built = true;
	}
	
	/**
	 * Creates the queue and inserts every node of the graph with its key.
	 * @param graph the graph/heap
	 * @param keyfn the key function for the vertices.
	 */
	public HeapQueue(Graph graph, PropertyReader keyfn) {
		source = graph;

		map = source.createNodeMap();
		
		init(map);
		
		NodeIterator iter = source.nodeSet.cursor();
		while (iter.valid()) {
			this.insert(iter.node(), keyfn.getInt(iter.node()));
			iter.next();
		}
		
		built = true;
	}
	
	/**Creates an empty heap with the given {@link NodeMap}*/
	@SuppressWarnings("unused")
	private HeapQueue(NodeMap nodeMap) {
		init(nodeMap);
		source = null;
		built = false;
	}

	private void init(NodeMap nodeMap) {
		map = nodeMap;
		
		// The tree orders nodes by the keys in map, so a key must not change while its node is in
		// the tree.
		heap = new AvlTree(new KeyOrderComparator(this, (byte) 0));
	}
	
	@Override
	public final boolean isEmpty() {
		return heap.isEmpty();
	}
	
	@Override
	public final boolean contains(Node2 item) {
		return heap.contains(item);
	}
	
	@Override
	public final void insert(Node2 item, int n) {
		// The key is written before add, because the comparator reads it while placing the node.
		map.setInt(item, n);
		heap.add(item);
	}
	
	@SuppressWarnings("unused")
	private void remove(Node2 item) {
		heap.delete(item);
	}
	
	@Override
	public final Node2 peek() {
		return (Node2) heap.peekMin();
	}
	
	@Override
	public final Node2 pop() {
		Node2 cand = peek();
		heap.delete(cand);
		return cand;
	}
	
	@Override
	public final void update(Node2 item, int newPriority) {
		// Delete, then rekey, then add: deleting after the key changed would search with the wrong
		// order.
		heap.delete(item);
		map.setInt(item, newPriority);
		heap.add(item);
		return;
	}
	
	@Override
	public final void clear() {
		heap.clear();
	}
	
	/**NodeMap is used for keys here.*/
	@Override
	public final int keyOf(Node2 item) {
		return map.getInt(item);
	}
	
	@Override
	public final void release() {
		heap.clear();
		// Only maps this queue created itself are disposed; the private constructor leaves built
		// false.
		if (built) source.disposeNodeMap(map);
	}
	
	@SuppressWarnings("unused")
	private static NodeMap getMap(HeapQueue queue) {
		return queue.map;
	}
}
