package fentaro;

final class ReachabilityWalker {
    private AdjacencyIndex graph;

    /**
     * The wrapper enabling removal of nodes and edges.
     */
    GraphRemover cursor;

    /**
     * The enclosing layouter.
     */
    final RecursiveGroupLayouter owner;

    /**
     * Initializes an instance to use the specified graph instance.
     */
    ReachabilityWalker(final RecursiveGroupLayouter owner,
                    final Graph graph,
                    final AdjacencyIndex order) {
        super();
        this.owner = owner;
        this.graph = order;
        this.cursor = new GraphRemover(graph);
    }

    /**
     * Collects the nodes below the given root by a breadth first search over
     * the child relation and hands them to the remover.
     */
    public final void traverse(Node2 root) {
        cursor.removeAllNodes();

        // A root that is not a group node is handed over alone with its edges, with no descent
        // below it.
        if ((root != null) && (! owner.isGroupNode(root))) {
            cursor.removeNodeWithEdges(root, false);
            return;
        }

        // The buffer to collect nodes for removal.
        NodeList path = new NodeList();

        // Breadth-first search. Group nodes below root are collected but not entered, and children
        // are added only for nodes that pass shouldProcess.
        NodeList list = new NodeList(graph.childrenOf(root));

        while (! list.isEmpty()) {
            Node2 node = list.pollFirst();
            path.add(node);

            if (owner.shouldProcess(node, graph) &&
                    (! owner.isGroupNode(node))) {
                list.addAll(graph.childrenOf(node));
            }
        }

        cursor.removeNodeBatch(path);
    }

    private void finish() {
        cursor.pruneNodesAndEdges();

    }
}
