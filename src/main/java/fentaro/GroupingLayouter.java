/*
 * Bundles the edges that share a group object at a node into a small dummy group node, and later
 * rebuilds their routes. doLayout creates each group node with a link edge to its node. It then
 * replaces every bundled edge by traces (source link, middle edge, target link), removes the edge
 * and tells the listeners. The edge maps built there are shared with markEdgeMovability,
 * applyEdgeBends and cleanUp, which chain the traces' routes back onto the removed edges and drop
 * the dummy nodes. So doLayout must run first, and disposeMaps, which frees those maps, must run
 * last.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;

// Seeks groups of two or more incident edges which are to be 
// integrated into a group node. Group nodes are inserted into the layout 
// problem graph.
//
// provided member fields:
//
//   this.mixed:           if set, the edges of a group are first reduced to
//                         those sharing the most common end bend
//   this.listeners:       contains callbacks notified when edges are replaced
//                         by their traces and back
//   this.groupInfos:      contains EdgeGroup objects for group nodes
//   this.groupedEdges:    contains edges which were grouped and replaced
//   this.edgeTraceMap:    contains grouped edge sections

public final class GroupingLayouter {
    boolean mixed;
    /**
     * Group at each edge's source end. doLayout copies it from the caller's reader and also sets
     * it on the links and traces it creates.
     */
    PropertyStore sourceGroupMap;
    /**
     * Target-end counterpart of sourceGroupMap, filled the same way.
     */
    PropertyStore targetGroupMap;
    EdgeList groupedEdges;
    /**
     * Links from each group node to its node, in creation order.
     */
    private EdgeList newEdges;
    PropertyStore edgeTraceMap;
    /**
     * True for every link and trace that doLayout creates.
     */
    PropertyStore dummyEdgeFlags;
    NodeMap groupInfos;
    ArrayList listeners;
    /**
     * Graph property under which doLayout publishes groupInfos, so code holding the graph can find
     * the EdgeGroup of a dummy node. cleanUp removes it.
     */
    public static final Object DUMMY_GROUP_KEY = (Object)
            "y.layout.orthogonal.mixed.GroupingManager: Dummy Node Group";
    protected static final int GROUP_LEVEL = 2;
    /**
     * Size given to every group node.
     */
    protected static final Size DUMMY_NODE_SIZE = new Size(2.0D, 2.0D);
    
    private PropertyStore getDummyEdgeFlags() {
        return this.dummyEdgeFlags;
    }
    
    private boolean isMixed() {
        return this.mixed;
    }
    
    private void setMixed(boolean bool) {
        this.mixed = bool;
    }
    
    /**
     * Listeners keep insertion order, and duplicates are allowed.
     */
    private void addListener(ArrayVisitor arrayvisitor) {
        this.listeners.add(arrayvisitor);
    }
    
    private void removeListener(ArrayVisitor arrayvisitor) {
        // Removes only the first equal entry; a listener that is not present is ignored.
        int i = -1;
        if((i = this.listeners.indexOf(arrayvisitor)) >= 0) {
            this.listeners.remove(i);
        }
    }
    
    /**
     * Calls replaceNode on each listener, in the order added, with the edge about to be removed
     * and its traces.
     */
    private void notifyEdgeBendsChanged(Edge edge, Edge traces[]) {
        for(int i = 0; i < this.listeners.size(); i++) {
            ((ArrayVisitor)this.listeners.get(i)).replaceNode(edge, traces);
        }
    }
    
    /**
     * Counterpart of notifyEdgeBendsChanged: appendNode gets the traces first, then the edge they
     * stand for. cleanUp calls it.
     */
    private void notifyEdgeBendsChangedReversed(Edge traces[], Edge edge) {
        for(int i = 0; i < this.listeners.size(); i++) {
            ((ArrayVisitor)this.listeners.get(i)).appendNode(traces, edge);
        }
    }
    
    public final void doLayout(LayoutGraph layoutgraph, NodeMap dummyNodes, PropertyReader sourceGroups, PropertyReader targetGroups, NodeMap nodeTypes) {
        // Maps each dummy node to its EdgeGroup; every group node created below gets an entry.
        this.groupInfos = layoutgraph.createNodeMap();
        layoutgraph.putMap(DUMMY_GROUP_KEY, groupInfos);
        sourceGroupMap = layoutgraph.createEdgeMap();
        // Null readers leave every edge's group null. Null groups are never bundled, so nothing is
        // grouped in that case.
        if(sourceGroups != null) {
            for(EdgeCursor edgecursor = layoutgraph.edgeList.cursor(); edgecursor.ok(); edgecursor.next()) {
                Edge edge = edgecursor.edge();
                sourceGroupMap.set(edge, sourceGroups.get(edge));
            }
        }
        targetGroupMap = layoutgraph.createEdgeMap();
        if(targetGroups != null) {
            for(EdgeCursor edgecursor = layoutgraph.edgeList.cursor(); edgecursor.ok(); edgecursor.next()) {
                Edge edge = edgecursor.edge();
                targetGroupMap.set(edge, targetGroups.get(edge));
            }
        }
        // Snapshots are taken before any dummy node or edge is added, so the second pass visits
        // only the caller's edges.
        Node2 nodeArray[] = layoutgraph.getNodeArray();
        Edge edgeArray[] = layoutgraph.getEdgeArray();
        // newEdges and groupedEdges are reset on each call.
        newEdges = new EdgeList();
        HashMap hashmap = new HashMap();
        PropertyStore sourceGroupNodes = layoutgraph.createEdgeMap();
        PropertyStore targetGroupNodes = layoutgraph.createEdgeMap();
        dummyEdgeFlags = layoutgraph.createEdgeMap();
        edgeTraceMap = layoutgraph.createEdgeMap();
        // Only the original edges get an EdgeTraces; the second pass looks one up for every
        // bundled edge.
        for(EdgeCursor edgecursor = layoutgraph.edgeList.cursor(); edgecursor.ok(); edgecursor.next()) {
            edgeTraceMap.set(edgecursor.edge(), new EdgeTraces());
        }

        for(int i = 0; i < nodeArray.length; i++) {
            Node2 node = nodeArray[i];
            // Buckets this node's edges by the group at this node's end, with null as a valid key.
            // groupOrder keeps first-seen order, so group nodes are created in edge order rather
            // than in HashMap order.
            hashmap.clear();
            LinkedNodeList groupOrder = new LinkedNodeList();
            EdgeCursor nodeEdges = node.edges();
            while(nodeEdges.ok()) {
                Edge edge = nodeEdges.edge();
                OrthogonalGroup group;
                // Reads the group from the map of whichever end of the edge is this node; for a
                // self-loop the source map wins.
                if(edge.source == node) {
                    group = (OrthogonalGroup)sourceGroupMap.get(edge);
                } else {
                    group = (OrthogonalGroup)targetGroupMap.get(edge);
                }
                EdgeGroup edgegroup;
                if(hashmap.containsKey(group)) {
                    edgegroup = (EdgeGroup)hashmap.get(group);
                } else {
                    // The EdgeGroup records this node and the shared group, and becomes the
                    // groupInfos entry of any group node made from it.
                    edgegroup = new EdgeGroup(this, node, group);
                    hashmap.put(group, edgegroup);
                    groupOrder.add(group);
                }
                // Edges that end here go into sourceEdges (their far end is the source); edges
                // that leave go into targetEdges.
                if(edge.target == node) {
                    edgegroup.sourceEdges.add(edge);
                } else {
                    edgegroup.targetEdges.add(edge);
                }
                nodeEdges.next();
            }
            for(ListCursor listcursor = groupOrder.cursor(); listcursor.ok(); listcursor.next()) {
                EdgeGroup edgegroup = (EdgeGroup)hashmap.get(listcursor.node());
                OrthogonalGroup group = edgegroup.groupNode;
                Point center = Point.ZERO;
                // Groups with orientation 2 and null groups are left as they are. Side 1 gives
                // separate group nodes for incoming and outgoing edges; any other side puts all
                // edges of the group on one node.
                if(group != null && group.orientation != 2) {
                    if(group.side == 1) {
                        // Incoming bundle. In mixed mode only the edges whose last bend sits at
                        // the most common point are bundled, and the group node is centred there.
                        // Otherwise all incoming edges are bundled and the centre stays at
                        // Point.ZERO.
                        if(edgegroup.sourceEdges.size() > 1) {
                            EdgeList groupEdges = new EdgeList();
                            if(mixed) {
                                center = findMostCommonPort(layoutgraph, edgegroup, groupEdges, false);
                                straightenGroupEdges(layoutgraph, edgegroup);
                            } else {
                                groupEdges = edgegroup.sourceEdges;
                            }
                            // Bundling needs at least two edges. For example, three incoming edges
                            // whose last bends are A, A and B give a group of two centred at A.
                            if(groupEdges.size() > 1) {
                                Node2 groupNode = layoutgraph.createNode();
                                layoutgraph.setSize(groupNode, DUMMY_NODE_SIZE);
                                nodeTypes.set(groupNode, 1);
                                layoutgraph.setCenter(groupNode, center);
                                dummyNodes.set(groupNode, true);
                                groupInfos.set(groupNode, edgegroup);
                                // The link runs from the group node into this node. Each bundled
                                // edge will later reach the group node instead, and the link is
                                // recorded as its targetTrace.
                                Edge groupEdge = layoutgraph.createEdge(groupNode, node);
                                newEdges.add(groupEdge);
                                dummyEdgeFlags.set(groupEdge, true);
                                targetGroupMap.set(groupEdge, group);
                                for(EdgeCursor edgecursor = groupEdges.firstValue(); edgecursor.ok(); edgecursor.next()) {
                                    Edge edge = edgecursor.edge();
                                    EdgeTraces edgetraces = (EdgeTraces)edgeTraceMap.get(edge);
                                    targetGroupNodes.set(edge, groupNode);
                                    edgetraces.targetTrace = groupEdge;
                                }

                            }
                        }
                        // Outgoing bundle, mirroring the incoming one: the first bend decides the
                        // common point, and the link runs from this node to the group node,
                        // becoming each edge's sourceTrace.
                        if(edgegroup.targetEdges.size() > 1) {
                            EdgeList groupEdges = new EdgeList();
                            if(mixed) {
                                center = findMostCommonPort(layoutgraph, edgegroup, groupEdges, true);
                                straightenGroupEdges(layoutgraph, edgegroup);
                            } else {
                                groupEdges = edgegroup.targetEdges;
                            }
                            if(groupEdges.size() > 1) {
                                Node2 groupNode = layoutgraph.createNode();
                                dummyNodes.set(groupNode, true);
                                groupInfos.set(groupNode, edgegroup);
                                layoutgraph.setSize(groupNode, DUMMY_NODE_SIZE);
                                nodeTypes.set(groupNode, 1);
                                layoutgraph.setCenter(groupNode, center);
                                Edge groupEdge = layoutgraph.createEdge(node, groupNode);
                                newEdges.add(groupEdge);
                                dummyEdgeFlags.set(groupEdge, true);
                                sourceGroupMap.set(groupEdge, group);
                                for(EdgeCursor edgecursor = groupEdges.firstValue(); edgecursor.ok(); edgecursor.next()) {
                                    Edge edge = edgecursor.edge();
                                    EdgeTraces edgetraces = (EdgeTraces)edgeTraceMap.get(edge);
                                    sourceGroupNodes.set(edge, groupNode);
                                    edgetraces.sourceTrace = groupEdge;
                                }

                            }
                        }
                    } else if(edgegroup.sourceEdges.size() + edgegroup.targetEdges.size() > 1) {

                        // One group node serves both directions, centred at Point.ZERO. Its link
                        // always points into this node, so for an outgoing edge the sourceTrace
                        // ends at the edge's own source.
                        EdgeList edgelist = new EdgeList();
                        edgelist = edgegroup.getAllEdges();
                        if(edgelist.size() > 1) {
                            Node2 groupNode = layoutgraph.createNode();
                            layoutgraph.setSize(groupNode, DUMMY_NODE_SIZE);
                            nodeTypes.set(groupNode, 1);
                            layoutgraph.setCenter(groupNode, center);
                            dummyNodes.set(groupNode, true);
                            groupInfos.set(groupNode, edgegroup);
                            Edge groupEdge = layoutgraph.createEdge(groupNode, node);
                            newEdges.add(groupEdge);
                            dummyEdgeFlags.set(groupEdge, true);
                            targetGroupMap.set(groupEdge, group);
                            for(EdgeCursor edgecursor = edgelist.firstValue(); edgecursor.ok(); edgecursor.next()) {
                                Edge edge = edgecursor.edge();
                                EdgeTraces edgetraces = (EdgeTraces)edgeTraceMap.get(edge);
                                if(edge.target == node) {
                                    targetGroupNodes.set(edge, groupNode);
                                    edgetraces.targetTrace = groupEdge;
                                } else {
                                    sourceGroupNodes.set(edge, groupNode);
                                    edgetraces.sourceTrace = groupEdge;
                                }
                            }
                        }
                    }
                }
            }

        }
        // Second pass over the original edges. Each edge with a group node at either end is
        // replaced by a trace between the two group nodes, or between one group node and the
        // edge's ungrouped end.
        groupedEdges = new EdgeList();
        // Label layouts from the graph property of that name. When it is absent, labels are not
        // carried over to the traces.
        PropertyStore labelLayouts = (PropertyStore)layoutgraph.getProperty("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY");
        for(int j = 0; j < edgeArray.length; j++) {
            Edge edge = edgeArray[j];
            OrthogonalGroup sourceGroup = (OrthogonalGroup)sourceGroupMap.get(edge);
            OrthogonalGroup targetGroup = (OrthogonalGroup)targetGroupMap.get(edge);
            Node2 sourceGroupNode = (Node2)sourceGroupNodes.get(edge);
            Node2 targetGroupNode = (Node2)targetGroupNodes.get(edge);
            if(sourceGroupNode != null || targetGroupNode != null) {
                Edge trace = null;
                // Both ends are bundled, so the middle trace joins the two group nodes and keeps
                // both groups.
                if(sourceGroupNode != null && targetGroupNode != null) {
                    trace = layoutgraph.createEdge(sourceGroupNode, targetGroupNode);
                    sourceGroupMap.set(trace, sourceGroup);
                    targetGroupMap.set(trace, targetGroup);
                } else if(sourceGroupNode != null) {
                    trace = layoutgraph.createEdge(sourceGroupNode, edge.target);
                    sourceGroupMap.set(trace, sourceGroup);
                    // In mixed mode the trace keeps the edge's bends except the first one, which
                    // is the point a side-1 source group node is centred on. A bend equal to the
                    // last one kept is skipped. For bends b0 to b3 the path becomes b1, b2, b3
                    // after the reversal below, and the trace is then rerouted.
                    if(mixed) {
                        BendList bendlist = layoutgraph.getBends(edge);
                        ArrayList path = new ArrayList();
                        Point lastPoint = layoutgraph.getSourcePoint(edge);
                        int bendCount = bendlist.size();
                        // collects the bends from the last one down to the second one
                        for(int k = 1; k < bendCount; k++) {
                            Point point = bendlist.getPoint(bendCount - k);
                            if(!point.equals(lastPoint)) {
                                path.add(point);
                                lastPoint = point;
                            }
                        }

                        Point endPoint = layoutgraph.getSourcePoint(edge);
                        layoutgraph.setSourcePoint(trace, endPoint);
                        layoutgraph.setTargetPoint(trace, Point.ZERO);
                        layoutgraph.setPoints(trace, (new PointPath(path)).reverse());
                        GraphLayoutUtils.rerouteEdge(layoutgraph, trace);
                    }
                } else if(targetGroupNode != null) {
                    trace = layoutgraph.createEdge(edge.source, targetGroupNode);
                    targetGroupMap.set(trace, targetGroup);
                    // Mirror case: bends b0 to b(n-2) are kept in order. The last bend, which is
                    // where the target group node was centred, is dropped, and so are repeated
                    // bends.
                    if(mixed) {
                        BendList bendlist = layoutgraph.getBends(edge);
                        ArrayList path = new ArrayList();
                        Point lastPoint = layoutgraph.getTargetPoint(edge);
                        for(int k = 0; k < bendlist.size() - 1; k++) {
                            Point point = bendlist.getPoint(k);
                            if(!point.equals(lastPoint)) {
                                path.add(point);
                                lastPoint = point;
                            }
                        }

                        Point endPoint = layoutgraph.getTargetPoint(edge);
                        layoutgraph.setTargetPoint(trace, endPoint);
                        layoutgraph.setSourcePoint(trace, Point.ZERO);
                        layoutgraph.setPoints(trace, new PointPath(path));
                        GraphLayoutUtils.rerouteEdge(layoutgraph, trace);
                    }
                }
                // The middle trace is recorded and the label layout copied. Listeners see all the
                // traces before the original edge leaves the graph, and groupedEdges keeps the
                // edge for rebuilding its route later.
                EdgeTraces edgetraces = (EdgeTraces)edgeTraceMap.get(edge);
                edgetraces.originalTrace = trace;
                if(labelLayouts != null) {
                    labelLayouts.set(trace, labelLayouts.get(edge));
                }
                dummyEdgeFlags.set(trace, true);
                notifyEdgeBendsChanged(edge, edgetraces.getTraces());
                layoutgraph.removeEdge(edge);
                groupedEdges.add(edge);
            }
        }

        // Group-node assignments are needed only within doLayout; the other maps stay alive for
        // the later steps.
        layoutgraph.disposeEdgeMap(sourceGroupNodes);
        layoutgraph.disposeEdgeMap(targetGroupNodes);
    }
    
    // connects the sources of neighbouring group edges whose bounds overlap
    private void straightenGroupEdges(LayoutGraph layoutgraph, EdgeGroup edgegroup) {
        // Only flagged groups are processed, and only their incoming edges. doLayout calls this
        // only for non-null groups.
        if(edgegroup.groupNode.flagged) {
            if(edgegroup.sourceEdges.size() > 1) {
                EdgeList edgelist = new EdgeList(edgegroup.sourceEdges.firstValue());
                // After sorting by source x, each neighbouring pair whose source boxes overlap
                // vertically is joined by a new edge, unless an edge already links them. The test
                // is strict: y ranges 0..10 and 5..15 overlap, while 0..10 and 10..20 only touch
                // and are skipped.
                edgelist.sort(new XOrderComparator(this, layoutgraph));
                EdgeCursor edgecursor = edgelist.firstValue();
                Edge edge = edgecursor.edge();
                Bounds3 bounds = layoutgraph.nodeRect(edge.source);
                for(edgecursor.next(); edgecursor.ok(); edgecursor.next()) {
                    Edge nextEdge = edgecursor.edge();
                    Bounds3 nextBounds = layoutgraph.nodeRect(nextEdge.source);
                    if(bounds.originY < nextBounds.originY + nextBounds.height && nextBounds.originY < bounds.originY + bounds.height && edge.source.getEdgeBetween(nextEdge.source) == null) {
                        layoutgraph.createEdge(edge.source, nextEdge.source);
                    }
                    edge = nextEdge;
                    bounds = nextBounds;
                }

                // Same walk after sorting by source y, this time testing horizontal overlap.
                edgelist.sort(new YOrderComparator(this, layoutgraph));
                edgecursor = edgelist.firstValue();
                Edge edgeByY = edgecursor.edge();
                Bounds3 boundsByY = layoutgraph.nodeRect(edgeByY.source);
                for(edgecursor.next(); edgecursor.ok(); edgecursor.next()) {
                    Edge nextEdge = edgecursor.edge();
                    Bounds3 nextBounds = layoutgraph.nodeRect(nextEdge.source);
                    if(boundsByY.originX < nextBounds.originX + nextBounds.width && nextBounds.originX < boundsByY.originX + boundsByY.width && edgeByY.source.getEdgeBetween(nextEdge.source) == null) {
                        layoutgraph.createEdge(edgeByY.source, nextEdge.source);
                    }
                    edgeByY = nextEdge;
                    boundsByY = nextBounds;
                }

            }
        }
    }
    
    /**
     * Buckets edges by their end bend: the first bend of outgoing edges when useTargetEdges is
     * set, otherwise the last bend of incoming edges. Edges without bends are ignored. The largest
     * bucket's edges are appended to edgelist and its point is returned. Ties go to the point seen
     * first, because only a strictly larger count replaces the best. If no edge has bends,
     * edgelist stays unchanged and Point.ZERO is returned.
     */
    private static Point findMostCommonPort(LayoutGraph layoutgraph, EdgeGroup edgegroup, EdgeList edgelist, boolean useTargetEdges) {
        Point point = Point.ZERO;
        LinkedNodeList linkednodelist = new LinkedNodeList();
        HashMap hashmap = new HashMap();
        EdgeCursor edgecursor = null;
        if(useTargetEdges) {
            edgecursor = edgegroup.targetEdges.firstValue();
        } else {
            edgecursor = edgegroup.sourceEdges.firstValue();
        }
        while(edgecursor.ok()) {
            Edge edge = edgecursor.edge();
            BendList bendlist = layoutgraph.getBends(edge);
            if(bendlist.size() > 0) {
                Point port;
                ArrayList arraylist;
                if(useTargetEdges) {
                    port = bendlist.getPoint(0);
                } else {
                    port = bendlist.getPoint(bendlist.size() - 1);
                }
                if((arraylist = (ArrayList)hashmap.get(port)) == null) {
                    arraylist = new ArrayList();
                    arraylist.add(edge);
                    hashmap.put(port, arraylist);
                    linkednodelist.add(port);
                } else {
                    arraylist.add(edge);
                }
            }
            edgecursor.next();
        }
        int i = 0;
        ArrayList bestEdges = null;
        for(ListCursor listcursor = linkednodelist.cursor(); listcursor.ok(); listcursor.next()) {
            Point port = (Point)listcursor.node();
            ArrayList portEdges;
            int j;
            if((j = (portEdges = (ArrayList)hashmap.get(port)).size()) > i) {
                point = port;
                i = j;
                bestEdges = portEdges;
            }
        }
        if(bestEdges != null) {
            edgelist.addAll(bestEdges);
        }
        return point;
    }
    
    /**
     * Returns early when doLayout never ran. Listeners hear about each removed edge after its
     * bends are cleared. Each such edge then gets its route rebuilt from its traces, and every
     * node flagged in dummyNodes is removed before the group-info map is released.
     */
    private void cleanUp(LayoutGraph layoutgraph, NodeMap dummyNodes) {
        if(groupedEdges == null) {
            return;
        }
        for(EdgeCursor edgecursor = groupedEdges.firstValue(); edgecursor.ok(); edgecursor.next()) {
            layoutgraph.clearBends(edgecursor.edge());
            Edge traces[] = ((EdgeTraces)edgeTraceMap.get(edgecursor.edge())).getTraces();
            notifyEdgeBendsChangedReversed(traces, edgecursor.edge());
        }


        // Traces are chained in path order (source, original, target), so each copyEdgeBends call
        // appends after the previous one.
        for(EdgeCursor edgecursor = groupedEdges.firstValue(); edgecursor.ok(); edgecursor.next()) {
            Edge edge = edgecursor.edge();
            layoutgraph.getBends(edge).clear();
            EdgeTraces edgetraces = (EdgeTraces)edgeTraceMap.get(edge);
            copyEdgeBends(layoutgraph, edge, edgetraces.sourceTrace);
            copyEdgeBends(layoutgraph, edge, edgetraces.originalTrace);
            copyEdgeBends(layoutgraph, edge, edgetraces.targetTrace);
        }

        // Group nodes are found through the caller's dummyNodes map, the same map doLayout flagged
        // them in.
        for(NodeCursor nodecursor = layoutgraph.nodeList.cursor(); nodecursor.ok(); nodecursor.next()) {
            Node2 node = nodecursor.node();
            if(dummyNodes.getBool(node)) {
                layoutgraph.removeNode(node);
            }
        }

        layoutgraph.removeProperty(DUMMY_GROUP_KEY);
        layoutgraph.disposeNodeMap(groupInfos);
    }

    /**
     * Depth-first walk over tree edges not yet visited. Returns true if the branch below this node
     * holds an edge with non-zero state. A node whose branch holds none takes its zero-state edges
     * out of the tree. Example: tree a-b-c with ab in state 1 and bc in state 0. Walking from a, c
     * finds nothing and removes bc, b returns false, and ab's state makes a return true.
     */
    final boolean markReachable(Node2 node, boolean inTree[], boolean visited[], EdgeRotation edgerotation) {
        boolean flag = false;
        for(EdgeCursor edgecursor = node.edges(); edgecursor.ok(); edgecursor.next()) {
            Edge edge = edgecursor.edge();
            if(inTree[edge.index()] && !visited[edge.index()]) {
                visited[edge.index()] = true;
                // The recursive call comes first, so || never skips it.
                flag = markReachable(edge.opposite(node), inTree, visited, edgerotation) || flag;
                if(edgerotation.getEdgeState(edge) != 0) {
                    flag = true;
                }
            }
        }

        if(!flag) {
            for(EdgeCursor edgecursor = node.edges(); edgecursor.ok(); edgecursor.next()) {
                Edge edge = edgecursor.edge();
                if(edgerotation.getEdgeState(edge) == 0) {
                    inTree[edge.index()] = false;
                }
            }

        }
        return flag;
    }
    
    /**
     * Rebuilds each removed edge's bends from its traces, as cleanUp does, without notifying
     * listeners or removing dummy nodes. groupedEdges stays null until doLayout has run.
     */
    private void applyEdgeBends(LayoutGraph lgraph) {
        // all modified edges
        for(EdgeCursor edgecursor = groupedEdges.firstValue(); edgecursor.ok(); edgecursor.next()) {
            Edge edge = edgecursor.edge();
            lgraph.getBends(edge).clear();
            // the traces which replaced the edge
            EdgeTraces edgeTraces = (EdgeTraces)edgeTraceMap.get(edge);
            copyEdgeBends(lgraph, edge, edgeTraces.sourceTrace);
            copyEdgeBends(lgraph, edge, edgeTraces.originalTrace);
            copyEdgeBends(lgraph, edge, edgeTraces.targetTrace);
        }
        
    }
    
    
    // appends the route of the trace to the bends of the edge
    static void copyEdgeBends(LayoutGraph layoutgraph, Edge edge, Edge trace) {
        // A missing trace, meaning an ungrouped end, adds nothing.
        if(trace == null) {
            return; 
        }
        PointPath pointpath = layoutgraph.getPath(trace);
        BendList bendlist = layoutgraph.getBends(edge);
        // The case is chosen by which end the trace shares with the edge. This first case fits an
        // outgoing side-1 sourceTrace (node to group node) and a middle trace from the edge's
        // source to a target group node. It ends on the trace target's coordinates.
        if(trace.source == edge.source) {
            Point points[] = pointpath.toArray();
            bendlist.appendAll(layoutgraph.getBends(trace).points());
            for(int k = 0; k < points.length; k++) {
                bendlist.addPoint(points[k].x, points[k].y);
            }

            bendlist.addPoint(layoutgraph.getX(trace.target), layoutgraph.getY(trace.target));
        } else if(trace.target == edge.target) {
            Point points[] = pointpath.toArray();
            // Skips the group node centre when the previous trace already ended there. For
            // example, after a trace from u to g, the next trace from g adds g's centre only once.
            if(!bendlist.getPoint(bendlist.size() - 1).equals(layoutgraph.getCenter(trace.source))) {
                bendlist.addPoint(layoutgraph.getX(trace.source), layoutgraph.getY(trace.source));
            }
            for(int j = 0; j < points.length; j++) {
                bendlist.addPoint(points[j].x, points[j].y);
            }

            bendlist.addPoints(layoutgraph.getBends(trace).pointsReversed());
        } else if(trace.source == edge.target) {
            Point points[] = pointpath.reverse().toArray();
            if(!bendlist.getPoint(0).equals(layoutgraph.getCenter(trace.target))) {
                bendlist.addPoint(layoutgraph.getX(trace.target), layoutgraph.getY(trace.target));
            }
            for(int i = 0; i < points.length; i++) {
                bendlist.addPoint(points[i].x, points[i].y);
            }

            bendlist.addPoints(layoutgraph.getBends(trace).points());
        } else if(trace.target == edge.source) {
            bendlist.appendAll(layoutgraph.getBends(trace).pointsReversed());
            Point points[] = pointpath.reverse().toArray();
            for(int l = 0; l < points.length; l++) {
                bendlist.addPoint(points[l].x, points[l].y);
            }

            bendlist.addPoint(layoutgraph.getX(trace.source), layoutgraph.getY(trace.source));
        } else {
            bendlist.addPoint(layoutgraph.getX(trace.source), layoutgraph.getY(trace.source));
            Point points[] = pointpath.toArray();
            for(int i1 = 0; i1 < points.length; i1++) {
                bendlist.addPoint(points[i1].x, points[i1].y);
            }

            bendlist.addPoint(layoutgraph.getX(trace.target), layoutgraph.getY(trace.target));
        }
    }
    
    /**
     * Releases the maps doLayout created. It must come after every step that reads edgeTraceMap,
     * dummyEdgeFlags or the group maps.
     */
    private void disposeMaps(Graph graph) {
        graph.disposeEdgeMap(edgeTraceMap);
        graph.disposeEdgeMap(dummyEdgeFlags);
        graph.disposeEdgeMap(sourceGroupMap);
        graph.disposeEdgeMap(targetGroupMap);
    }
    
    /**
     * Sets each edge's EdgeRotation state to 1 where either end's group is fixed and to 0
     * otherwise, and records in groupFlags whether the target group is flagged. It takes the edge
     * list PathFinder.shortestPaths returns for costs of 5, or 0 on fixed edges. markReachable
     * then prunes tree branches that reach no state-1 edge. Every zero-state edge at a dummy node
     * of a fixed group becomes state 1 and is marked in fixedEdges.
     */
    private void markEdgeMovability(LayoutGraph layoutgraph, EdgeRotation edgerotation, PropertyStore groupFlags, NodeMap dummyNodes, PropertyStore fixedEdges) {
        // edge costs for the minimum spanning tree
        PropertyStore edgeCosts = layoutgraph.createEdgeMap();
        // edges of fixed groups get state 1 and no cost
        for(EdgeCursor edgecursor = layoutgraph.edgeList.cursor(); edgecursor.ok(); edgecursor.next()) {
            Edge edge = edgecursor.edge();
            edgeCosts.set(edge, 5.0D);

            OrthogonalGroup sourceGroup = (OrthogonalGroup)sourceGroupMap.get(edge);
            OrthogonalGroup targetGroup = (OrthogonalGroup)targetGroupMap.get(edge);
            boolean sourceFixed = false;
            boolean targetFixed = false;
            if(sourceGroup != null) {
                sourceFixed = sourceGroup.isFixed();
            }
            if(targetGroup != null) {
                targetFixed = targetGroup.isFixed();
            }
            if(sourceFixed || targetFixed) {
                edgerotation.setEdgeState(edge, 1);
                edgeCosts.set(edge, 0.0D);
            } else {
                edgerotation.setEdgeState(edge, 0);
            }
            //Check group flag
            if(targetGroup != null && targetGroup.flagged) {
                groupFlags.set(edge, true);
            } else {
                groupFlags.set(edge, false);
            }
        }

        EdgeList treeEdges = PathFinder.shortestPaths(layoutgraph, edgeCosts);
        layoutgraph.disposeEdgeMap(edgeCosts);
        // These flags are indexed by edge.index(), which must lie below the graph's edge count.
        boolean inTree[] = new boolean[layoutgraph.edgeList.count];
        for(EdgeCursor edgecursor = treeEdges.firstValue(); edgecursor.ok(); edgecursor.next()) {
            inTree[edgecursor.edge().index()] = true;
        }

        boolean visited[] = new boolean[layoutgraph.edgeList.count];
        if(treeEdges.size() > 0) {
            for(EdgeCursor edgecursor = treeEdges.firstValue(); edgecursor.ok(); edgecursor.next()) {
                Edge edge = edgecursor.edge();
                // Walks start only from state-1 tree edges, at their source node, and only from
                // edges not yet visited.
                if(!visited[edge.index()] && edgerotation.getEdgeState(edge) != 0) {
                    markReachable(edge.source, inTree, visited, edgerotation);
                }
            }

            for(EdgeCursor edgecursor = treeEdges.firstValue(); edgecursor.ok(); edgecursor.next()) {
                Edge edge = edgecursor.edge();
                // A zero-state edge that was visited and is still in the tree leads on to a
                // state-1 edge, so it is held in state 1 as well.
                if(visited[edge.index()] && inTree[edge.index()] && edgerotation.getEdgeState(edge) == 0) {
                    edgerotation.setEdgeState(edge, 1);
                }
            }

        }
        for(NodeCursor nodecursor = layoutgraph.nodeList.cursor(); nodecursor.ok(); nodecursor.next()) {
            Node2 node = nodecursor.node();
            if(dummyNodes.getBool(node)) {
                EdgeCursor nodeEdges = node.edges();
                nodeEdges.edge();
                EdgeGroup edgegroup = (EdgeGroup)groupInfos.get(node);
                if(edgegroup.groupNode.isFixed()) {
                    for(; nodeEdges.ok(); nodeEdges.next()) {
                        Edge edge = nodeEdges.edge();
                        if(edgerotation.getEdgeState(edge) == 0) {
                            edgerotation.setEdgeState(edge, 1);
                            fixedEdges.set(edge, true);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets the target port one unit left when the last bend lies left of the target node's x,
     * otherwise one unit right. For example, a last bend at x 3 and a target at x 10 give (-1, 0),
     * and equal x values give (1, 0). Edges without bends are left alone.
     */
    private static void adjustDummyBend(LayoutGraph layoutgraph, Edge edge) {
        BendList bendlist = layoutgraph.getBends(edge);
        if(bendlist.size() > 0) {
            if(bendlist.getPoint(bendlist.size() - 1).x < layoutgraph.getX(edge.target)) {
                layoutgraph.setTargetPoint(edge, new Point(-1D, 0.0D));
            } else {
                layoutgraph.setTargetPoint(edge, new Point(1.0D, 0.0D));
            }
        }
    }
    
    /**
     * The maps stay null until doLayout creates them; only the listener list exists from the
     * start.
     */
    public GroupingLayouter() {
        mixed = false;
        sourceGroupMap = null;
        targetGroupMap = null;
        groupedEdges = null;
        newEdges = null;
        edgeTraceMap = null;
        dummyEdgeFlags = null;
        groupInfos = null;
        listeners = new ArrayList();
    }
}
