/*
 * Computes an embedding with edge directions for the graph held in a Flags2 object, all driven by
 * run(). The run removes marked edges and lays out the rest with an upward-flow layout. It then
 * routes the layout's edges one at a time with EdgeRouter4, reinserts the removed edges and
 * reroutes the edges held back for rerouting with EdgeRerouter. The EdgeRotation in orientation is
 * state shared by every phase: each one reads or writes its per-edge states and per-node first
 * incoming and first outgoing edges. setInfo and setOrientation must be called before run, and the
 * graph's mark store is updated in place and set back on the graph at the end.
 */
package fentaro;

public final class PlanarEmbedder
        implements OrientationHolder {
    /**
     * Planar information for the graph being embedded; run throws if it was never set, and every
     * phase reads and modifies it.
     */
    private Flags2 info;
    /**
     * Holds the edge states and the first incoming and outgoing edge of each node; state 1 pairs
     * with first outgoing, state 2 with first incoming, and checkEdgeDirections treats 0 as no
     * direction. A null value makes run fail at the attach call.
     */
    public EdgeRotation orientation;
    /**
     * Only passed on, to TransitionPlanner and to EdgeFlagMirror.
     */
    public PropertyStore excludedEdges;
    /**
     * Used four times in run: by the bucket merger, as the layout's edge cost, by the flag mirror
     * and as the router's preferred edges.
     */
    public PropertyStore pinnedEdges;
    /**
     * Handed to the router as its shortcut edges; stays null unless setSecondaryEdges is called.
     */
    private PropertyStore secondaryEdges;
    /**
     * Only passed to the EdgeFlagMirror that is installed during routing, as is forbiddenEdges.
     */
    public PropertyStore fixedEdges;
    /**
     * Given to TransitionPlanner, which collects transitions right after layout and applies them
     * only after routing and reinsertion.
     */
    public NodeMap faceSet;
    public PropertyStore forbiddenEdges;
    /**
     * Copied into the UpwardFlowLayout, together with maxIterations, before layout runs.
     */
    public boolean randomized;
    /**
     * When true, run makes a second EdgeRerouter pass over the edges that had no direction before
     * layout.
     */
    public boolean edgeRerouting;
    /**
     * Bound handed to that second pass; printSettings reports -1 as no bound.
     */
    private int rerouteIterations;
    public int maxIterations;
    /**
     * Restarted before each timed phase; its elapsed value is truncated to int and stored in one
     * of the three time fields.
     */
    private Stopwatch metrics;
    /**
     * Time of the layout phase alone.
     */
    private int initialTime;
    /**
     * Time from the start of routing through the first reroute pass.
     */
    private int middleTime;
    /**
     * Time of the optional second reroute pass; still measured when edgeRerouting is false,
     * covering almost no work then.
     */
    private int finalTime;
    /**
     * Number of edges handed to the one-by-one routing loop.
     */
    private int pendingEdges;
    /**
     * Size of toReroute read after the first reroute pass.
     */
    private int resultCount;
    /**
     * Gates every check in checkInvariants; false by default.
     */
    private boolean debugChecks;

    /**
     * Starts with no stores set, no randomization, no edge rerouting, a reroute bound of -1 and a
     * layout iteration limit of 50.
     */
    public PlanarEmbedder() {
        this.orientation = null;
        this.excludedEdges = null;
        this.pinnedEdges = null;
        this.secondaryEdges = null;
        this.fixedEdges = null;
        this.faceSet = null;
        this.forbiddenEdges = null;
        this.randomized = false;
        this.edgeRerouting = false;
        this.rerouteIterations = -1;
        this.maxIterations = 50;
        this.metrics = new Stopwatch();
        this.initialTime = 0;
        this.middleTime = 0;
        this.finalTime = 0;
        this.pendingEdges = 0;
        this.resultCount = 0;
        this.debugChecks = false;
    }

    @Override
    public final void setInfo(Flags2 info) {
        this.info = info;
    }

    private void setEdgeRerouting(boolean bool) {
        edgeRerouting = bool;
    }

    private void setRerouteIterations(int i) {
        rerouteIterations = i;
    }

    private int getRerouteIterations() {
        return rerouteIterations;
    }

    private void enableRandomization() {
        randomized = true;
    }

    private boolean getRandomized() {
        return randomized;
    }

    private int getMaxIterations() {
        return maxIterations;
    }

    private void setMaxIterations(int i) {
        maxIterations = i;
    }

    @Override
    public final void setOrientation(EdgeRotation edgerotation) {
        orientation = edgerotation;
    }

    private void setPinnedEdges(PropertyStore propertystore) {
        pinnedEdges = propertystore;
    }

    private void setFaceSet(NodeMap nodemap) {
        faceSet = nodemap;
    }

    private void setExcludedEdges(PropertyStore propertystore) {
        excludedEdges = propertystore;
    }

    private void setFixedEdges(PropertyStore propertystore) {
        fixedEdges = propertystore;
    }

    private void setSecondaryEdges(PropertyStore propertystore) {
        secondaryEdges = propertystore;
    }

    private void setForbiddenEdges(PropertyStore propertystore) {
        forbiddenEdges = propertystore;
    }

    private int getInitialTime() {
        return initialTime;
    }

    private int getMiddleTime() {
        return middleTime;
    }

    private int getFinalTime() {
        return finalTime;
    }

    private int getPendingEdges() {
        return pendingEdges;
    }

    private int getResultCount() {
        return resultCount;
    }

    @Override
    public final void run() {
        printSettings();
        // Tested after printSettings, so the settings are logged even when run fails here.
        if (info == null) {
            throw new RuntimeException("Forgot to set PlanarInformation!");
        }
        orientation.attach(info);
        // The graph's mark store; edges added by the layout are marked in it, and EdgeWeight reads
        // it to weight reroutes.
        PropertyStore propertystore = info.getGraph().getMarks();
        EdgeRotation edgerotation = orientation;
        // Edges this function maps to 0 are later set aside for rerouting instead of being routed
        // one by one.
        EdgeIndexFunction indexFunction = new EdgeIndexFunction2(edgerotation);
        Reinserter reinserter = new Reinserter(info);
        // Marked edges leave the graph here and come back through reinsertEdges, either at the
        // empty-graph exit or after routing.
        reinserter.removeMarkedEdges();
        EdgeList edgelist = new EdgeList();
        // Edges without a direction at this point are kept for the optional second reroute pass.
        for (EdgeCursor edgecursor = info.getGraph().edges.cursor(); edgecursor.hasNext(); edgecursor.next()) {
            Edge edge = edgecursor.current();
            if (orientation.getEdgeState(edge) == 0) {
                edgelist.add(edge);
            }
        }

        // Tested after removal, so a graph whose edges were all marked also exits here: its edges
        // are reinserted and the first face from faces() becomes the outer face.
        if (info.getGraph().edges.count == 0) {
            reinserter.reinsertEdges();
            info.setOuterFace(info.faces().current());
            return;
        }
        // Merger built on the pinned edges; its conflicts are resolved before layout and its
        // buckets split after it.
        EdgeBucketMerger edgebucketmerger = new EdgeBucketMerger(info.getGraph(), indexFunction, pinnedEdges);
        edgebucketmerger.resolveConflicts();
        metrics.restart();
        // Randomization and the iteration limit are set on the concrete type; edge states come
        // from orientation and edge costs from pinnedEdges.
        LayeredLayoutModel layeredlayoutmodel = new UpwardFlowLayout();
        ((UpwardFlowLayout) layeredlayoutmodel).randomized = randomized;
        ((UpwardFlowLayout) layeredlayoutmodel).maxIterations = maxIterations;
        layeredlayoutmodel.setEdgeStates(orientation);
        layeredlayoutmodel.setEdgeCost(pinnedEdges);
        layeredlayoutmodel.layout(info);
        // Holds the layout time alone, because metrics was restarted just before the layout.
        initialTime = (int) metrics.elapsed();
        // After layout, every edge must be directed and the orientation two-sided.
        checkInvariants(true, true);
        EdgeList toReroute = new EdgeList();
        EdgeList toRoute = new EdgeList();
        // Layout output edges with index 0 go to toReroute and are rerouted later; all others go
        // to toRoute and are routed one by one below.
        for (EdgeCursor planarCursor = layeredlayoutmodel.getPlanarEdges().firstValue(); planarCursor.hasNext(); planarCursor.next()) {
            Edge edge = planarCursor.current();
            if (indexFunction.getInt(edge) == 0) {
                toReroute.add(edge);
            } else {
                toRoute.add(edge);
            }
        }

        // Both lists go to the merger before its bucket map is released on the next line; after
        // that the merger's buckets can no longer be used.
        edgebucketmerger.splitEdges(toReroute, toRoute);
        edgebucketmerger.graph.disposeEdgeMap(edgebucketmerger.edgeBuckets);
        TransitionPlanner transitionplanner = new TransitionPlanner(faceSet, orientation, excludedEdges);
        transitionplanner.collectTransitions(info);
        // Each added edge and its reverse are marked, so both directions are skipped as first
        // edges in orientEdgesAroundNodes and both get weight 1 from EdgeWeight.
        EdgeList addedEdges = layeredlayoutmodel.getAddedEdges();
        for (EdgeCursor addedCursor = addedEdges.firstValue(); addedCursor.hasNext(); addedCursor.next()) {
            propertystore.put(addedCursor.current(), true);
            propertystore.put(info.reverseOf(addedCursor.current()), true);
        }

        // Installed on info for routing and reinsertion, and removed as the last step of run.
        EdgeFlagMirror edgeflagmirror = new EdgeFlagMirror(info, pinnedEdges, fixedEdges, propertystore, excludedEdges, forbiddenEdges);
        info.setMirror(edgeflagmirror);
        Node2 sinkNode = layeredlayoutmodel.getSinkNode();
        Node2 sourceNode = layeredlayoutmodel.getSourceNode();
        metrics.restart();
        // The router gets the layout's source and sink, and orientEdgesAroundNodes later skips
        // those two nodes in its first search.
        EdgeRouter4 router = new EdgeRouter4(info, orientation, sourceNode, sinkNode);
        router.preferredEdges = pinnedEdges;
        router.shortcutEdges = secondaryEdges;
        // Recorded before the loop, because routing drains toRoute.
        pendingEdges = toRoute.size();
        // Each edge is taken from the front, and the rest of the list is passed to the router
        // along with it; the loop ends once the list is empty.
        while (!toRoute.isEmpty()) {
            router.route((Edge) toRoute.pollFirst(), toRoute);
            checkInvariants(true, true);
        }
        // Recomputes each node's first incoming and outgoing edges from the routed states while
        // skipping marked edges, then clears the state of every marked edge.
        orientEdgesAroundNodes(orientation, propertystore, sourceNode, sinkNode);
        reinserter.reinsertEdges();
        // Clears the directions of the layout's source edges and their chains, then picks each
        // node's first edges again.
        initDirections(layeredlayoutmodel.iterateSourceEdges());
        transitionplanner.applyTransitions(info);
        EdgeRerouter edgererouter = new EdgeRerouter(info);
        // Marked edges weigh 1 and all others 10 for the reroutes below.
        edgererouter.weights = new EdgeWeight(propertystore);
        edgererouter.reroute(toReroute);
        // Only planarity and the outer face are checked here, because initDirections has just left
        // some edges with state 0.
        checkInvariants(false, false);
        // Read after the reroute call, so it counts what toReroute holds afterwards.
        resultCount = toReroute.size();
        middleTime = (int) metrics.elapsed();
        metrics.restart();
        if (edgeRerouting) {
            // Second pass over the edges that had no direction before layout, limited by
            // rerouteIterations.
            edgererouter.reroute(rerouteIterations, edgelist);
        }
        finalTime = (int) metrics.elapsed();
        info.refresh();
        // Restores the chains behind the added edges; when any added edges exist, every mark is
        // reset to false before the store is set back on the graph.
        restoreRemovedEdges(addedEdges, propertystore);
        info.getGraph().setMarks(propertystore);
        info.removeMirror(edgeflagmirror);
    }

    /**
     * Sets the first incoming and outgoing edge of every node from the edge states, moves them off
     * marked edges, then drops the direction of every marked edge; when called from run,
     * edgerotation and orientation are the same object.
     */
    private void orientEdgesAroundNodes(EdgeRotation edgerotation, PropertyStore propertystore, Node2 sourceNode, Node2 sinkNode) {
        Graph graph = info.getGraph();
        for (NodeIterator nodeiterator = graph.nodes.cursor(); nodeiterator.hasNext(); nodeiterator.next()) {
            Node2 gridnode = nodeiterator.node();
            // Source and sink keep the first edges they already have; only the marked-edge
            // adjustment below runs for them.
            if (!sourceNode.equals(gridnode) && !sinkNode.equals(gridnode)) {
                EdgeCursor edgecursor = gridnode.outgoingEdges();
                // Skips undirected edges to reach a directed one, whose state becomes firstState.
                for (; edgecursor.hasNext() && edgerotation.getEdgeState(edgecursor.current()) == 0; edgecursor.skipForward()) {
                    ;
                }
                int firstState;
                int otherState;
                // Example: around a node with states 0,1,1,2,2,1, the cursor stops at the first 1,
                // so firstState is 1 and otherState is 2; the next scan stops at the first 2,
                // which becomes first incoming, and the last scan stops at the final 1, which
                // becomes first outgoing.
                if ((firstState = edgerotation.getEdgeState(edgecursor.current())) == 2) {
                    otherState = 1;
                } else {
                    otherState = 2;
                }
                for (; edgecursor.hasNext() && edgerotation.getEdgeState(edgecursor.current()) != otherState; edgecursor.skipForward()) {
                    ;
                }
                if (edgerotation.getEdgeState(edgecursor.current()) == 2) {
                    edgerotation.setFirstIncoming(nodeiterator.node(), edgecursor.current());
                } else {
                    edgerotation.setFirstOutgoing(nodeiterator.node(), edgecursor.current());
                }
                for (; edgecursor.hasNext() && edgerotation.getEdgeState(edgecursor.current()) != firstState; edgecursor.skipForward()) {
                    ;
                }
                if (edgerotation.getEdgeState(edgecursor.current()) == 2) {
                    edgerotation.setFirstIncoming(nodeiterator.node(), edgecursor.current());
                } else {
                    edgerotation.setFirstOutgoing(nodeiterator.node(), edgecursor.current());
                }
            }
            // Move the first outgoing edge past marked edges
            Edge edge;
            // Walks circularly from the old first outgoing edge. Any edge whose state is not 1
            // ends the search with null; otherwise the first unmarked outgoing edge is chosen.
            // Example: a run marked, marked, unmarked picks the third edge, while a run of only
            // marked edges leaves null.
            if ((edge = orientation.getFirstOutgoing(gridnode)) != null) {
                orientation.setFirstOutgoing(gridnode, null);
                EdgeCursor edgecursor = gridnode.edgesFrom(edge);
                do {
                    Edge outEdge = edgecursor.current();
                    if (orientation.getEdgeState(outEdge) != 1) {
                        break;
                    }
                    if (!propertystore.getBoolean(outEdge)) {
                        orientation.setFirstOutgoing(gridnode, outEdge);
                        break;
                    }
                    edgecursor.skipForward();
                } while (edgecursor.current() != edge);
            }
            // Move the first incoming edge past marked edges
            Edge firstIncoming;
            // The same search for incoming edges, which carry state 2.
            if ((firstIncoming = orientation.getFirstIncoming(gridnode)) != null) {
                orientation.setFirstIncoming(gridnode, null);
                EdgeCursor edgecursor = gridnode.edgesFrom(firstIncoming);
                do {
                    Edge inEdge = edgecursor.current();
                    if (orientation.getEdgeState(inEdge) != 2) {
                        break;
                    }
                    if (!propertystore.getBoolean(inEdge)) {
                        orientation.setFirstIncoming(gridnode, inEdge);
                        break;
                    }
                    edgecursor.skipForward();
                } while (edgecursor.current() != firstIncoming);
            }
        }

        // Done last, because the searches above skip marked edges only while those edges still
        // carry state 1 or 2; a marked edge cleared to 0 earlier would end a search instead of
        // being skipped.
        EdgeCursor graphCursor = graph.edges.cursor();
        while (graphCursor.hasNext()) {
            Edge edge = graphCursor.current();
            if (propertystore.getBoolean(edge)) {
                orientation.setEdgeState(edge, 0);
            }
            graphCursor.next();
        }

    }

    /**
     * Each added edge not found in the chain list is restored directly; for each one found, its
     * chain edges are restored first and then the chain's nodes.
     */
    private void restoreRemovedEdges(EdgeList edgelist, PropertyStore propertystore) {
        // An empty list leaves the marks and the planar information untouched.
        if (!edgelist.isEmpty()) {
            Flags2 planarInfo = this.info;
            EdgeCursor edgecursor = edgelist.firstValue();
            for (; edgecursor.hasNext(); edgecursor.next()) {
                ListNode2 listnode;
                if ((listnode = planarInfo.chains.findNode(edgecursor.current())) == null) {
                    planarInfo.restoreEdge(edgecursor.current());
                    continue;
                }
                NodeList nodelist = new NodeList();
                EdgeList chain = (EdgeList) planarInfo.chainEdges.get(edgecursor.current());
                planarInfo.chains.removeNode(listnode);
                EdgeCursor chainCursor = chain.firstValue();
                for (; chainCursor.hasNext(); chainCursor.next()) {
                    Edge edge;
                    planarInfo.restoreEdge(edge = chainCursor.current());
                    // Collects the targets of chain edges that do not end at the added edge's own
                    // target, so that those nodes can be restored afterwards.
                    if (edge.target != edgecursor.current().target) {
                        nodelist.add(chainCursor.current().target);
                    }
                }

                // Nodes are restored only after every edge of the chain has been restored.
                NodeIterator nodeiterator = nodelist.cursor();
                for (; nodeiterator.hasNext(); nodeiterator.next()) {
                    planarInfo.restoreNode(nodeiterator.node());
                }

            }

            // All marks are reset to false, not only those of the added edges.
            for (EdgeCursor graphCursor = info.getGraph().edges.cursor(); graphCursor.hasNext(); graphCursor.next()) {
                propertystore.put(graphCursor.current(), false);
            }

            info.refresh();
        }
    }

    /**
     * Called with the layout's source edges after reinsertion; after clearing, the node loop
     * brings each node's first edges back in line with the states that remain.
     */
    private void initDirections(EdgeCursor edgecursor) {
        // Clear the directions of the given edges, their chain edges and reverses
        for (; edgecursor.hasNext(); edgecursor.next()) {
            Edge edge = edgecursor.current();
            orientation.setEdgeState(edge, 0);
            for (EdgeCursor chainEdgeCursor = info.chainCursor(edge); chainEdgeCursor.hasNext(); chainEdgeCursor.next()) {
                orientation.setEdgeState(chainEdgeCursor.current(), 0);
                orientation.setEdgeState(info.reverseOf(chainEdgeCursor.current()), 0);
            }

        }

        for (NodeIterator nodeiterator = info.getGraph().nodes.cursor(); nodeiterator.hasNext(); nodeiterator.next()) {
            Node2 gridnode = nodeiterator.node();
            Edge oldFirstIncoming = orientation.getFirstIncoming(gridnode);
            Edge firstIncoming = null;
            // Circular search from the old first incoming edge: the old edge stays if it still has
            // state 2, otherwise the next state-2 edge is taken, and null results when a full
            // circle finds none. Unlike orientEdgesAroundNodes, other states do not stop the
            // search.
            if (oldFirstIncoming != null) {
                EdgeCursor inCursor = gridnode.edgesFrom(oldFirstIncoming);
                do {
                    Edge candidate = inCursor.current();
                    if (orientation.getEdgeState(candidate) == 2) {
                        firstIncoming = candidate;
                    }
                    inCursor.skipForward();
                } while (inCursor.current() != oldFirstIncoming && firstIncoming == null);
            }
            orientation.setFirstIncoming(gridnode, firstIncoming);
            // The same search for state-1 edges; null is written when no outgoing edge remains.
            Edge oldFirstOutgoing = orientation.getFirstOutgoing(gridnode);
            Edge firstOutgoing = null;
            if (oldFirstOutgoing != null) {
                EdgeCursor outCursor = gridnode.edgesFrom(oldFirstOutgoing);
                do {
                    Edge candidate = outCursor.current();
                    if (orientation.getEdgeState(candidate) == 1) {
                        firstOutgoing = candidate;
                    }
                    outCursor.skipForward();
                } while (outCursor.current() != oldFirstOutgoing && firstOutgoing == null);
            }
            orientation.setFirstOutgoing(gridnode, firstOutgoing);
        }
    }

    @Override
    public final void cleanup() {
        // Both calls need info to be set; reset runs before finish.
        info.reset();
        info.finish();
    }

    /**
     * Does nothing unless debugChecks is set. checkDirections also requires every edge to have a direction,
     * and checkTwoSided requires the orientation to be two-sided.
     */
    private void checkInvariants(boolean checkDirections, boolean checkTwoSided) {
        if (!debugChecks) {
            return;
        }
        if (!info.isPlanar()) {
            throw new RuntimeException("Not Planar!");
        }
        if (!info.hasOuterFace()) {
            throw new RuntimeException("Outer Face not set !");
        }
        if (checkDirections) {
            checkEdgeDirections();
        }
        // With checkTwoSided false, isTwoSided is never called, because && short-circuits.
        if (checkTwoSided && !orientation.isTwoSided()) {
            throw new RuntimeException("Not an st graph !");
        } else {
            return;
        }
    }

    /**
     * Throws at the first edge in graph order that has state 0, and names that edge in the
     * message.
     */
    private void checkEdgeDirections() {
        for (EdgeCursor edgecursor = info.getGraph().edges.cursor(); edgecursor.hasNext(); edgecursor.next()) {
            Edge edge;
            if (orientation.getEdgeState(edge = edgecursor.current()) == 0) {
                throw new RuntimeException((new StringBuilder("Edge has no direction (")).append(edge).append(") !").toString());
            }
        }

    }

    private void printResult() {
        // Logs planarity and the outer face at level 0, followed by a closing banner.
        Logging.log(this, 0, "  result is planar? " + info.isPlanar());
        Logging.log(this, 0, (new StringBuilder("Outer face: ")).append(info.getOuterFace()).toString());
        Logging.log(this, 0, "**********************************");
        Logging.log(this, 0, "***** PLANAR EMBEDDING DONE! *****");
        Logging.log(this, 0, "**********************************\n");
    }

    private void printSettings() {
        // Logs the banner at level 0 and the settings at level 3.
        Logging.log(this, 0, "***************************************");
        Logging.log(this, 0, "********   PLANAR EMBEDDING    ********");
        Logging.log(this, 0, "***************************************");
        Logging.log(this, 3, "\nSETTINGS:");
        Logging.log(this, 3, "  edge rerouting enabled    : " + edgeRerouting);
        if (rerouteIterations == -1) {
            Logging.log(this, 3, "  no reroute iterations bound");
        } else {
            Logging.log(this, 3, "  reroute iterations        : " + rerouteIterations);
        }
        Logging.log(this, 3, "  allow randomization       : " + randomized + "\n");
    }

    /**
     * Lists each edge together with its raw state value.
     */
    private void printEdgeDirections() {
        Logging.log(0, "*** SHOWING EDGE DIRECTIONS ***");
        for (EdgeCursor edgecursor = info.getGraph().edges.cursor(); edgecursor.hasNext(); edgecursor.next()) {
            Logging.log(0, " Edge: " + edgecursor.current() + " direction: " + orientation.getEdgeState(edgecursor.current()));
        }

    }

    /**
     * Dumps the faces, the outer face, each node's outgoing edges with its first incoming and
     * first outgoing edge, and then all edge directions.
     */
    private void printDebugInformation() {
        Logging.log(0, "\n******************* DEBUG INFORMATION *******************");
        Logging.log(0, "SHOWING FACES");
        for (FaceIterator faceiterator = info.faces(); faceiterator.hasNext(); faceiterator.next()) {
            Logging.log(0, "  Face: " + faceiterator.current());
        }

        Logging.log(0, (new StringBuilder("  outer face: ")).append(info.getOuterFace()).toString());
        NodeIterator nodeiterator = info.getGraph().nodes.cursor();
        Logging.log(0, "\nSHOWING CIRCULAR EDGE ORDER / FIRST IN AND FIRST OUT");
        // With its break at the top, this do-while acts as a plain while loop over all nodes.
        do {
            if (!nodeiterator.hasNext()) {
                break;
            }
            Node2 gridnode;
            Logging.log(0, "  currentNode: " + (gridnode = nodeiterator.node()));
            EdgeCursor edgecursor;
            for (edgecursor = gridnode.outgoingEdges(); edgecursor.hasNext(); edgecursor.next()) {
                Logging.log(0, "    outedge: " + edgecursor.current());
            }

            Logging.log(0, "  first in : " + orientation.getFirstIncoming(gridnode));
            Logging.log(0, "  first out: " + orientation.getFirstOutgoing(gridnode));
            nodeiterator.next();
        } while (true);
        Logging.log(0, "EDGE DIRECTIONS");
        printEdgeDirections();
        Logging.log(0, "**********************************************************");
    }
}
