package fentaro;

/**
 * Depth-first search based collector of the nodes along a chain of a graph.
 */
final class ChainFinder {

    Graph graph;
    /**
     * Holds one DfsState per node. A dfsNum of 0 means the node has not been reached yet.
     */
    NodeMap states;
    NodeMap visited;
    NodeMap parentEdges;
    /**
     * Per node, the edge through which its low point was last lowered.
     */
    NodeMap lowEdges;
    /**
     * Per node, the tree edge used to reach it. Both ends of the root edge map to that edge.
     */
    NodeMap nodeMarks;
    PropertyStore edgeMarks;


    public ChainFinder(Graph graph) {
        this.graph = graph;
    }

    /**
     * Collects the chain starting with the first edge of the first node
     * that is not a self-loop.
     */
    public final NodeList findChain() {
        // find an node to start
        Node2 node1;
        // Needs a non-empty graph whose first node has an edge that is not a self-loop. Otherwise
        // edge1 stays null.
        node1 = this.graph.firstNode();

        // find the first edge of the node that is not a self-loop
        Edge edge1 = null;
        EdgeCursor cursor1; 
        cursor1 = node1.incidentEdges();
        while (cursor1.hasNext()) {
            Edge edge2;
            if (!(edge2 = cursor1.current()).isSelfLoop()) {
                edge1 = edge2;
                break;
            }
            cursor1.next();
        }

        return this.collectChain(edge1);
    }


    public final NodeList collectChain(Edge edge1) {
        NodeList chain1 = new NodeList();

        this.visited = this.graph.createNodeMap();
        this.states = this.graph.createNodeMap();
        this.nodeMarks = this.graph.createNodeMap();
        this.lowEdges = this.graph.createNodeMap();
        this.edgeMarks = this.graph.createEdgeMap();

        // root the graph on the given edge
        Node2 node1 = edge1.source;
        Node2 node2 = edge1.target;
        this.nodeMarks.set(node2, edge1);
        this.nodeMarks.set(node1, edge1);

        NodeIterator nodeIter1 = this.graph.nodes.nodeCursor();
        while (nodeIter1.hasNext()) {
            this.states.set(nodeIter1.node(), new DfsState());
            nodeIter1.next();
        }

        // compute the dfs numbers and low points
        DfsState dfsState1;
        (dfsState1 = (DfsState) this.states.get(node2)).dfsNum = 1;
        dfsState1.lowPoint = 1;
        this.assignDfs(node1, (DfsState) this.states.get(node1), 2);

        // Both ends are visited so that every path collected later stops at them.
        this.visited.setBool(node1, true);
        this.visited.setBool(node2, true);

        // start collecting vertices
        this.edgeMarks.setBool(edge1, true);
        
        NodeList queue1;
        (queue1 = new NodeList()).addFirst(node2);
        queue1.addFirst(node1);

        // scan depth search path edges for paths to the dfs root
        NodeList path1 = new NodeList();
        // Nodes are inserted behind the current list node while the loop runs, so they are scanned
        // later in the same loop.
        for (ListNode2 node = queue1.head; node != null; node = node.next) {
            Node2 current = (Node2) node.value;
            chain1.addLast(current);
            
            // run through the edges of the current node
            EdgeCursor cursor2 = current.incidentEdges();
            while (cursor2.hasNext()) {
                // check if the edge was not visited
                Edge edge3 = cursor2.current();
                if (!this.edgeMarks.getBool(edge3)) {
                    // mark the edge as visited
                    this.edgeMarks.setBool(edge3, true);   

                    Node2 other = edge3.opposite(current);
                    if (!(current == other)) {
                        path1.clear();
                        // check if the edge is the tree edge to the other node
                        if (this.nodeMarks.get(other) == edge3) {
                            // collect the path along the low point edges
                            this.collectPath(other, path1, this.lowEdges);
                            for (ListNode2 nextNode 
                                    = path1.head; nextNode != null; 
                                    nextNode = nextNode.next) {
                                queue1.insertAfter(nextNode.value, node);
                            }
                        } else {               
                            // compare the dfs numbers of the current node and 
                            // the other node
                            int otherNum = ((DfsState) 
                                this.states.get(other)).dfsNum;
                            int currentNum = ((DfsState) 
                                this.states.get(current)).dfsNum;

                            // Only edges leading to a node with a higher number are followed, and
                            // that path goes along tree edges.
                            if (currentNum < otherNum) {
                                // collect the path along the tree edges
                                this.collectPath(other, path1, this.nodeMarks);
                                for (ListNode2 nextNode 
                                        = path1.head; nextNode != null; 
                                        nextNode = nextNode.next) {
                                    queue1.insertAfter(nextNode.value, node);
                                }
                            }
                        }
                    }
                }

                cursor2.next();
            }
        }

        // release the allocated data structures
        this.graph.disposeNodeMap(this.visited);
        this.graph.disposeNodeMap(this.states);
        this.graph.disposeNodeMap(this.nodeMarks);
        this.graph.disposeNodeMap(this.lowEdges);
        this.graph.disposeEdgeMap(this.edgeMarks);

        return chain1;
    }

    //  Returns the next unused dfs number.
    private int assignDfs(Node2 current, DfsState currentState, int dfsNum) {
        // Recursion depth grows with the length of the search path.
        currentState.dfsNum = dfsNum;
        currentState.lowPoint = dfsNum;  
        ++dfsNum;

        // run through the edges of the current node
        EdgeCursor cursor1 = current.incidentEdges();
        while (cursor1.hasNext()) {
            // get the other edge vertex
            Edge edge1 = cursor1.current();
            Node2 other = edge1.opposite(current);
            // Self-loops are skipped, so they never change low points.
            if (!(current == other)) {
                // get the dfs state of the other node
                DfsState otherState;
                otherState = (DfsState) this.states.get(other);
                if (otherState.dfsNum == 0) {
                    // mark edge to target
                    this.nodeMarks.set(other, edge1);    

                    // recursively execute the dfs method 
                    // with new parent connection for the edge
                    dfsNum = this.assignDfs(other, otherState, dfsNum);

                    // compare the lowlink values
                    if (otherState.lowPoint < currentState.lowPoint) {
                        // lowlink found
                        currentState.lowPoint = otherState.lowPoint;  

                        // mark edge to the lowlink
                        this.lowEdges.set(current, edge1);
                    }
                } else {
                    // An already numbered node lowers the low point only through its own number,
                    // not through its low point.
                    if (otherState.dfsNum < currentState.lowPoint) {
                        // lowlink found
                        currentState.lowPoint = otherState.dfsNum;  

                        // mark edge to the lowlink
                        this.lowEdges.set(current, edge1);
                    }
                }
            }
            cursor1.next();
        }

        return dfsNum;
    }

    // Collects the path nodes from the start node along the given parent
    // map in reverse order, marking nodes and edges on the way. Stops at
    // the first visited node, which is not added.
    private void collectPath(Node2 start, NodeList path, NodeMap parentMap) {
        Edge edge;
        while (!this.visited.getBool(start)) {
            // Every unvisited node on the way needs an entry in parentMap.
            edge = (Edge) parentMap.get(start);

            path.addFirst(start);
            this.visited.setBool(start, true);                    
            this.edgeMarks.setBool(edge, true);

            start = edge.opposite(start);    
        }
    }

}
