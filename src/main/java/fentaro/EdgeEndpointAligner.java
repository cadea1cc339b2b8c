/*
 * A layout stage that tidies nodes tied to a pool node after layout. It first builds a node list
 * through AlignmentStage and drops from it pool nodes that belong to unlayered nodes. Each
 * remaining node that is over 42 units on its short side is narrowed to 42 around its centre.
 * Layer nodes whose pool node is still in the list have their location clamped into that pool
 * node's frame, and the adjacent bends are moved with them. Finally, doLayout reroutes both ends
 * of every edge as if each layer node had its pool node's size and location. alignEdgeEndpoints
 * runs the same steps without the rerouting.
 */
package fentaro;

import java.util.List;

public final class EdgeEndpointAligner extends AbstractDelegatingFilter {

    /**
     * Key of the graph property that maps a node to its pool node; PARENT_DPKEY refers to the same
     * object.
     */
    public static Object nodeIdPoolKey = "EdgeCutterLayoutStage.BPMN_NODE_ID_POOL";
    /** The parent of a node in the BPMN layout: its lane or pool, the node-id pool. */
    public static final Object PARENT_DPKEY = nodeIdPoolKey;

    public EdgeEndpointAligner() {
        // With a null filter, canLayout accepts any non-null graph.
        super(null);
    }

    private EdgeEndpointAligner(Filter filter) {
        super(filter);
    }


    @Override
    public final boolean canLayout(LayoutGraph graph) {
        // A null graph is always refused; otherwise the result is true when there is no filter or
        // the filter accepts the graph.
        if (graph != null && (this.getFilter() == null || this.getFilter().accept(graph))) {
            return true;
        }
        return false;
    }

    @Override
    public final void doLayout(LayoutGraph graph) {
        LayoutGraph layoutGraph = graph;
        List nodes = AlignmentStage.selectNodes(layoutGraph, AlignmentStage.nodeList(graph));
        NodeMap poolMap = (NodeMap) layoutGraph.getProperty(nodeIdPoolKey);
        NodeMap layerMap = (NodeMap) layoutGraph.getProperty(LayerKey.KEY);

        NodeIterator nodeIterator = layoutGraph.nodes();

        Node2 poolNode;
        while (nodeIterator.hasCurrent()) {
            // A node with no layer value removes its pool node from the list, so that pool node is
            // neither narrowed nor used as a clamping frame below.
            if (layerMap.getValue(nodeIterator.current()) == null && (poolNode = (Node2) poolMap.getValue(nodeIterator.current())) != null && nodes.contains(poolNode)) {
                nodes.remove(poolNode);
            }

            nodeIterator.advance();
        }

        for (Node2 node : (List<Node2>) nodes) {
            Bounds4 bounds = layoutGraph.getBounds((Object) node);
            // The bounds are read once, and the two tests need height > width and width > height
            // respectively, so at most one applies and square nodes are left alone. For example, x
            // 10, width 60 and height 100 give excess 18, so x becomes 19 and width 42.
            if (bounds.getWidth() > 42.0 && bounds.getHeight() > bounds.getWidth()) {
                double excess = bounds.getWidth() - 42.0;
                layoutGraph.setLocation(node, bounds.getX() + excess / 2.0, bounds.getY());
                layoutGraph.setSize(node, 42.0, bounds.getHeight());
            }

            if (bounds.getHeight() > 42.0 && bounds.getWidth() > bounds.getHeight()) {
                double excess = bounds.getHeight() - 42.0;
                layoutGraph.setLocation(node, bounds.getX(), bounds.getY() + excess / 2.0);
                layoutGraph.setSize(node, bounds.getWidth(), 42.0);
            }
        }

        PropertyReader poolReader = layoutGraph.getProperty(nodeIdPoolKey);
        nodeIterator = layoutGraph.nodes();
        Point location;
        Point oldLocation;
        while (nodeIterator.hasCurrent()) {
            // Only nodes whose layer value equals LayerKey.NODE, and whose pool node is still in
            // the list, are clamped.
            if (layerMap.getInt(nodeIterator.current()) == LayerKey.NODE && (poolNode = (Node2) poolReader.getValue(nodeIterator.current())) != null && nodes.contains(poolNode)) {
                location = layoutGraph.getLocation(nodeIterator.current());
                oldLocation = new Point(location.x, location.y);
                Bounds4 box = layoutGraph.getFrame(poolNode); Bounds3 frame = new Bounds3(box.getX(), box.getY(), box.getWidth(), box.getHeight());
                // keep the node's location inside the frame of its pool node
                if (location.x < frame.originX) {
                    // Each axis is clamped on its own, to the interval from origin to origin plus
                    // extent. For example, frame x 100, width 200 and location x 350 give x 300.
                    location = new Point(frame.originX, location.y);
                }

                if (location.x > frame.originX + frame.width) {
                    location = new Point(frame.originX + frame.width, location.y);
                }

                if (location.y < frame.originY) {
                    location = new Point(location.x, frame.originY);
                }

                if (location.y > frame.originY + frame.height) {
                    location = new Point(location.x, frame.originY + frame.height);
                }

                // Bends and location change only when clamping actually moved the node.
                if (oldLocation.x != location.x || oldLocation.y != location.y) {
                    EdgeCursor outEdges = nodeIterator.current().outEdges();

                    BendList bends;
                    Point bend;
                    while (outEdges.hasCurrent()) {
                        bends = layoutGraph.getBends((Object) outEdges.current());
                        if (bends.size() > 0) {
                            bend = bends.get(0);
                            // The first bend of an outgoing edge follows the move: its x is
                            // updated when it equalled the old x, and its y when it equalled the
                            // old y.
                            if (bend.x == oldLocation.x) {
                                bends.set(0, location.x, bend.y);
                            }

                            if (bend.y == oldLocation.y) {
                                bends.set(0, bend.x, location.y);
                            }
                        }

                        outEdges.advance();
                    }

                    EdgeCursor inEdges = nodeIterator.current().inEdges();

                    while (inEdges.hasCurrent()) {
                        bends = layoutGraph.getBends((Object) inEdges.current());
                        if (bends.size() > 0) {
                            // For incoming edges, the last bend is the one next to this node, so
                            // it gets the same treatment.
                            bend = bends.get(bends.size() - 1);
                            if (bend.x == oldLocation.x) {
                                bends.set(bends.size() - 1, location.x, bend.y);
                            }

                            if (bend.y == oldLocation.y) {
                                bends.set(bends.size() - 1, bend.x, location.y);
                            }
                        }

                        inEdges.advance();
                    }

                    // The node is moved only after its edges' bends have been updated against the
                    // old location.
                    layoutGraph.setLocation(nodeIterator.current(), location);
                }
            }

            nodeIterator.advance();
        }

        PropertyReader poolProvider = graph.getProperty(nodeIdPoolKey);
        PropertyReader layerProvider = graph.getProperty(LayerKey.KEY);
        EdgeCursor edgeCursor = graph.edges.edges();

        while (edgeCursor.hasCurrent()) {
            Edge edge = edgeCursor.current();
            // Both ends of every edge are passed on; rerouteEdgeEnd skips ends that are not layer
            // nodes with a pool node.
            rerouteEdgeEnd(graph, poolProvider, edge, edge.source, layerProvider);
            rerouteEdgeEnd(graph, poolProvider, edge, edge.target, layerProvider);
            edgeCursor.advance();
        }
    }

    /**
     * Aligns the edge endpoints of the graph without running the core layout or rerouting.
     */
    public final void alignEdgeEndpoints(LayoutGraph graph) {
        alignEdgeEndpointsOnly(graph);
    }

    private static void alignEdgeEndpointsOnly(LayoutGraph layoutGraph) {
        // Runs the same selection, narrowing, clamping and bend updates as doLayout, but leaves
        // the edge routes alone afterwards.
        List nodes = AlignmentStage.selectNodes(layoutGraph, AlignmentStage.nodeList(layoutGraph));
        NodeMap poolMap = (NodeMap) layoutGraph.getProperty(nodeIdPoolKey);
        NodeMap layerMap = (NodeMap) layoutGraph.getProperty(LayerKey.KEY);

        NodeIterator nodeIterator = layoutGraph.nodes();

        Node2 poolNode;
        while (nodeIterator.hasCurrent()) {
            if (layerMap.getValue(nodeIterator.current()) == null && (poolNode = (Node2) poolMap.getValue(nodeIterator.current())) != null && nodes.contains(poolNode)) {
                nodes.remove(poolNode);
            }

            nodeIterator.advance();
        }

        for (Node2 node : (List<Node2>) nodes) {
            Bounds4 bounds = layoutGraph.getBounds((Object) node);
            if (bounds.getWidth() > 42.0 && bounds.getHeight() > bounds.getWidth()) {
                double excess = bounds.getWidth() - 42.0;
                layoutGraph.setLocation(node, bounds.getX() + excess / 2.0, bounds.getY());
                layoutGraph.setSize(node, 42.0, bounds.getHeight());
            }

            if (bounds.getHeight() > 42.0 && bounds.getWidth() > bounds.getHeight()) {
                double excess = bounds.getHeight() - 42.0;
                layoutGraph.setLocation(node, bounds.getX(), bounds.getY() + excess / 2.0);
                layoutGraph.setSize(node, bounds.getWidth(), 42.0);
            }
        }

        PropertyReader poolReader = layoutGraph.getProperty(nodeIdPoolKey);
        nodeIterator = layoutGraph.nodes();
        Point location;
        Point oldLocation;
        while (nodeIterator.hasCurrent()) {
            if (layerMap.getInt(nodeIterator.current()) == LayerKey.NODE && (poolNode = (Node2) poolReader.getValue(nodeIterator.current())) != null && nodes.contains(poolNode)) {
                location = layoutGraph.getLocation(nodeIterator.current());
                oldLocation = new Point(location.x, location.y);
                Bounds4 box = layoutGraph.getFrame(poolNode); Bounds3 frame = new Bounds3(box.getX(), box.getY(), box.getWidth(), box.getHeight());
                if (location.x < frame.originX) {
                    location = new Point(frame.originX, location.y);
                }

                if (location.x > frame.originX + frame.width) {
                    location = new Point(frame.originX + frame.width, location.y);
                }

                if (location.y < frame.originY) {
                    location = new Point(location.x, frame.originY);
                }

                if (location.y > frame.originY + frame.height) {
                    location = new Point(location.x, frame.originY + frame.height);
                }

                if (oldLocation.x != location.x || oldLocation.y != location.y) {
                    EdgeCursor outEdges = nodeIterator.current().outEdges();

                    BendList bends;
                    Point bend;
                    while (outEdges.hasCurrent()) {
                        bends = layoutGraph.getBends((Object) outEdges.current());
                        if (bends.size() > 0) {
                            bend = bends.get(0);
                            if (bend.x == oldLocation.x) {
                                bends.set(0, location.x, bend.y);
                            }

                            if (bend.y == oldLocation.y) {
                                bends.set(0, bend.x, location.y);
                            }
                        }

                        outEdges.advance();
                    }

                    EdgeCursor inEdges = nodeIterator.current().inEdges();

                    while (inEdges.hasCurrent()) {
                        bends = layoutGraph.getBends((Object) inEdges.current());
                        if (bends.size() > 0) {
                            bend = bends.get(bends.size() - 1);
                            if (bend.x == oldLocation.x) {
                                bends.set(bends.size() - 1, location.x, bend.y);
                            }

                            if (bend.y == oldLocation.y) {
                                bends.set(bends.size() - 1, bend.x, location.y);
                            }
                        }

                        inEdges.advance();
                    }

                    layoutGraph.setLocation(nodeIterator.current(), location);
                }
            }

            nodeIterator.advance();
        }

    }

    private static void rerouteEdges(LayoutGraph graph) {
        // Runs both edge ends through rerouteEdgeEnd for every edge, exactly like the final loop
        // of doLayout.
        PropertyReader poolProvider = graph.getProperty(nodeIdPoolKey);
        PropertyReader layerProvider = graph.getProperty(LayerKey.KEY);
        EdgeCursor edgeCursor = graph.edges.edges();

        while (edgeCursor.hasCurrent()) {
            Edge edge = edgeCursor.current();
            rerouteEdgeEnd(graph, poolProvider, edge, edge.source, layerProvider);
            rerouteEdgeEnd(graph, poolProvider, edge, edge.target, layerProvider);
            edgeCursor.advance();
        }
    }

    // Routes the edge end as if the node had its pool node's size and location, then restores the node.
    private static void rerouteEdgeEnd(LayoutGraph graph, PropertyReader poolProvider, Edge edge, Node2 node, PropertyReader layerProvider) {
        // Only applies to layer nodes that have a pool node; all other ends are left unchanged.
        if (layerProvider.getInt(node) == LayerKey.NODE) {
            Node2 poolNode = (Node2) poolProvider.getValue(node);
            if (poolNode != null) {
                Size originalSize = graph.getSize(node);
                Point originalLocation = graph.getLocation(node);
                Size poolSize = graph.getSize(poolNode);
                Point poolLocation = graph.getLocation(poolNode);
                Point endPoint;
                // The current end point is read before the node is resized and written back
                // afterwards, so it is kept while the node takes the pool node's geometry.
                if (edge.source == node) {
                    endPoint = graph.getSourcePoint(edge);
                } else {
                    endPoint = graph.getTargetPoint(edge);
                }

                graph.setSize(node, poolSize);
                graph.setLocation(node, poolLocation);
                if (edge.source == node) {
                    graph.setSourcePoint(edge, endPoint);
                } else {
                    graph.setTargetPoint(edge, endPoint);
                }

                // The node's own size and location are restored right after routing, before the
                // path is applied.
                PointPath path = GraphLayoutUtils.routeEdge(graph, edge);
                graph.setSize(node, originalSize);
                graph.setLocation(node, originalLocation);
                // An empty route leaves the edge's previous path in place.
                if (path.points.size() != 0) {
                    graph.setPath(edge, path);
                }
            }
        }

    }
}
