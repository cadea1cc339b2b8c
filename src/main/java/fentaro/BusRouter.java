/*
 * Turns groups of edges into bus edges and bus edges back into plain edges, working in place on a
 * LayoutGraph. collectBusGroups splits the edges into groups, and routeBusesInternal replaces each
 * group with direct edges between its unselected nodes, one for every pair of their incident
 * edges. Those edges are then routed by a BendPlanner over an auxiliary graph that createBusGraph
 * builds. replaceBusesInternal goes the other way: it merges the paths of each BusComponent into a
 * new bus structure and removes the component's edges. Both entry points wrap their work in
 * beginUpdate/endUpdate, and both read per-end port ids through the two data-provider keys.
 */
package fentaro;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BusRouter {
    /**
     * Key of the data provider holding the port id at an edge's source end; ids are copied to new
     * edges only when both providers are also PropertyWriters.
     */
    public static final Object SOURCE_ID_KEY;
    /**
     * Key of the data provider holding the port id at an edge's target end, used together with
     * SOURCE_ID_KEY.
     */
    public static final Object TARGET_ID_KEY;

    private BusRouter() {
    }

    // Edges between unselected nodes form their own group; selected nodes are grouped by
    // breadth-first search over connected selected nodes.
    private static EdgeList[] collectBusGroups(Graph graph, PropertyReader mask) {
        // Holds EdgeLists despite its type; the raw list is turned into the EdgeList array that is
        // returned.
        List busGroups = new LinkedNodeList();
        NodeMap visitedFlags = graph.createNodeMap();

        EdgeCursor edgeCursor;
        Edge e;
        EdgeList group;
        for (edgeCursor = graph.edges.cursor(); edgeCursor.hasCurrent(); edgeCursor.advance()) {
            e = edgeCursor.edge();
            // An edge with at least one selected end is skipped here, because the search below
            // collects it from its selected end.
            if (!mask.getBoolean(e.source) && !mask.getBoolean(e.target)) {
                group = new EdgeList();
                group.add(e);
                busGroups.add(group);
            }
        }

        NodeIterator nodeCursor;
        for (nodeCursor = graph.nodes.cursor(); nodeCursor.hasCurrent(); nodeCursor.advance()) {
            // Each unvisited selected node starts a new group, so every group covers one connected
            // set of selected nodes.
            if (mask.getBoolean(nodeCursor.node()) && !visitedFlags.getBoolean(nodeCursor.node())) {
                group = new EdgeList();
                NodeList bfsQueue = new NodeList();
                bfsQueue.add(nodeCursor.node());
                while (!bfsQueue.isEmpty()) {
                    Node2 n = bfsQueue.pollFirst();
                    // A node can be queued more than once before it is visited, and this flag
                    // check drops the repeats.
                    if (!visitedFlags.getBoolean(n)) {
                        visitedFlags.setBoolean(n, true);
                        EdgeCursor ec = n.incidentEdges();

                        while (ec.hasCurrent()) {
                            Node2 m = ec.edge().opposite(n);
                            // An edge to an unselected node is added at once; an edge to a
                            // selected node is added only while that node is unvisited, so an edge
                            // between two selected nodes is added only once.
                            if (!mask.getBoolean(m)) {
                                group.add(ec.edge());
                            } else if (mask.getBoolean(m) && !visitedFlags.getBoolean(m)) {
                                bfsQueue.addLast(m);
                                group.add(ec.edge());
                            }

                            ec.advance();
                        }
                    }
                }

                // A selected node with no incident edges yields an empty group, which is dropped.
                if (!group.isEmpty()) {
                    busGroups.add(group);
                }
            }
        }

        // The node map is disposed before returning, so it does not stay registered on the graph.
        graph.disposeNodeMap(visitedFlags);
        return (EdgeList[]) busGroups.toArray(new EdgeList[busGroups.size()]);
    }

    private static EdgeList routeBusGroups(LayoutGraph graph, PropertyReader nodeSelection, PropertyWriter specWriter) {
        EdgeList[] busGroups = collectBusGroups(graph, nodeSelection);
        // A constant-false edge selection makes every EdgeSpec created on this path carry false
        // for its selection flag.
        return routeBuses(graph, busGroups, nodeSelection, PropertyReaders.constant(Boolean.FALSE), specWriter);
    }

    private static EdgeList routeBuses(LayoutGraph graph, EdgeList[] busGroups, PropertyReader nodeSelection, PropertyReader edgeSelection, PropertyWriter specWriter) {
        // With no groups, the graph is left untouched and no update bracket is opened.
        if (busGroups.length == 0) {
            return new EdgeList();
        } else {
            graph.beginUpdate();

            try {
                return routeBusesInternal(graph, busGroups, nodeSelection, edgeSelection, specWriter);
            } finally {
                // endUpdate runs even when routing throws, so begin and end calls stay balanced.
                graph.endUpdate();
            }
        }
    }

    private static EdgeList routeBusesInternal(LayoutGraph graph, EdgeList[] busGroups, PropertyReader nodeSelection, PropertyReader edgeSelection, PropertyWriter specWriter) {
        PropertyReader sourceId = graph.getDataProvider(SOURCE_ID_KEY);
        PropertyReader targetId = graph.getDataProvider(TARGET_ID_KEY);
        PropertyWriter sourcePropertyWriter;
        PropertyWriter targetPropertyWriter;
        if (sourceId instanceof PropertyWriter && targetId instanceof PropertyWriter) {
            sourcePropertyWriter = (PropertyWriter) sourceId;
            targetPropertyWriter = (PropertyWriter) targetId;
        } else {
            sourcePropertyWriter = null;
            targetPropertyWriter = null;
        }

        // busSources and busTargets first map each new bus edge to the original edges at its two
        // ends, and later to the matching busGraph edges.
        PropertyStore busSources = graph.createStore();
        PropertyStore busTargets = graph.createStore();
        GraphRemover remover = new GraphRemover(graph);
        remover.removeAllEdges();
        EdgeList allBusEdges = new EdgeList();
        NodeList selectedNodes = new NodeList();

        for(int i = 0; i < busGroups.length; ++i) {
            EdgeList group = busGroups[i];
            // The group's position in busGroups becomes the bus id stored in every EdgeSpec of
            // that group.
            Integer busIndex = new Integer(i);
            remover.removeEdgeBatch(group);
            if (!group.isEmpty()) {
                NodeList selected = new NodeList();
                NodeList others = new NodeList();

                NodeIterator nc;
                Node2 n;
                // Only nodes with at least one edge present in the graph at this point are sorted
                // into selected and others.
                for(nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
                    n = nc.node();
                    if (n.degree() != 0) {
                        if (nodeSelection.getBoolean(n)) {
                            selected.add(n);
                        } else {
                            others.add(n);
                        }
                    }
                }

                selectedNodes.addAll(selected);
                // With fewer than two unselected nodes no pair can be formed, so the selected
                // nodes of this group are handed to the remover and no bus edge is made.
                if (others.size() < 2) {
                    remover.removeNodes(selected.nodes());
                } else if (group.size() == 1) {
                    Edge e = group.firstEdge();
                    allBusEdges.add(e);
                    specWriter.put(e, new EdgeSpec(busIndex, edgeSelection.getBoolean(e), new Integer(0), new Integer(0)));
                    remover.removeEdge(e);
                } else {
                    Node2[] otherNodes = others.toVector();
                    EdgeList[] adjEdges = new EdgeList[otherNodes.length];

                    for(int k = 0; k < otherNodes.length; ++k) {
                        // These incident-edge lists are built before the loops below create new
                        // edges at x and y.
                        adjEdges[k] = new EdgeList(otherNodes[k].incidentEdges());
                    }

                    EdgeList busEdges = new EdgeList();

                    // For each pair of unselected nodes, one edge is created for every combination
                    // of their incident edges. For example, nodes A, B and C with 1, 2 and 1 edges
                    // give 1*2 + 1*1 + 2*1 = 5 bus edges.
                    for(int k = 0; k < otherNodes.length; ++k) {
                        Node2 x = otherNodes[k];
                        // Counts the position of xe among x's incident edges; it is stored in the
                        // EdgeSpec as the source-side index.
                        int xEdgeIndex = 0;

                        EdgeCursor ec;
                        Edge xe;
                        boolean xout;
                        Point xPort;
                        for(ec = adjEdges[k].edges(); ec.hasCurrent(); ++xEdgeIndex) {
                            xe = ec.edge();
                            // xout tells which end of xe touches x, which picks the anchor used as
                            // the port and the id used below.
                            xout = x.equals(xe.source);
                            if (xout) {
                                xPort = graph.sourceAnchor(xe);
                            } else {
                                xPort = graph.targetAnchor(xe);
                            }

                            for(int j = k + 1; j < otherNodes.length; ++j) {
                                Node2 y = otherNodes[j];
                                int yEdgeIndex = 0;

                                EdgeCursor ecy;
                                Edge ye;
                                boolean yout;
                                Point yPort;
                                for(ecy = adjEdges[j].edges(); ecy.hasCurrent(); ++yEdgeIndex) {
                                    ye = ecy.edge();
                                    yout = y.equals(ye.source);
                                    if (yout) {
                                        yPort = graph.sourceAnchor(ye);
                                    } else {
                                        yPort = graph.targetAnchor(ye);
                                    }

                                    Edge be = graph.createEdge(x, y);
                                    graph.setSourcePoint(be, xPort);
                                    graph.setTargetPoint(be, yPort);
                                    // The new edge counts as selected only if both original edges
                                    // it stands for are selected.
                                    specWriter.put(be, new EdgeSpec(busIndex, edgeSelection.getBoolean(xe) && edgeSelection.getBoolean(ye), new Integer(xEdgeIndex), new Integer(yEdgeIndex)));
                                    // The original edges are stored for now and replaced by their
                                    // edges in busGraph after createBusGraph runs.
                                    busSources.put(be, xe);
                                    busTargets.put(be, ye);
                                    busEdges.add(be);
                                    if (sourcePropertyWriter != null) {
                                        // Takes the id at the end of each original edge that
                                        // touches x or y, so the new edge gets the ports of the
                                        // nodes it joins.
                                        Object xid = xout ? sourceId.getValue(xe) : targetId.getValue(xe);
                                        Object yid = yout ? sourceId.getValue(ye) : targetId.getValue(ye);
                                        sourcePropertyWriter.put(be, xid);
                                        targetPropertyWriter.put(be, yid);
                                    }

                                    ecy.advance();
                                }
                            }

                            ec.advance();
                        }
                    }

                    allBusEdges.addAll(busEdges);
                    // The new bus edges go to the remover before createBusGraph copies
                    // graph.edges, so the remover's state at that point decides which edges end up
                    // in busGraph.
                    remover.removeEdgeList(busEdges);
                    PropertyStore orig = graph.createStore();
                    // orig is filled by createBusGraph with the busGraph edge for each original
                    // edge, and the loop below depends on it being filled first.
                    LayoutGraph busGraph = createBusGraph(graph, nodeSelection, orig);
                    remover.removeEdgeBatch(busEdges);

                    EdgeCursor bt;
                    Edge actual;
                    for(bt = busEdges.edges(); bt.hasCurrent(); bt.advance()) {
                        actual = bt.edge();
                        // Swaps each stored original edge for its busGraph counterpart, so the
                        // planner gets edges of busGraph. If both ends of an original edge were
                        // selected, orig holds no entry for it.
                        busSources.put(actual, orig.getValue(busSources.getValue(actual)));
                        busTargets.put(actual, orig.getValue(busTargets.getValue(actual)));
                    }

                    BendPlanner bp = new BendPlanner();
                    // Set to false here, whereas routeConnectors sets it only when a component has
                    // no other edges.
                    bp.active = false;
                    bp.routeEdges(busEdges.edges(), busGraph, busSources, busTargets);
                    remover.removeNodes(selected.nodes());
                    remover.removeAllEdges();
                }
            }
        }

        // Runs once after all groups are done, and the selected nodes are then deleted from the
        // graph for good.
        remover.pruneNodesAndEdges();

        NodeIterator bt;
        for(bt = selectedNodes.nodes(); bt.hasCurrent(); bt.advance()) {
            graph.removeNode(bt.node());
        }

        // The stores are disposed only after the last group, because they are written across all
        // groups.
        graph.disposeStore(busSources);
        graph.disposeStore(busTargets);
        return allBusEdges;
    }

    private static void replaceBuses(LayoutGraph graph, EdgeCursor edges, PropertyReader nodeSelection, PropertyWriter idWriter) {
        graph.beginUpdate();

        try {
            replaceBusesInternal(graph, edges, nodeSelection, idWriter);
        } finally {
            graph.endUpdate();
        }
    }

    /**
     * Builds one bus structure per BusComponent. On IllegalStateException, it removes the bus
     * edges and nodes created so far and then rethrows.
     */
    private static void replaceBusesInternal(LayoutGraph graph, EdgeCursor edges, PropertyReader nodeSelection, PropertyWriter idWriter) {
        PropertyReader sourceId = graph.getDataProvider(SOURCE_ID_KEY);
        PropertyReader targetId = graph.getDataProvider(TARGET_ID_KEY);
        // portIds stays null unless both id providers can be written, and every later id step
        // checks for null.
        Map portIds = sourceId instanceof PropertyWriter && targetId instanceof PropertyWriter ? new HashMap<>() : null;
        BusComponent[] components = BusSupport.findComponents(graph, edges, nodeSelection);
        Map busEdgesById = new HashMap<>();
        // Marks the nodes that exist before any bus is built, so the error handler can tell which
        // nodes are new.
        NodeMap originalNodes = graph.createNodeMap();
        NodeIterator nc = graph.nodes.cursor();
        while (nc.hasCurrent()) {
            originalNodes.setBoolean(nc.node(), true);
            nc.advance();
        }

        GraphRemover remover = new GraphRemover(graph);
        try {
            for (int i = 0; i < components.length; i++) {
                BusComponent component = components[i];
                // Maps each end point to its node before the component's edges are handed to the
                // remover, so the factory can attach bus edges to the right nodes.
                Map endNodes = collectEndNodes(graph, component.edges.edges());
                BusGraphBuilder builder = new BusGraphBuilder();
                EdgeCursor ec = component.edges.edges();
                while (ec.hasCurrent()) {
                    Edge e = ec.edge();
                    Point[] path = BusSupport.normalizePath(graph.getPath(e).toArray());
                    builder.addPath(path);
                    // The path's first and last points are added as points of their own, so they
                    // exist in the builder as ends.
                    builder.addPoint(path[0]);
                    builder.addPoint(path[path.length - 1]);
                    if (portIds != null) {
                        // Ids are keyed by point, so when two edges end at the same point, the id
                        // of the later edge wins.
                        portIds.put(path[0], sourceId.getValue(e));
                        portIds.put(path[path.length - 1], targetId.getValue(e));
                    }
                    ec.advance();
                }

                remover.removeEdges(component.edges.edges());
                builder.build();
                // Bus edges are recorded per component id before the next component, so the
                // handler can find every bus edge created before an exception.
                EdgeList busEdges = new BusEdgeFactory((byte) 0).createBusEdges(graph, builder.graph, endNodes, portIds);
                busEdgesById.put(component.id, busEdges);
                if (idWriter != null) {
                    EdgeCursor bc = busEdges.edges();
                    while (bc.hasCurrent()) {
                        idWriter.put(bc.edge(), component.id);
                        bc.advance();
                    }
                }
            }

            remover.pruneNodesAndEdges();
            // The original component edges are deleted only after every component has been built
            // and pruneNodesAndEdges has run.
            for (int i = 0; i < components.length; i++) {
                EdgeCursor ec = components[i].edges.edges();
                while (ec.hasCurrent()) {
                    graph.removeEdge(ec.edge());
                    ec.advance();
                }
            }
        } catch (IllegalStateException ex) {
            // Undo: drop the created bus edges and every node that was not there before
            for (EdgeList busEdges : (Collection<EdgeList>) busEdgesById.values()) {
                EdgeCursor ec = busEdges.edges();
                while (ec.hasCurrent()) {
                    graph.removeEdge(ec.edge());
                    ec.advance();
                }
            }

            // Removes every node that was not marked at the start, which includes any nodes
            // created while building the buses.
            NodeIterator added = graph.nodes.cursor();
            while (added.hasCurrent()) {
                Node2 n = added.node();
                if (!originalNodes.getBoolean(n)) {
                    graph.removeNode(n);
                }
                added.advance();
            }

            remover.pruneNodesAndEdges();
            // Rethrows the original exception after undoing, so callers still see the failure.
            throw ex;
        } finally {
            // Runs on both success and failure, so the marker map is always disposed.
            graph.disposeNodeMap(originalNodes);
        }
    }

    static EdgeList routeConnectors(BusComponent component, EdgeList busEdges, Collection segments) {
        LayoutGraph graph = component.graph;
        BusGraphBuilder builder = new BusGraphBuilder();
        for (Segment segment : (Collection<Segment>) segments) {
            // Segments are added before the bus edge paths and port points, and all of them go
            // into the same builder graph.
            builder.addSegment(segment.start, segment.end, true);
        }

        EdgeCursor ec = busEdges.edges();
        while (ec.hasCurrent()) {
            builder.addPath(BusSupport.normalizePath(graph.getPath(ec.edge()).toArray()));
            ec.advance();
        }

        EdgeCursor cc = component.connectors.edges();
        while (cc.hasCurrent()) {
            Edge e = cc.edge();
            builder.addPoint(component.sourcePort(e).location);
            builder.addPoint(component.targetPort(e).location);
            cc.advance();
        }

        builder.build();
        PropertyStore sourceNodes = graph.createStore();
        PropertyStore targetNodes = graph.createStore();
        EdgeList unrouted = new EdgeList();
        EdgeList routable = new EdgeList();
        EdgeCursor rc = component.connectors.edges();
        while (rc.hasCurrent()) {
            Edge e = rc.edge();
            // Ports are looked up by exact location, so a port that is not a point of the built
            // graph returns null.
            Node2 sourceNode = (Node2) builder.nodesByPoint.get(component.sourcePort(e).location);
            Node2 targetNode = (Node2) builder.nodesByPoint.get(component.targetPort(e).location);
            // Both ports must resolve to nodes with an incoming edge, whose target the planner
            // starts from; any other connector is returned unrouted.
            if (sourceNode != null && sourceNode.firstIn != null && targetNode != null && targetNode.firstIn != null) {
                routable.add(e);
                sourceNodes.put(e, sourceNode.firstIn);
                targetNodes.put(e, targetNode.firstIn);
            } else {
                unrouted.add(e);
            }
            rc.advance();
        }

        BendPlanner bp = new BendPlanner();
        // Active only when the component has no other edges.
        bp.active = component.otherEdges.edges().size() == 0;
        // The stores hold each connector's firstIn edge at both ends, and the planner routes
        // between those edges.
        bp.routeEdges(routable.edges(), builder.graph, sourceNodes, targetNodes);
        graph.disposeStore(sourceNodes);
        graph.disposeStore(targetNodes);
        return unrouted;
    }

    // Maps each edge end point to the node it belongs to.
    private static Map collectEndNodes(LayoutGraph graph, EdgeCursor edges) {
        Map endNodes = new HashMap<>();
        // Rewinds the cursor first, so a cursor that was already used still yields all of its
        // edges. If two edges end at the same point, the later edge's node wins.
        edges.toFirst();
        while (edges.hasCurrent()) {
            Edge e = edges.edge();
            endNodes.put(BusSupport.toPoint(graph.getSourcePointAbs(e)), e.source);
            endNodes.put(BusSupport.toPoint(graph.getTargetPointAbs(e)), e.target);
            edges.advance();
        }
        return endNodes;
    }

    // Copies the selected nodes and all edge paths into a new graph; bends become small auxiliary nodes.
    private static LayoutGraph createBusGraph(LayoutGraph graph, PropertyReader nodeSelection, PropertyWriter isBusEdge) {
        LayoutGraph busGraph = new CachedGraph();
        NodeMap g2bgNode = graph.createNodeMap();
        // Every unselected end and every bend gets its own 10 x 10 node, so an unselected node
        // with three edges becomes three separate nodes.
        Size AUX_NODE_SIZE = new Size(10.0D, 10.0D);
        NodeIterator nc = graph.nodes.cursor();

        Node2 n;
        Node2 bn;
        for(; nc.hasCurrent(); nc.advance()) {
            n = nc.node();
            // Selected nodes are copied once, with their size and center, and are shared by all of
            // their edges.
            if (nodeSelection.getBoolean(n)) {
                bn = busGraph.createNode();
                busGraph.setNodeSize(bn, graph.getSize(n));
                busGraph.setCenter(bn, graph.getCenter(n));
                g2bgNode.put(n, bn);
            }
        }

        EdgeCursor ec = graph.edges.cursor();

        while(ec.hasCurrent()) {
            Edge e = ec.edge();
            if (nodeSelection.getBoolean(e.source)) {
                n = (Node2)g2bgNode.getValue(e.source);
            } else {
                n = busGraph.createNode();
                busGraph.setSize(n, AUX_NODE_SIZE);
                busGraph.setCenter(n, BusSupport.toPoint(graph.getSourcePointAbs(e)));
            }

            if (nodeSelection.getBoolean(e.target)) {
                bn = (Node2)g2bgNode.getValue(e.target);
            } else {
                bn = busGraph.createNode();
                busGraph.setSize(bn, AUX_NODE_SIZE);
                busGraph.setCenter(bn, BusSupport.toPoint(graph.getTargetPointAbs(e)));
            }

            Point[] bends = graph.getPath(e).toArray();
            EdgeList path = new EdgeList();

            int i;
            // The path array includes both end points, and only the inner points become nodes. For
            // example, a path of 4 points gives 2 bend nodes and 3 edges from n to bn.
            for(i = 1; i < bends.length - 1; ++i) {
                Node2 n2 = busGraph.createNode();
                busGraph.setSize(n2, AUX_NODE_SIZE);
                busGraph.setCenter(n2, BusSupport.toPoint(bends[i]));
                path.add(busGraph.createEdge(n, n2));
                n = n2;
            }

            path.add(busGraph.createEdge(n, bn));
            // The writer gets the busGraph edge at the unselected end, turned so that it ends
            // there; if both ends are selected, nothing is written.
            if (!nodeSelection.getBoolean(e.source)) {
                Edge e2 = path.firstEdge();
                busGraph.reverseEdge(e2);
                isBusEdge.put(e, e2);
            } else if (!nodeSelection.getBoolean(e.target)) {
                isBusEdge.put(e, path.lastEdge());
            }

            ec.advance();
        }

         return busGraph;
    }

    private static Point[] orderPoints(Point first, Point second, boolean direction) {
        // Sorts the two points by their coordinate along direction; on a tie, second comes first.
        return BusSupport.coordinate(first, direction) < BusSupport.coordinate(second, direction) ? new Point[]{first, second} : new Point[]{second, first};
    }

    static {
        // Both keys are plain strings, so getDataProvider matches any provider registered under
        // the same string.
        SOURCE_ID_KEY = "y.layout.router.BusRepresentations.SOURCE_ID_DPKEY";
        TARGET_ID_KEY = "y.layout.router.BusRepresentations.TARGET_ID_DPKEY";
    }
}
