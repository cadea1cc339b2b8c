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

        GraphRemover redundantRemover = new GraphRemover(graph);
        // These edges stay hidden until the very end, so originalSources only records the edges still
        // visible after this call.
        redundantRemover.hideRedundantEdges();

        // remember the original source of every edge to restore it later
        PropertyStore originalSources = graph.createEdgeMap();
        // Records the source of each visible edge. The reversals done by flipChain during the
        // checks are undone against these values afterwards.
        EdgeCursor recordCursor = graph.edges.edgeCursor();
        while (recordCursor.hasNext()) {
            originalSources.set(recordCursor.current(), recordCursor.current().source);
            recordCursor.next();
        }
        
        // split the graph in edge groups
        EdgeList[] groups = BiconnectedUtil.biconnectedComponents(graph);

        GraphRemover groupRemover = new GraphRemover(graph);
        // From here on, only the edges of the group being checked are in the graph. The 3n - 6
        // test therefore counts that group's edges alone.
        groupRemover.hideAllEdges();

        // check the groups one at a time until one fails
        boolean changed = true;
        // The loop stops at the first group that fails. If no group has nine or more edges,
        // changed stays true and the method returns true.
        for (int i = 0; (i < groups.length) && changed; ++i) {
            EdgeList group;
            // Groups with fewer than nine edges are skipped, so their edges stay hidden until
            // groupRemover.restoreAll.
            if ((group = groups[i]).size() < 9) {
                continue;
            }

            // bring the edges of the group back into the graph
            GraphRemover.restoreEdges(graph, group.cursor());

            // only groups within the planar edge bound 3n - 6 are checked
            if (graph.edges.count <= 3 * graph.nodes.count - 6) {
                // consider edge groups as candidate cuts
                EdgeList cut;  
                EdgeList candidate;
                // The steps from here to the checkFlip call match tryFlipCandidate and
                // selectCandidate, so a change to one needs the same change in the others.
                cut = GraphCuts.collectTreeEdges(graph, false);

                // select the candidate edge group to flip
                if (!cut.isEmpty()) {
                    candidate = cut;

                    // orient the candidate edges as a chain
                    if (candidate.size() > 1) {
                        // Chooses the start of the chain. For (a,b),(b,c), edge1.target b touches
                        // edge2, so the chain starts at a. For (b,a),(b,c), a is not shared, so it
                        // starts at a as well.
                        Edge edge1 = (Edge) candidate.get(0);
                        Edge edge2 = (Edge) candidate.get(1);

                        // check if the first two edges share the target of the first
                        if ((edge1.target == edge2.target) || (edge1.target == edge2.source)) {
                            this.flipChain(candidate, edge1.source);
                        } else {
                            this.flipChain(candidate, edge1.target);
                        }
                    } else if (candidate.size() == 1) {
                        // With a single edge, starting at its own source means flipChain reverses
                        // nothing.
                        this.flipChain(candidate, ((Edge) candidate.head.value).source);
                    }
                
                    // test the connected components of the flipped cut
                    LinkedNodeList components;
                    // The components are computed after orienting, because findComponents only
                    // marks edge sources as chain nodes.
                    components = this.findComponents(cut);
                    if (components.size() == 0) {
                        // A chain that separates nothing becomes an empty candidate, and that
                        // counts as a pass below.
                        candidate = new EdgeList();
                    } else if (components.size() == 1) {
                        // A single component is checked with a split candidate. That needs two
                        // chain edges whose source has a degree above two.
                        candidate = this.splitCandidate(cut);
                    } else {
                        candidate = cut;
                    }
                } else {
                    candidate = cut;
                }

                // an empty candidate needs no further check
                if (candidate.isEmpty()) {
                    changed = true;
                } else {
                    changed = this.checkFlip(candidate);
                }
            } else {
                // A group above the bound fails at once, which also ends the loop.
                changed = false;
            }

            // remove the edges of the group and the nodes left without edges
            EdgeCursor groupCursor = group.cursor();
            Graph graphAlias = graph;
            groupCursor.rewind();
            while (groupCursor.hasNext()) {
                Edge groupEdge = groupCursor.current();
                // The contains test avoids removing an edge that is already gone from the graph.
                if (graphAlias.contains(groupEdge)) {
                    graphAlias.removeEdge(groupEdge);
                }
                // Nodes left without edges are hidden until groupRemover.restoreAll, so they no longer
                // add to the node count that later groups compare against 3n - 6.
                if (groupEdge.source.degree() == 0) {
                    groupRemover.hideNode(groupEdge.source);
                }
                if (groupEdge.target.degree() == 0) {
                    groupRemover.hideNode(groupEdge.target);
                }
                groupCursor.next();
            }
        }
        // This must run before the reversal loop, so that every edge recorded in originalSources is visible
        // again.
        groupRemover.restoreAll();

        // reverse every edge whose source differs from the remembered one
        EdgeCursor restoreCursor = graph.edges.edgeCursor();
        while (restoreCursor.hasNext()) {
            Edge edge = restoreCursor.current();
            // This undoes the reversals made by flipChain. An edge that was reversed twice is back
            // at its recorded source and is left alone.
            if (((Node2) originalSources.get(edge)) != edge.source) {
                graph.reverseEdge(edge);
            }
            restoreCursor.next();
        }

        graph.disposeEdgeMap(originalSources);
        // Runs last. Edges hidden here were never recorded in originalSources, so the reversal loop must
        // not see them.
        redundantRemover.restoreAll();

        // This is the result of the last group checked. It is false only if some group failed.
        return changed;
    }


    // selects and orients a candidate chain, then checks it
    private boolean tryFlipCandidate() {
        // consider edge groups as candidate cuts
        EdgeList cut;
        EdgeList candidate;
        // Same steps as the per-group block in reduceGraph, applied to the current graph as it
        // stands.
        cut = GraphCuts.collectTreeEdges(graph, false);

        // select the candidate edge group to flip
        if (!cut.isEmpty()) {
            candidate = cut;

            // orient the candidate edges as a chain
            if (candidate.size() > 1) {
                Edge edge1 = (Edge) candidate.get(0);
                Edge edge2 = (Edge) candidate.get(1);

                // check if the first two edges share the target of the first
                if ((edge1.target == edge2.target) || (edge1.target == edge2.source)) {
                    this.flipChain(candidate, edge1.source);
                } else {
                    this.flipChain(candidate, edge1.target);
                }
            } else if (candidate.size() == 1) {
                this.flipChain(candidate, ((Edge) candidate.head.value).source);
            }
        
            // test the connected components of the flipped cut
            LinkedNodeList components;
            components = this.findComponents(cut);
            if (components.size() == 0) {
                candidate = new EdgeList();
            } else if (components.size() == 1) {
                candidate = this.splitCandidate(cut);
            } else {
                candidate = cut;
            }
        } else {
            candidate = cut;
        }

        // an empty candidate needs no further check
        if (candidate.isEmpty()) {
            return true;
        } else {
            return this.checkFlip(candidate);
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
        LinkedNodeList components = this.findComponents(edges);

        // attach the components of the cut to the graph
        ListCursor attachCursor = components.listCursor();
        // Components are attached only for the duration of the check and are detached again below,
        // even when a recursive check fails.
        while (attachCursor.hasCurrent()) {
            ((Component) attachCursor.current()).attach(this.graph);
            attachCursor.advance();
        }

        // check every component that is not a tree recursively
        boolean changed = true;
        ListCursor checkCursor = components.listCursor();
        while (checkCursor.hasCurrent()) {
            Component component = (Component) checkCursor.current();
            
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

            checkCursor.advance();
        }

        // detach the components again
        ListCursor detachCursor = components.listCursor();
        while (detachCursor.hasCurrent()) {
            ((Component) detachCursor.current()).detach(this.graph);
            detachCursor.advance();
        }

        // The conflict test only runs when every recursive check passed.
        if (!changed) {
            return false;
        }

        // check the conflicts between the components
        return !this.checkFlipWith(components, edges);
    }


    /**
     * Builds a conflict graph with one node per conflicting component and
     * returns true if that graph is not planar.
     */
    private boolean checkFlipWith(LinkedNodeList comps, EdgeList edges) {
        // mark the sources of the chain edges
        Graph conflictGraph = new Graph();
        NodeMap chainNodes = this.graph.createNodeMap();
        EdgeCursor sourceCursor = edges.cursor();
        while (sourceCursor.hasNext()) {
            chainNodes.setBool(sourceCursor.current().source, true);
            sourceCursor.next();
        }

        // the same node map later stores the positions along the chain
        NodeMap positions = chainNodes;
        PropertyStore componentOf = this.graph.createEdgeMap();
        for (ListNode2 node = comps.head; node != null; 
                node = node.next) {
            Component component = (Component) node.value;

            // map the edges touching the chain to their component
            EdgeCursor edgeCursor = component.edges.cursor();
            while (edgeCursor.hasNext()) {
                Edge edge = edgeCursor.current();
                if (positions.getBool(edge.source) || positions.getBool(edge.target)) {
                    // Only edges with an end on a chain source are mapped, since only those can
                    // mark a chain node as touching the component.
                    componentOf.set(edge, component);
                }
                edgeCursor.next();
            }
        }

        for (ListNode2 node = comps.head; node != null; 
                node = node.next) {
            Component component1 = ((Component) node.value);
            
            // chain nodes touching the component get even positions,
            // the others odd positions between them
            int i = -1;
            EdgeCursor chainCursor = edges.cursor();
            while (chainCursor.hasNext()) {
                Node2 n = chainCursor.current().source;
                boolean bothFacesCut = false;
                EdgeCursor incidentCursor = n.incidentEdges();
                while (incidentCursor.hasNext()) {
                    if (((Component) componentOf.get(incidentCursor.current())) 
                            == component1) {
                        bothFacesCut = true;
                        break;
                    }
                    incidentCursor.next();
                }
                if (bothFacesCut) {
                    i++;
                    positions.setInt(n, i * 2);
                } else {
                    positions.setInt(n, i * 2 + 1);
                }
                chainCursor.next();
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
                EdgeCursor edgeCursor = component2.edges.cursor();
                while (edgeCursor.hasNext()) {
                    Edge edge = edgeCursor.current();
                    // keep max & min node indices
                    if (positions.get(edge.source) != null) {
                        int index = positions.getInt(edge.source);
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
                    if (positions.get(edge.target) != null) {
                        int i3;
                        if ((i3 = positions.getInt(edge.target)) < 0) {
                            i3 = (i * 2 + 1);
                        } else if ((i3 > 0) 
                                && (i3 < (i * 2))) {
                            isolated = true;
                        }

                        maxindex = Math.max(maxindex, i3);
                        i2 = Math.min(i2, i3);
                    }
                    edgeCursor.next();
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
                        anchor1 = conflictGraph.createNode();
                        component1.anchor = anchor1;
                    }
                    Node2 anchor2 = component2.anchor;
                    if (anchor2 == null) {
                        anchor2 = conflictGraph.createNode();
                        component2.anchor = anchor2;
                    }
                    conflictGraph.createEdge(anchor1, anchor2);
                }
                nextNode = nextNode.next;
            }
        }

        // release the maps
        this.graph.disposeNodeMap(positions);
        // The node map was already released through its alias positions.
        this.graph.disposeEdgeMap(componentOf);

        // compute planarity of the conflict graph
        if (!Planarity.isPlanar(conflictGraph)) {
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
        NodeMap chainNodes = this.graph.createNodeMap(); // stores chain nodes
        GraphRemover remover = new GraphRemover(this.graph);
        EdgeCursor chainCursor = edges.cursor();
        while (chainCursor.hasNext()) {
            Edge chainEdge = chainCursor.current();
            chainNodes.setBool(chainEdge.source, true);
            // The chain edges are hidden so that the search below never walks along the chain.
            remover.hideEdge(chainEdge);
            chainCursor.next();
        }

        // every edge between two chain nodes forms a component of its own
        EdgeCursor graphCursor = this.graph.edges.edgeCursor();
        while (graphCursor.hasNext()) {
            Edge edge = graphCursor.current();
            // Such an edge becomes a component with no vertices. Hiding it keeps the search from
            // adding it a second time.
            if (chainNodes.getBool(edge.source) && chainNodes.getBool(edge.target)) {
                Component edgeComponent;
                (edgeComponent = new Component()).addEdge(edge);
                remover.hideEdge(edge);
                comps.addFirst(edgeComponent);
            }
            graphCursor.next();
        }

        // construct connected components of the remaining vertices
        NodeMap marked = this.graph.createNodeMap(); // stores marks
        NodeIterator nodeIter = this.graph.nodes.nodeCursor();
        while (nodeIter.hasNext()) {
            Node2 vertex = nodeIter.node();

            // Chain nodes never start or join a search, so they never appear in a vertices list.
            if (!(chainNodes.getBool(vertex) || marked.getBool(vertex))) {
                marked.setBool(vertex, true);

                NodeList queue;
                (queue = new NodeList()).addLast(vertex);
                Component component = new Component();
                while (!queue.isEmpty()) {
                    vertex = queue.removeFirst();
                    component.vertices.addLast(vertex);

                    // add all incident edges to the component
                    EdgeCursor incidentCursor = vertex.incidentEdges();
                    while (incidentCursor.hasNext()) {
                        Edge edge;
                        Node2 neighbor = (edge = incidentCursor.current()).opposite(vertex);

                        component.addEdge(edge);   
                        // Each edge is hidden right after it is added, so it is added to only one
                        // component.
                        remover.hideEdge(edge);

                        // stop at chain nodes and already added vertices
                        if (!chainNodes.getBool(neighbor) 
                                && !marked.getBool(neighbor)) {
                            marked.setBool(neighbor, true);
                            queue.addLast(neighbor);
                        }
                        incidentCursor.next();
                    }
                }
                // addFirst puts later components in front of earlier ones.
                comps.addFirst(component);
            }
            nodeIter.next();
        }

        // All hidden edges come back, so the graph is as it was on entry.
        remover.restoreAll();
        this.graph.disposeNodeMap(marked);
        this.graph.disposeNodeMap(chainNodes);

        return comps;
    }

    /**
     * Constructs a map containing the sources of the edges of the list.
     */
    private NodeMap vertexSet(EdgeList edges) {
        // The caller owns the returned map and has to dispose it through the graph.
        NodeMap nodes = this.graph.createNodeMap();
        EdgeCursor sourceCursor = edges.cursor();
        while (sourceCursor.hasNext()) {
            nodes.setBool(sourceCursor.current().source, true);
            sourceCursor.next();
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
        EdgeList cut = GraphCuts.collectTreeEdges(this.graph, false);

        // select the candidate edge group to flip
        if (cut.isEmpty()) {
            return cut;
        }

        // check chain orientations
        EdgeList candidate = cut;
        PlanarFlipper flipper = this;
        if (candidate.size() > 1) {
            Edge edge1 = (Edge) candidate.get(0);
            Edge edge2 = (Edge) candidate.get(1);

            // check if the first two edges share the target of the first
            if ((edge1.target == edge2.target) || (edge1.target == edge2.source)) {
                flipper.flipChain(candidate, edge1.source);
            } else {
                flipper.flipChain(candidate, edge1.target);
            }
        } else if (candidate.size() == 1) {
            flipper.flipChain(candidate, ((Edge) candidate.head.value).source);
        }
        
        // test the connected components of the flipped cut
        LinkedNodeList components;
        components = this.findComponents(cut);
        // When more than one component is separated, the oriented chain itself is returned.
        candidate = cut;
        if (components.size() == 0) {
            candidate = new EdgeList();
        } else if (components.size() == 1) {
            candidate = this.splitCandidate(cut);
        }

        return candidate;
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
        Edge previous;
        EdgeCursor chainCursor = edges.cursor();
        // Expects at least one edge. The first edge is turned to start at node.
        if ((previous = chainCursor.current()).source != node) {
            this.graph.reverseEdge(previous);
        }
        while (true) {
            chainCursor.next();
            if (!chainCursor.hasNext()) {
                return;
            }
            Edge arcedge = chainCursor.current();
            // Each edge is turned to start where the previous one ends. For (a,b),(c,b) starting
            // at a, the second edge becomes (b,c).
            if (arcedge.source != previous.target) { 
                this.graph.reverseEdge(arcedge);
            }
            previous = arcedge;
        }
    }

    /**
     * Builds a new candidate chain: a path between the sources of the first
     * two edges whose source has a degree above two, extended at the front
     * by the edges before the first of them and at the back by the second
     * of them and all edges after it.
     */
    final EdgeList splitCandidate(EdgeList edges) {
        ListNode2 firstSelected = null;
        ListNode2 secondSelected = null;
        ListNode2 node = edges.head;
        while (node != null) {
            // select the first two edges whose source has a degree above two
            Edge edge = (Edge) node.value;
            // Degrees are taken in the graph as it is now, without hidden edges. At least two
            // matching edges are required, or firstSelected or secondSelected stays null below.
            if (edge.source.degree() > 2) {
                if (firstSelected == null) {
                    firstSelected = node;
                } else if (secondSelected == null) {
                    secondSelected = node;
                }
            }
            node = node.next;
        }

        Node2 node1 = ((Edge) firstSelected.value).source;
        Node2 node2 = ((Edge) secondSelected.value).source;

        // hide the chain edges and the sources of all other chain edges
        // while searching the path
        GraphRemover remover = new GraphRemover(this.graph);
        EdgeCursor chainCursor = edges.cursor();
        while (chainCursor.hasNext()) {
            Edge chainEdge = chainCursor.current();
            // Edges already absent from the graph are not hidden again.
            if (this.graph.contains(chainEdge)) {
                remover.hideEdge(chainEdge);
            }
            // The sources of the other chain edges are hidden so that the path cannot run through
            // the chain. node1 and node2 stay visible.
            if ((firstSelected.value != chainEdge) && (secondSelected.value != chainEdge)) {
                remover.hideNode(chainEdge.source);
            }
            chainCursor.next();
        }
        EdgeList queue = EdgeQueue.findPath(this.graph, node1, node2, false);

        // orient the path starting at the first selected source
        this.flipChain(queue, node1);

        // add the edges before the first and from the second selected edge
        firstSelected = firstSelected.prev;
        while (firstSelected != null) {
            queue.addFirst(firstSelected.value);
            firstSelected = firstSelected.prev;
        }
        while (secondSelected != null) {
            queue.addLast(secondSelected.value);
            secondSelected = secondSelected.next;
        }

        // Restored only after the path has been found and oriented.
        remover.restoreAll();

        return queue;
    }

}
