/*
 * Routes a graph in stages through the first OrthogonalEdgeRouter in its delegate chain, storing
 * RouteEdgeFilter and then ExtendedRouteEdgeFilter under the router's start key to choose which
 * edges each call handles. routeAndCheck wraps the chain in a SuccessTrackingStage so its result
 * covers every delegate call made by routeGroupBorders. Within routeGroupBorders the order
 * matters: edges at group nodes are collected before those nodes are hidden, the first pass routes
 * the rest, each later round reshows a batch and pins its routed ends to dummy nodes, and a final
 * pass relinks edges to the group nodes, removes the dummy and corner nodes and restores the
 * router's mode and start-key property.
 */
package fentaro;

import java.util.HashSet;
import java.util.Set;

/**
 * A delegating stage that routes the edges at group nodes separately from the
 * remaining edges.
 * 
 * Group nodes are hidden while the underlying OrthogonalEdgeRouter routes the
 * other edges. After that, the edges at group nodes are shown and routed in
 * several rounds, and endpoints at group nodes are temporarily replaced by
 * small dummy nodes. Optionally, a dummy node with a self-loop along the
 * group's bounds is placed at each group node's corner while routing.
 * 
 * If no OrthogonalEdgeRouter is found among the delegates, or if
 * AdjacencyIndex.isSimple accepts the graph, the delegate is called directly.
 */
public final class GroupNodeRouter extends AbstractDelegatingFilter {
    boolean dirty = false;
    /**
     * Key under which the map of the inserted corner nodes is stored in the
     * graph while routing.
     */
    static final Object groupBorderKey = "GroupNodeRouterStage#GROUP_BORDER_NODE_DBKEY";
    /**
     * Whether corner bends for group nodes should be inserted.
     */
    boolean insertBends = true;

    /**
     * Creates a new instance without a delegate.
     */
    public GroupNodeRouter() {
        super();
    }

    /**
     * Creates a new instance that delegates to the given stage.
     */
    public GroupNodeRouter(Filter childStage) {
        super(childStage);
    }

    /**
     * Runs this stage and returns whether every call of the delegate
     * succeeded.
     */
    @Override
    public final boolean routeAndCheck(LayoutGraph graph) {
        if (getFilter() == null) {
            return true;
        }
        // The tracker must be created before routing and its routeAndCheck called afterwards,
        // since that call puts the original delegate back.
        SuccessTrackingStage tracker = new SuccessTrackingStage(this);
        routeGroupBorders(graph);
        return tracker.routeAndCheck(graph);
    }

    /**
     * Routes the edges of <code>graph</code>, handling the edges at group
     * nodes separately.
     */
    @Override
    public final void routeGroupBorders(LayoutGraph graph) {
        Filter _tempStage = getFilter();
        // The walk ends at the first OrthogonalEdgeRouter or at a null delegate, which leaves
        // router null.
        while (_tempStage instanceof Filter
            && !(_tempStage instanceof OrthogonalEdgeRouter)) {
            _tempStage = _tempStage.getFilter();
        }
        // the loop only stops at a Filter if that Filter is the router
        OrthogonalEdgeRouter router = _tempStage instanceof Filter ? (OrthogonalEdgeRouter) _tempStage
            : null;
        // mapping marks group nodes: a true value under GroupingKeys.GROUP_KEY is what each later
        // group test checks.
        PropertyReader mapping = graph.reader(GroupingKeys.GROUP_KEY);
        if (AdjacencyIndex.isSimple(graph) || router == null) {
            getFilter().routeGroupBorders(graph);
            return;
        }
        boolean insertCorners = insertBends;
        // Corner nodes need a positive router spacing, so a spacing of 0 or less turns them off
        // even when insertBends is set.
        if (router.spacing <= 0) {
            insertCorners = false;
        }
        // eSrc and eTgt map a rerouted edge to the group node that a dummy replaced at its source
        // or target end.
        PropertyStore eSrc = graph.createStore();
        PropertyStore eTgt = graph.createStore();
        EdgeList groupEdges = new EdgeList();
        NodeList groupNodes = new NodeList();
        NodeMap bendNodes = graph.createNodeMap();
        if (insertCorners) {
            graph.setProperty(groupBorderKey, bendNodes);
        }
        AdjacencyIndex index = new AdjacencyIndex(graph);
        // visited keeps an edge found by both collecting loops, such as one between two group
        // nodes, from being listed twice.
        Set visited = new HashSet();
        // Collects the edges that end at a group node before any group node is hidden.
        for (NodeCursor it = graph.nodes.cursor(); it.hasNext();) {
            for (EdgeCursor ec = it.current().outEdges(); ec.hasNext();) {
                Edge e = ec.current();
                if (mapping.getBoolean(e.target) && visited.add(e)) {
                    groupEdges.add(e);
                }
                ec.advance();
            }
            it.advance();
        }
        for (NodeCursor it = graph.nodes.cursor(); it.hasNext();) {
            Node2 node = it.current();
            if (mapping.getBoolean(node)) {
                for (EdgeCursor ec = node.outEdges(); ec.hasNext();) {
                    Edge e = ec.current();
                    if (visited.add(e)) {
                        groupEdges.add(e);
                    }
                    ec.advance();
                }
                groupNodes.add(node);
                if (insertCorners) {
                    // The corner node sits at the group's top-left corner with the router's node
                    // size, and its self-loop bends at the other three corners, so node and loop
                    // trace the group's bounds.
                    Node2 nd = graph.createNode();
                    Bounds4 b = graph.bounds(node);
                    graph.setSize(nd, router.nodeSize(), router.nodeSize());
                    graph.setLocation(nd, b.x(), b.y());
                    LinkedNodeList path;
                    (path = new LinkedNodeList()).add(new Point(b.x()
                        + b.width(), b.y()));
                    path.add(new Point(b.x() + b.width(), b.y() + b.height()));
                    path.add(new Point(b.x(), b.y() + b.height()));
                    graph.setBends(graph.createEdge(nd, nd), path);
                    bendNodes.put(nd, true);
                }
                graph.hideNode(node);
            }
            it.advance();
        }
        Object _StartEndpointKey = router.startKey;
        PropertyReader oldStartEndpoints = graph.reader(_StartEndpointKey);
        PropertyReader oldEndEndpoints = graph.reader(router.endKey);
        byte oldRoutingMode = router.mode;
        // For the first pass this filter is stored on the graph under the router's start key while
        // the router runs in mode 2; with group nodes hidden, the pass covers the other edges, and
        // unless the old mode is 4 the filter rejects the corner self-loops.
        RouteEdgeFilter routeEdgePred = new RouteEdgeFilter(this,
            oldRoutingMode, oldStartEndpoints, oldEndEndpoints, bendNodes);
        router.setMode((byte) 2);
        graph.setProperty(_StartEndpointKey, routeEdgePred);
        getFilter().routeGroupBorders(graph);
        // From here on the stored filter also requires a group-node endpoint, so edges already
        // pinned to dummy nodes no longer match unless GROUP_KEY marks those new nodes.
        graph.setProperty(_StartEndpointKey, new ExtendedRouteEdgeFilter(this,
            oldRoutingMode, oldStartEndpoints, oldEndEndpoints, bendNodes,
            mapping));
        // incidentSources is a separate working list from which taken edges are removed, leaving
        // groupEdges whole for the final relinking.
        EdgeList incidentSources = new EdgeList(groupEdges
            .firstValue());
        Set nds = new HashSet();
        EdgeList ready = new EdgeList();
        // The first remaining edge always qualifies because nds starts each round empty, so every
        // round takes at least one edge and the loop ends once incidentSources is empty.
        while (true) {
            ready.clear();
            nds.clear();
            for (ListNode2 it = incidentSources.head; it != null;) {
                Edge elm = (Edge) it.value;
                // An edge is taken only if neither endpoint is in nds, which gathers the index
                // ancestors and descendants of each hidden endpoint of an edge taken earlier this
                // round; an edge left out waits for a later round.
                if (!(nds.contains(elm.source)) && !(nds.contains(elm.target))) {
                    Node2 _temp;
                    if (!(graph.isNodeShown(elm.source))) {
                        for (_temp = index.parentOf(elm.source);
                        _temp != null;
                        _temp = index.parentOf(_temp)) {
                            nds.add(_temp);
                        }
                        nds.addAll(index.descendantsOf(elm.source));
                    }
                    if (!(graph.isNodeShown(elm.target))) {
                        for (_temp = index.parentOf(elm.target);
                        _temp != null; _temp = index.parentOf(_temp)) {
                            nds.add(_temp);
                        }
                        nds.addAll(index.descendantsOf(elm.target));
                    }
                    ready.add(elm);
                    incidentSources.remove(it);
                }
                it = it.next;
            }
            if (ready.isEmpty()) {
                break;
            }
            for (EdgeCursor it = ready.firstValue(); it.hasNext();) {
                Edge elm = it.current();
                if (!(graph.isNodeShown(elm.source))) {
                    graph.showNode(elm.source);
                }
                if (!(graph.isNodeShown(elm.target))) {
                    graph.showNode(elm.target);
                }
                if (!(graph.isEdgeShown(elm))) {
                    graph.showEdge(elm);
                }
                it.advance();
            }
            getFilter().routeGroupBorders(graph);
            // Each group endpoint of a routed edge is replaced by a 5 × 5 dummy at the path's
            // first or last point, and the replaced group node is stored in eSrc or eTgt.
            for (EdgeCursor it = ready.firstValue(); it.hasNext();) {
                Edge elm = it.current();
                if (mapping.getBoolean(elm.source)) {
                    Node2 newSrc = graph.createNode();
                    double size = 5;
                    graph.setSize(newSrc, size, size);
                    // The path is read before relink and set again after it, so the edge keeps its
                    // routed points across the relink.
                    LinkedNodeList path = graph.getPathList(elm);
                    graph.setLocation(newSrc, (Point) path.head.value);
                    Node2 oldSrc = elm.source;
                    graph.relink(elm, newSrc, elm.target);
                    graph.setPath(elm, path);
                    eSrc.put(elm, oldSrc);
                }
                if (mapping.getBoolean(elm.target)) {
                    Node2 newTgt = graph.createNode();
                    double size = 5;
                    graph.setSize(newTgt, size, size);
                    LinkedNodeList path = graph.getPathList(elm);
                    graph.setLocation(newTgt, (Point) path.tail.value);
                    Node2 oldTgt = elm.target;
                    graph.relink(elm, elm.source, newTgt);
                    graph.setPath(elm, path);
                    eTgt.put(elm, oldTgt);
                }
                it.advance();
            }
            // Group nodes shown for this round are hidden again, so the next round's isNodeShown
            // tests treat them as hidden endpoints.
            for (NodeCursor it = groupNodes.cursor(); it.hasNext();) {
                if (graph.isNodeShown(it.current())) {
                    graph.hideNode(it.current());
                }
                it.advance();
            }
        }
        for (NodeCursor it = groupNodes.cursor(); it.hasNext();) {
            if (!graph.isNodeShown(it.current())) {
                graph.showNode(it.current());
            }
            it.advance();
        }
        // Each group edge is relinked to the group nodes stored in eSrc and eTgt, keeping its
        // path, and the dummy ends it held are removed; ends with no stored value stay as they
        // are.
        for (EdgeCursor it = groupEdges.firstValue(); it.hasNext();) {
            Edge elm = it.current();
            Node2 newSrc = (Node2) eSrc.get(elm);
            Node2 oldSrc = null;
            Node2 oldTgt = null;
            if (newSrc == null) {
                newSrc = elm.source;
            } else {
                oldSrc = elm.source;
            }
            Node2 newTgt = (Node2) eTgt.get(elm);
            if (newTgt == null) {
                newTgt = elm.target;
            } else {
                oldTgt = elm.target;
            }
            LinkedNodeList path = graph.getPathList(elm);
            graph.relink(elm, newSrc, newTgt);
            graph.setPath(elm, path);
            if (oldSrc != null) {
                graph.removeNode(oldSrc);
            }
            // The second test avoids removing one node twice.
            if (oldTgt != null && oldTgt != oldSrc) {
                graph.removeNode(oldTgt);
            }
            it.advance();
        }
        // Removes the corner nodes; bendNodes holds only those, so other nodes stay.
        for (NodeCursor it = graph.nodes.cursor(); it.hasNext();) {
            if (bendNodes.contains(it.current())) {
                graph.removeNode(it.current());
            }
            it.advance();
        }
        // The router's mode and start-key property are put back; if the graph had no reader under
        // that key, the key stays removed.
        router.setMode(oldRoutingMode);
        graph.removeProperty(_StartEndpointKey);
        if (oldStartEndpoints != null) {
            graph.setProperty(_StartEndpointKey, oldStartEndpoints);
        }
        graph.disposeStore(eSrc);
        graph.disposeStore(eTgt);
        graph.disposeNodeMap(bendNodes);
        index.dispose();
    }

    /**
     * Returns the first OrthogonalEdgeRouter in the chain of delegates, or
     * null if there is none.
     */
    private OrthogonalEdgeRouter findGroupNode() {
        Filter _tempStage = getFilter();
        while (_tempStage instanceof Filter) {
            if (_tempStage instanceof OrthogonalEdgeRouter) {
                return (OrthogonalEdgeRouter) _tempStage;
            }
            _tempStage = _tempStage.getFilter();
        }
        return null;
    }
}
