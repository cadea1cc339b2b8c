/*
 * Groups the nodes of a layout graph into clusters: it adds one new center node per cluster and
 * publishes grouping values through a ClusterStore. Chain root nodes are first bypassed by
 * temporary edges, and their own edges are marked for removal. The graph is then subdivided and
 * handed to a Clusterer whose strategy depends on the owner's clusterRatio. Afterwards the
 * temporary edges are deleted. releaseClusters undoes the result by deleting the center nodes and
 * clearing the store's entries.
 */
package fentaro;

final class GraphClusterer
{
	LayoutGraph graph;
	/**
	 * Null until assignClusters runs; it then holds every value published on the graph for
	 * grouping.
	 */
	ClusterStore clusters;
	/**
	 * One created node per cluster; centers[i] stands for cluster index i as written into
	 * groupInfoMap.
	 */
	Node2[] centers;
	final LayoutContext owner;
	
	public GraphClusterer(final LayoutContext context, final LayoutGraph graph)
	{
		this.owner = context;
		this.clusters = null;
		this.centers = null;
		this.graph = graph;
	}
	
	/**
	 * flagMap limits which nodes get a parent assignment, and null admits every node. It is also
	 * written to for each center and published under FIXED_NODE_KEY.
	 */
	private void assignClusters(final NodeMap flagMap)
	{
		int c = 0;
		final NodeList nodes = new NodeList();
		final NodeList rootNodes = new NodeList();
		final NodeMap chainMap = Containers.newObjectMap();
		final NodeMap groupInfoMap = Containers.newObjectMap();
		final NodeMap featureMap = Containers.newObjectMap();
		final AdjacencyIndex adj1 = new AdjacencyIndex(this.graph);
		
		for (NodeCursor cursor = this.graph.nodes.cursor(); cursor.hasCurrent(); cursor.advance()) {
			Node2 currentNode = cursor.current();
			
			// -1 means no cluster, and a node keeps it unless the clusterer writes an index back.
			groupInfoMap.put(currentNode, -1);
			
			if (flagMap == null || flagMap.contains(currentNode)) {
				nodes.add(currentNode);
			}
			
			// A chain node with no chain node of its own becomes a root.
			chainMap.put(currentNode, adj1.isChain(currentNode));
			featureMap.put(currentNode, adj1.getChainNode(currentNode));
			
			if (adj1.isChain(currentNode) && adj1.getChainNode(currentNode) == null) {
				rootNodes.add(currentNode);
			}
		}
		
		// Temporary bypass edges, all deleted again once clustering is done.
		EdgeList edges = new EdgeList();
		
		for (NodeCursor cursor = rootNodes.cursor(); cursor.hasCurrent(); cursor.advance()) {
			Node2 currentNode = cursor.current();
			
			// For each root, this adds an edge to the root from the source of every incoming-list
			// edge whose target is not the root.
			for (EdgeCursor cursor2 = adj1.incomingOf(currentNode).firstValue(); cursor2.hasCurrent(); cursor2.advance()) {
				Edge edge;
				
				if ((edge = cursor2.current()).target != currentNode) {
					edges.add(this.graph.createEdge(edge.source, currentNode));
				}
			}
		}
		
		// The index is rebuilt after the new edges exist, so the outgoing lookups below see the
		// current graph.
		adj1.release();
		AdjacencyIndex adj = new AdjacencyIndex(this.graph);
		
		for (NodeCursor cursor1 = rootNodes.cursor(); cursor1.hasCurrent(); cursor1.advance()) {
			Node2 currentNode = cursor1.current();
			
			for (EdgeCursor cursor2 = adj.outgoingOf(currentNode).firstValue(); cursor2.hasCurrent(); cursor2.advance()) {
				Edge edge;
				
				if ((edge = cursor2.current()).source != currentNode) {
					edges.add(this.graph.createEdge(currentNode, edge.target));
				}
			}
		}
		
		// Edges of the roots are only marked here; they are dropped by removeMarked after the
		// second index is released.
		GraphRemover remover = new GraphRemover(this.graph);
		
		for (NodeCursor cursor = rootNodes.cursor(); cursor.hasCurrent(); cursor.advance()) {
			Node2 currentNode2 = cursor.current();
			remover.removeEdges(adj.edgesOf(currentNode2));
		}
		
		adj.release();
		remover.removeMarked();
		
		// An empty graph yields zero clusters and therefore no centers.
		if (this.graph.nodes.isEmpty()) {
			c = 0;
		}
		else {
			if (0 > this.graph.nodes.count) {
				throw new IllegalArgumentException("minGroupCount (0) must not be greater than graph.N() (" + this.graph.nodes.count + ")");
			}
			
			SubdividedGraph sub = new SubdividedGraph(this.graph);
			NodeMap origNodeToSubNode = sub.createNodeMap();
			sub.fillFromOriginal(sub.nodes.cursor(), groupInfoMap, origNodeToSubNode);
			(new GraphRemover(sub)).removeMarked();
			
			Clusterer clusterer = new Clusterer();
			
			// A ratio outside [0,1] falls back to 0.5.
			double ratio = this.owner.clusterRatio;
			if (ratio < 0 || ratio > 1) {
				ratio = 0.5;
			}
			
			if (ratio < 0 || ratio > 1) {
				throw new IllegalArgumentException("Ratio must be within [0,1]");
			}
			else {
				clusterer.balanced = true;
				clusterer.setLevels(2);
				clusterer.maxSize = Integer.MAX_VALUE;
				clusterer.setDepth(4);
				clusterer.setStrategy(0);
				clusterer.randomize = false;
				clusterer.weight = 1;
				clusterer.reset();
				
				// Above 0.84 picks strategy 0, above 0.69 strategy 1, above 0.29 strategy 1 with
				// weight 4, otherwise strategy 2 after a reset; the 0.5 fallback therefore picks
				// strategy 1 with weight 4.
				if (ratio > 0.84) {
					clusterer.setStrategy(0);
				}
				else if (ratio > 0.69) {
					clusterer.setStrategy(1);
				}
				else if (ratio > 0.29) {
					clusterer.setStrategy(1);
					clusterer.weight = 4;
				}
				else {
					clusterer.setStrategy(2);
					clusterer.reset();
				}
				
				clusterer.setLevels(0);
				clusterer.maxSize = Integer.MAX_VALUE;
				// The returned count sizes the centers array, and fillFromNew copies each node's
				// cluster index back into groupInfoMap.
				c = clusterer.cluster(sub, origNodeToSubNode);
				sub.fillFromNew(this.graph.nodes.cursor(), origNodeToSubNode, groupInfoMap);
			}
		}
		
		remover.pruneNodesAndEdges();
		
		// Removes the bypass edges so that only the graph's own edges remain, plus those of the
		// new centers.
		for (EdgeCursor cursor = edges.firstValue(); cursor.hasCurrent(); cursor.advance()) {
			this.graph.removeEdge(cursor.current());
		}
		
		this.centers = new Node2[c];
		
		this.clusters = new ClusterStore(this.graph);
		
		// Each center is a 1 by 1 node, marked as a group in chainMap and flagged in flagMap.
		for (int i = 0; i < this.centers.length; ++i) {
			this.centers[i] = this.graph.createNode();
			this.graph.setSize(this.centers[i], 1, 1);
			chainMap.put(this.centers[i], true);
			flagMap.put(this.centers[i], true);
		}
		
		this.clusters.setValue(GroupingKeys.GROUP_KEY, chainMap);
		
		// Only nodes admitted by flagMap get a center as parent, and cluster index i maps to
		// centers[i].
		for (NodeCursor cursor = nodes.cursor(); cursor.hasCurrent(); cursor.advance()) {
			Node2 currentNode = cursor.current();
			int itr;
			
			if ((itr = groupInfoMap.getInt(currentNode)) >= 0) {
				featureMap.put(currentNode, this.centers[itr]);
			}
		}
		
		this.clusters.setValue(GroupingKeys.PARENT_NODE_ID_KEY, featureMap);
		// Each node serves as its own id.
		this.clusters.setValue(GroupingKeys.NODE_ID_KEY, new IdentityMapper2(this));
		this.clusters.setValue(LayoutContext.FIXED_NODE_KEY, flagMap);
	}
	
	public final void releaseClusters()
	{
		// Deletes every center node created by assignClusters; the null checks let this run before
		// any clustering.
		if (this.centers != null) {
			for (int i = 0; i < this.centers.length; ++i) {
				this.graph.removeNode(this.centers[i]);
			}
		}
		
		if (this.clusters != null) {
			ClusterStore clusters = this.clusters;
			
			// restore the graph's previous values for every key that was replaced
			for (ClusterEntry entry2 : (Iterable<ClusterEntry>)clusters.entries) {
				clusters.graph.removeValue(entry2.key);
				
				if (entry2.value != null) {
					clusters.graph.setValue(entry2.key, entry2.value);
				}
			}
			
			// Clearing the entries keeps a second call from restoring values again.
			clusters.entries.clear();
		}
	}
}
