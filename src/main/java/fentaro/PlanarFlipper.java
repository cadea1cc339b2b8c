package fentaro;

/**
 * Checks the large edge groups of a graph by searching separating chains,
 * orienting them and testing whether the components they separate can be
 * arranged without conflicts.
 */
final class PlanarFlipper {

    /**
     * Set at the start of reduceGraph. Every other method works on this graph, so reduceGraph has
     * to run first.
     */
    Graph graph;

    /**
     * Checks every edge group of at least nine edges. Returns false as soon
     * as a group exceeds the planar edge bound or its candidate chain
     * cannot be resolved.
     */
    private boolean reduceGraph(Graph graph) {
        // Stored so that flipChain, findComponents and the checks act on the same graph.
        this.graph = graph;

        GraphRemover remover1 = new GraphRemover(graph);
        // These edges stay hidden until the very end, so store1 only records the edges still
        // visible after this call.
        remover1.hideRedundantEdges();

        // remember the original source of every edge to restore it later
        PropertyStore store1 = graph.createEdgeMap();
        // Records the source of each visible edge. The reversals done by flipChain during the
        // checks are undone against these values afterwards.
        EdgeCursor cursor1 = graph.edges.edgeCursor();
        while (cursor1.hasNext()) {
            store1.set(cursor1.current(), cursor1.current().source);
            cursor1.next();
        }
        
        // split the graph in edge groups
        EdgeList[] groups = BiconnectedUtil.biconnectedComponents(graph);

        GraphRemover remover2 = new GraphRemover(graph);
        // From here on, only the edges of the group being checked are in the graph. The 3n - 6
        // test therefore counts that group's edges alone.
        remover2.hideAllEdges();

        // check the groups one at a time until one fails
        boolean changed = true;
        // The loop stops at the first group that fails. If no group has nine or more edges,
        // changed stays true and the method returns true.
        for (int i = 0; (i < groups.length) && changed; ++i) {
            EdgeList group1;
            // Groups with fewer than nine edges are skipped, so their edges stay hidden until
            // remover2.restoreAll.
            if ((group1 = groups[i]).size() < 9) {
                continue;
            }

            // bring the edges of the group back into the graph
            GraphRemover.restoreEdges(graph, group1.cursor());

            // only groups within the planar edge bound 3n - 6 are checked
            if (graph.edges.count <= 3 * graph.nodes.count - 6) {
                // consider edge groups as candidate cuts
                EdgeList candidate1;  
                EdgeList candidate2;
                // The steps from here to the checkFlip call match tryFlipCandidate and
                // selectCandidate, so a change to one needs the same change in the others.
                candidate1 = GraphCuts.collectTreeEdges(graph, false);

                // select the candidate edge group to flip
                if (!candidate1.isEmpty()) {
                    candidate2 = candidate1;

                    // orient the candidate edges as a chain
                    if (candidate2.size() > 1) {
                        // Chooses the start of the chain. For (a,b),(b,c), edge1.target b touches
                        // edge2, so the chain starts at a. For (b,a),(b,c), a is not shared, so it
                        // starts at a as well.
                        Edge edge1 = (Edge) candidate2.get(0);
                        Edge edge2 = (Edge) candidate2.get(1);

                        // check if the first two edges share the target of the first
                        if ((edge1.target == edge2.target) || (edge1.target == edge2.source)) {
                            this.flipChain(candidate2, edge1.source);
                        } else {
                            this.flipChain(candidate2, edge1.target);
                        }
                    } else if (candidate2.size() == 1) {
                        // With a single edge, starting at its own source means flipChain reverses
                        // nothing.
                        this.flipChain(candidate2, ((Edge) candidate2.head.value).source);
                    }
                
                    // test the connected components of the flipped cut
                    LinkedNodeList comps1;
                    // The components are computed after orienting, because findComponents only
                    // marks edge sources as chain nodes.
                    comps1 = this.findComponents(candidate1);
                    if (comps1.size() == 0) {
                        // A chain that separates nothing becomes an empty candidate, and that
                        // counts as a pass below.
                        candidate2 = new EdgeList();
                    } else if (comps1.size() == 1) {
                        // A single component is checked with a split candidate. That needs two
                        // chain edges whose source has a degree above two.
                        candidate2 = this.splitCandidate(candidate1);
                    } else {
                        candidate2 = candidate1;
                    }
                } else {
                    candidate2 = candidate1;
                }

                // an empty candidate needs no further check
                if (candidate2.isEmpty()) {
                    changed = true;
                } else {
                    changed = this.checkFlip(candidate2);
                }
            } else {
                // A group above the bound fails at once, which also ends the loop.
                changed = false;
            }

            // remove the edges of the group and the nodes left without edges
            EdgeCursor cursor2 = group1.cursor();
            Graph graph1 = graph;
            cursor2.rewind();
            while (cursor2.hasNext()) {
                Edge edge3 = cursor2.current();
                // The contains test avoids removing an edge that is already gone from the graph.
                if (graph1.contains(edge3)) {
                    graph1.removeEdge(edge3);
                }
                // Nodes left without edges are hidden until remover2.restoreAll, so they no longer
                // add to the node count that later groups compare against 3n - 6.
                if (edge3.source.degree() == 0) {
                    remover2.hideNode(edge3.source);
                }
                if (edge3.target.degree() == 0) {
                    remover2.hideNode(edge3.target);
                }
                cursor2.next();
            }
        }
        // This must run before the reversal loop, so that every edge recorded in store1 is visible
        // again.
        remover2.restoreAll();

        // reverse every edge whose source differs from the remembered one
        EdgeCursor cursor3 = graph.edges.edgeCursor();
        while (cursor3.hasNext()) {
            Edge edge4 = cursor3.current();
            // This undoes the reversals made by flipChain. An edge that was reversed twice is back
            // at its recorded source and is left alone.
            if (((Node2) store1.get(edge4)) != edge4.source) {
                graph.reverseEdge(edge4);
            }
            cursor3.next();
        }

        graph.disposeEdgeMap(store1);
        // Runs last. Edges hidden here were never recorded in store1, so the reversal loop must
        // not see them.
        remover1.restoreAll();

        // This is the result of the last group checked. It is false only if some group failed.
        return changed;
    }


    // selects and orients a candidate chain, then checks it
    private boolean tryFlipCandidate() {
        // consider edge groups as candidate cuts
        EdgeList candidate1;
        EdgeList candidate2;
        // Same steps as the per-group block in reduceGraph, applied to the current graph as it
        // stands.
        candidate1 = GraphCuts.collectTreeEdges(graph, false);

        // select the candidate edge group to flip
        if (!candidate1.isEmpty()) {
            candidate2 = candidate1;

            // orient the candidate edges as a chain
            if (candidate2.size() > 1) {
                Edge edge1 = (Edge) candidate2.get(0);
                Edge edge2 = (Edge) candidate2.get(1);

                // check if the first two edges share the target of the first
                if ((edge1.target == edge2.target) || (edge1.target == edge2.source)) {
                    this.flipChain(candidate2, edge1.source);
                } else {
                    this.flipChain(candidate2, edge1.target);
                }
            } else if (candidate2.size() == 1) {
                this.flipChain(candidate2, ((Edge) candidate2.head.value).source);
            }
        
            // test the connected components of the flipped cut
            LinkedNodeList comps1;
            comps1 = this.findComponents(candidate1);
            if (comps1.size() == 0) {
                candidate2 = new EdgeList();
            } else if (comps1.size() == 1) {
                candidate2 = this.splitCandidate(candidate1);
            } else {
                candidate2 = candidate1;
            }
        } else {
            candidate2 = candidate1;
        }

        // an empty candidate needs no further check
        if (candidate2.isEmpty()) {
            return true;
        } else {
            return this.checkFlip(candidate2);
        }
    }


    /**
     * Tests whether the components separated by the chain can be arranged
     * without conflicts.
     *
     * Components that are not a tree are checked recursively with a split
     * candidate while their edges are detached from the graph.
     */
    final boolean checkFlip(EdgeList edges) {
        // find the connected components
        LinkedNodeList comps1 = this.findComponents(edges);

        // attach the components of the cut to the graph
        ListCursor cursor1 = comps1.listCursor();
        // Components are attached only for the duration of the check and are detached again below,
        // even when a recursive check fails.
        while (cursor1.hasCurrent()) {
            ((Component) cursor1.current()).attach(this.graph);
            cursor1.advance();
        }

        // check every component that is not a tree recursively
        boolean changed = true;
        ListCursor cursor2 = comps1.listCursor();
        while (cursor2.hasCurrent()) {
            Component component = (Component) cursor2.current();
            
            // A component passes without recursion only when it has one more edge than vertices.
            // One inner vertex joined to two chain nodes (1 vertex, 2 edges) passes. So does a
            // single chain-to-chain edge (0 vertices, 1 edge).
            if (component.vertices.size() + 1 != component.edges.size()) {
                // The component is detached during the recursive check and reattached afterwards,
                // so the detach loop below stays balanced.
                component.detach(this.graph);
                // The split is always taken from the whole chain, not from this component.
                changed = checkFlip(this.splitCandidate(edges));
                component.attach(this.graph);

                if (!changed) {
                    // Stops at the first failing component. The detach loop below still runs.
                    break;
                }
            }

            cursor2.advance();
        }

        // detach the components again
        ListCursor cursor3 = comps1.listCursor();
        while (cursor3.hasCurrent()) {
            ((Component) cursor3.current()).detach(this.graph);
            cursor3.advance();
        }

        // The conflict test only runs when every recursive check passed.
        if (!changed) {
            return false;
        }

        // check the conflicts between the components
        return !this.checkFlipWith(comps1, edges);
    }


    /**
     * Builds a conflict graph with one node per conflicting component and
     * returns true if that graph is not planar.
     */
    private boolean checkFlipWith(LinkedNodeList comps, EdgeList edges) {
        // mark the sources of the chain edges
        Graph graph1 = new Graph();
        NodeMap nodes1 = this.graph.createNodeMap();
        EdgeCursor cursor1 = edges.cursor();
        while (cursor1.hasNext()) {
            nodes1.setBool(cursor1.current().source, true);
            cursor1.next();
        }

        // the same node map later stores the positions along the chain
        NodeMap nodes2 = nodes1;
        PropertyStore store1 = this.graph.createEdgeMap();
        for (ListNode2 node = comps.head; node != null; 
                node = node.next) {
            Component component = (Component) node.value;

            // map the edges touching the chain to their component
            EdgeCursor cursor2 = component.edges.cursor();
            while (cursor2.hasNext()) {
                Edge edge1 = cursor2.current();
                if (nodes2.getBool(edge1.source) || nodes2.getBool(edge1.target)) {
                    // Only edges with an end on a chain source are mapped, since only those can
                    // mark a chain node as touching the component.
                    store1.set(edge1, component);
                }
                cursor2.next();
            }
        }

        for (ListNode2 node = comps.head; node != null; 
                node = node.next) {
            Component component1 = ((Component) node.value);
            
            // chain nodes touching the component get even positions,
            // the others odd positions between them
            int i = -1;
            EdgeCursor cursor3 = edges.cursor();
            while (cursor3.hasNext()) {
                Node2 n = cursor3.current().source;
                boolean bothFacesCut = false;
                EdgeCursor cursor4 = n.incidentEdges();
                while (cursor4.hasNext()) {
                    if (((Component) store1.get(cursor4.current())) 
                            == component1) {
                        bothFacesCut = true;
                        break;
                    }
                    cursor4.next();
                }
                if (bothFacesCut) {
                    i++;
                    nodes2.setInt(n, i * 2);
                } else {
                    nodes2.setInt(n, i * 2 + 1);
                }
                cursor3.next();
            }

            // check the position range of every later component
            ListNode2 nextNode = node.next;
            while (nextNode != null) {
                Component component2 = (Component) nextNode.value;
                // Starts below every position, since the lowest position ever stored is -1.
                int maxindex = -3;
                // Starts above every position up to i * 2 + 1 whenever i >= 0.
                int i2 = (i * 4 + 1);
                boolean isolated = false;
                EdgeCursor cursor5 = component2.edges.cursor();
                while (cursor5.hasNext()) {
                    Edge edge2 = cursor5.current();
                    // keep max & min node indices
                    if (nodes2.get(edge2.source) != null) {
                        int index = nodes2.getInt(edge2.source);
                        // A position of -1 lies before the first touching node. It is counted as i
                        // * 2 + 1, after the last one, so positions wrap around the chain.
                        if (index < 0) {
                            index = (i * 2 + 1);
                        } else if ((index > 0)
                                && (index < (i * 2))) {
                            // Marks an end strictly inside the span of component1, with position 0
                            // itself excluded.
                            isolated = true;
                        }

                        maxindex = Math.max(maxindex, index);
                        i2 = Math.min(i2, index);
                    }
                    if (nodes2.get(edge2.target) != null) {
                        int i3;
                        if ((i3 = nodes2.getInt(edge2.target)) < 0) {
                            i3 = (i * 2 + 1);
                        } else if ((i3 > 0) 
                                && (i3 < (i * 2))) {
                            isolated = true;
                        }

                        maxindex = Math.max(maxindex, i3);
                        i2 = Math.min(i2, i3);
                    }
                    cursor5.next();
                }

                boolean faceCrossing = false;
                // A conflict needs the ends to span more than one gap. Positions 1 to 3 give 4/2 -
                // 1/2 = 2, which counts. Positions 0 to 1 give 1, which does not. The case of
                // starting at 0, reaching i * 2 and having no end inside is excluded.
                if (((maxindex + 1) / 2 - i2 / 2 > 1)
                        && ((i2 != 0) || (maxindex < (i * 2)) || isolated)) {
                    faceCrossing = true;
                }

                // connect the two conflicting components in the conflict graph
                if (faceCrossing) {
                    // Anchors are created lazily, so components without any conflict never get a
                    // node. Each pair is tested once, because component2 always comes later in the
                    // list.
                    Node2 anchor1 = component1.anchor;
                    if (anchor1 == null) {
                        anchor1 = graph1.createNode();
                        component1.anchor = anchor1;
                    }
                    Node2 anchor2 = component2.anchor;
                    if (anchor2 == null) {
                        anchor2 = graph1.createNode();
                        component2.anchor = anchor2;
                    }
                    graph1.createEdge(anchor1, anchor2);
                }
                nextNode = nextNode.next;
            }
        }

        // release the maps
        this.graph.disposeNodeMap(nodes2);
        // The node map was already released through its alias nodes2.
        this.graph.disposeEdgeMap(store1);

        // compute planarity of the conflict graph
        if (!Planarity.isPlanar(graph1)) {
            return true;
        }
        return false;
    }


    /*
     * Computes the components that remain when the chain is removed.
     */
    final LinkedNodeList findComponents(EdgeList edges) {
        // compute the components
        LinkedNodeList comps = new LinkedNodeList();

        // Only sources are marked. After flipChain, the target of the last edge counts as a chain
        // node only if it is also the source of another chain edge.
        NodeMap nodes1 = this.graph.createNodeMap(); // stores chain nodes
        GraphRemover remover1 = new GraphRemover(this.graph);
        EdgeCursor cursor1 = edges.cursor();
        while (cursor1.hasNext()) {
            Edge edge1 = cursor1.current();
            nodes1.setBool(edge1.source, true);
            // The chain edges are hidden so that the search below never walks along the chain.
            remover1.hideEdge(edge1);
            cursor1.next();
        }

        // every edge between two chain nodes forms a component of its own
        EdgeCursor cursor2 = this.graph.edges.edgeCursor();
        while (cursor2.hasNext()) {
            Edge edge2 = cursor2.current();
            // Such an edge becomes a component with no vertices. Hiding it keeps the search from
            // adding it a second time.
            if (nodes1.getBool(edge2.source) && nodes1.getBool(edge2.target)) {
                Component component1;
                (component1 = new Component()).addEdge(edge2);
                remover1.hideEdge(edge2);
                comps.addFirst(component1);
            }
            cursor2.next();
        }

        // construct connected components of the remaining vertices
        NodeMap nodes2 = this.graph.createNodeMap(); // stores marks
        NodeIterator nodeIter1 = this.graph.nodes.nodeCursor();
        while (nodeIter1.hasNext()) {
            Node2 node1 = nodeIter1.node();

            // Chain nodes never start or join a search, so they never appear in a vertices list.
            if (!(nodes1.getBool(node1) || nodes2.getBool(node1))) {
                nodes2.setBool(node1, true);

                NodeList queue1;
                (queue1 = new NodeList()).addLast(node1);
                Component component2 = new Component();
                while (!queue1.isEmpty()) {
                    node1 = queue1.removeFirst();
                    component2.vertices.addLast(node1);

                    // add all incident edges to the component
                    EdgeCursor cursor3 = node1.incidentEdges();
                    while (cursor3.hasNext()) {
                        Edge edge3;
                        Node2 node3 = (edge3 = cursor3.current()).opposite(node1);

                        component2.addEdge(edge3);   
                        // Each edge is hidden right after it is added, so it is added to only one
                        // component.
                        remover1.hideEdge(edge3);

                        // stop at chain nodes and already added vertices
                        if (!nodes1.getBool(node3) 
                                && !nodes2.getBool(node3)) {
                            nodes2.setBool(node3, true);
                            queue1.addLast(node3);
                        }
                        cursor3.next();
                    }
                }
                // addFirst puts later components in front of earlier ones.
                comps.addFirst(component2);
            }
            nodeIter1.next();
        }

        // All hidden edges come back, so the graph is as it was on entry.
        remover1.restoreAll();
        this.graph.disposeNodeMap(nodes2);
        this.graph.disposeNodeMap(nodes1);

        return comps;
    }

    /**
     * Constructs a map containing the sources of the edges of the list.
     */
    private NodeMap vertexSet(EdgeList edges) {
        // The caller owns the returned map and has to dispose it through the graph.
        NodeMap nodes = this.graph.createNodeMap();
        EdgeCursor cursor1 = edges.cursor();
        while (cursor1.hasNext()) {
            nodes.setBool(cursor1.current().source, true);
            cursor1.next();
        }

        return nodes;
    }

    /**
     * Selects a candidate chain and orients it. Returns an empty list if the
     * chain separates nothing and a split candidate if it separates a single
     * component.
     */
    private EdgeList selectCandidate() {
        // consider edge groups as candidate cuts
        EdgeList candidate1 = GraphCuts.collectTreeEdges(this.graph, false);

        // select the candidate edge group to flip
        if (candidate1.isEmpty()) {
            return candidate1;
        }

        // check chain orientations
        EdgeList candidate2 = candidate1;
        PlanarFlipper flipper1 = this;
        if (candidate2.size() > 1) {
            Edge edge1 = (Edge) candidate2.get(0);
            Edge edge2 = (Edge) candidate2.get(1);

            // check if the first two edges share the target of the first
            if ((edge1.target == edge2.target) || (edge1.target == edge2.source)) {
                flipper1.flipChain(candidate2, edge1.source);
            } else {
                flipper1.flipChain(candidate2, edge1.target);
            }
        } else if (candidate2.size() == 1) {
            flipper1.flipChain(candidate2, ((Edge) candidate2.head.value).source);
        }
        
        // test the connected components of the flipped cut
        LinkedNodeList comps1;
        comps1 = this.findComponents(candidate1);
        // When more than one component is separated, the oriented chain itself is returned.
        candidate2 = candidate1;
        if (comps1.size() == 0) {
            candidate2 = new EdgeList();
        } else if (comps1.size() == 1) {
            candidate2 = this.splitCandidate(candidate1);
        }

        return candidate2;
    }

    /**
     * Orients the chain so that it starts at the end of the first edge
     * that is not shared with the second edge.
     */
    private void orientEdges(EdgeList edges) {
        // check chain orientations
        if (edges.size() > 1) {
            Edge edge1 = (Edge) edges.get(0);
            Edge edge2 = (Edge) edges.get(1);

            // check if the first two edges share the target of the first
            if ((edge1.target != edge2.target) && (edge1.target != edge2.source)) {
                this.flipChain(edges, edge1.target);
            } else {
                this.flipChain(edges, edge1.source);
            }
        } else if (edges.size() == 1) {
            this.flipChain(edges, ((Edge) edges.head.value).source);
        }
    }

    /**
     * Reverses edges of the chain so that it starts at the given node and
     * every edge starts where the previous one ends.
     * 
     * It is assumed that the edges are connected sequentially. 
     */
    final void flipChain(EdgeList edges, Node2 node) {
        Edge edge1;
        EdgeCursor cursor1 = edges.cursor();
        // Expects at least one edge. The first edge is turned to start at node.
        if ((edge1 = cursor1.current()).source != node) {
            this.graph.reverseEdge(edge1);
        }
        while (true) {
            cursor1.next();
            if (!cursor1.hasNext()) {
                return;
            }
            Edge arcedge = cursor1.current();
            // Each edge is turned to start where the previous one ends. For (a,b),(c,b) starting
            // at a, the second edge becomes (b,c).
            if (arcedge.source != edge1.target) { 
                this.graph.reverseEdge(arcedge);
            }
            edge1 = arcedge;
        }
    }

    /**
     * Builds a new candidate chain: a path between the sources of the first
     * two edges whose source has a degree above two, extended at the front
     * by the edges before the first of them and at the back by the second
     * of them and all edges after it.
     */
    final EdgeList splitCandidate(EdgeList edges) {
        ListNode2 list1 = null;
        ListNode2 list2 = null;
        ListNode2 node = edges.head;
        while (node != null) {
            // select the first two edges whose source has a degree above two
            Edge edge1 = (Edge) node.value;
            // Degrees are taken in the graph as it is now, without hidden edges. At least two
            // matching edges are required, or list1 or list2 stays null below.
            if (edge1.source.degree() > 2) {
                if (list1 == null) {
                    list1 = node;
                } else if (list2 == null) {
                    list2 = node;
                }
            }
            node = node.next;
        }

        Node2 node1 = ((Edge) list1.value).source;
        Node2 node2 = ((Edge) list2.value).source;

        // hide the chain edges and the sources of all other chain edges
        // while searching the path
        GraphRemover remover1 = new GraphRemover(this.graph);
        EdgeCursor cursor1 = edges.cursor();
        while (cursor1.hasNext()) {
            Edge edge2 = cursor1.current();
            // Edges already absent from the graph are not hidden again.
            if (this.graph.contains(edge2)) {
                remover1.hideEdge(edge2);
            }
            // The sources of the other chain edges are hidden so that the path cannot run through
            // the chain. node1 and node2 stay visible.
            if ((list1.value != edge2) && (list2.value != edge2)) {
                remover1.hideNode(edge2.source);
            }
            cursor1.next();
        }
        EdgeList queue = EdgeQueue.findPath(this.graph, node1, node2, false);

        // orient the path starting at the first selected source
        this.flipChain(queue, node1);

        // add the edges before the first and from the second selected edge
        list1 = list1.prev;
        while (list1 != null) {
            queue.addFirst(list1.value);
            list1 = list1.prev;
        }
        while (list2 != null) {
            queue.addLast(list2.value);
            list2 = list2.next;
        }

        // Restored only after the path has been found and oriented.
        remover1.restoreAll();

        return queue;
    }

}
