/*
 * Lays out a hierarchy of grouped nodes one group at a time. Each root that has children but no
 * incoming or outgoing neighbours gives a group id to all its unmarked descendants, and whatever
 * top-level nodes remain form one last group. layout then detaches every edge and node, restores
 * one group at a time, runs the inherited layout on it, sizes the group's enclosing node from
 * padded, grid-centred bounds, and detaches the group again. Finally everything is restored and
 * each group except the last is moved to where its group node ended up.
 */
package fentaro;

public final class ComponentLayout extends LayoutBase {

    /**
     * The wrapper providing access to graph element relationships.
     */
    private AdjacencyIndex layoutGraph;

    /**
     * Computes the bounds of group nodes.
     */
    private SubgraphLayouter labelLayout = new AlignedCellPadding();

    public ComponentLayout() {
    }

    private ComponentLayout(Filter filter) {
        super(filter);
    }

    @Override
    public final boolean canExecute(LayoutGraph graph) {
        return super.canExecute(graph);
    }

    /**
     * Counts groups with the same marking as layout and leaves each node's id in nodeToGroupId;
     * the counter only advances when a pass marked at least one node, so ids run from 0 without
     * gaps.
     */
    private int countGroups(LayoutGraph graph, NodeMap nodeToGroupId) {
        // Assign group ids to nodes by computing connected components
        int k = 0;

        NodeList roots = layoutGraph.rootNodes(null);
        roots.reverse();

        // init node group map
        NodeIterator nc = graph.nodes.cursor();
        while (nc.hasCurrent()) {
            nodeToGroupId.put(nc.current(), -1);
            nc.advance();
        }

        nc = roots.cursor();
        while (nc.hasCurrent()) {
            Node2 root = nc.current();
            if (layoutGraph.hasChildren(root)
                    && layoutGraph.getIncomingNodes(root).isEmpty()
                    && layoutGraph.getOutgoingNodes(root).isEmpty()) {
                if (markComponent(graph, root, nodeToGroupId, k) > 0) {
                    k++;
                }
            }
            nc.advance();
        }
        if (markComponent(graph, null, nodeToGroupId, k) > 0) { // remaining top level nodes
            k++;
        }
        return k;
    }

    /**
     * Gives id k to every not-yet-marked descendant of root, or of the top level when root is
     * null, by depth-first recursion, and returns how many nodes it marked. Nodes that already
     * hold an id keep it, so a node claimed by an earlier pass never moves to a later group.
     */
    private int markComponent(Graph graph, Node2 root, NodeMap nodeMap, int k) {
        int n = 0;
        NodeIterator nc = layoutGraph.childrenOf(root).cursor();
        while (nc.hasCurrent()) {
            Node2 nd = nc.current();
            if (nodeMap.getInt(nd) < 0) {
                nodeMap.put(nd, k);
                n++;
                if (layoutGraph.hasChildren(nd)) {
                    n += markComponent(graph, nd, nodeMap, k);
                }
            }
            nc.advance();
        }
        return n;
    }

    @Override
    public final void layout(LayoutGraph graph) {
        // Returning here, before the index and node map exist, leaves nothing to release.
        if (graph.nodes.isEmpty()) {
            return;
        }

        double gsr = this.gridStep;

        layoutGraph = new AdjacencyIndex(graph);

        NodeMap nodeToGroupId = graph.createNodeMap();
        // Assign group ids to nodes by computing connected components
        NodeList roots = layoutGraph.rootNodes(null);
        // Roots are visited in the reverse of the order rootNodes returns; this order decides
        // which pass claims a node first and so which ids the groups get.
        roots.reverse();

        // init node group map
        NodeIterator nc = graph.nodes.cursor();
        while (nc.hasCurrent()) {
            // −1 marks a node no pass has claimed yet; markComponent checks for a negative id.
            nodeToGroupId.put(nc.current(), -1);
            nc.advance();
        }

        int groupCount = 0;
        nc = roots.cursor();
        while (nc.hasCurrent()) {
            Node2 root = nc.current();
            if (layoutGraph.hasChildren(root)
                    && layoutGraph.getIncomingNodes(root).isEmpty()
                    && layoutGraph.getOutgoingNodes(root).isEmpty()) {
                if (markComponent(graph, root, nodeToGroupId, groupCount) > 0) {
                    groupCount++;
                }
            }
            nc.advance();
        }
        // Top-level nodes not claimed by any root pass form the last group; it gets a slot only if
        // it holds at least one node.
        if (markComponent(graph, null, nodeToGroupId, groupCount) > 0) {
            groupCount++;
        }

        int n = groupCount;

        NodeList[] cnodes = new NodeList[n];
        EdgeList[] cedges = new EdgeList[n];
        Bounds3[] cbounds = new Bounds3[n];
        Node2[] groupNode = new Node2[n];

        // move to clusters
        int k;

        for (k = 0; k < n; k++) {
            cnodes[k] = new NodeList();
            cedges[k] = new EdgeList();
        }
        // Edges are bucketed by their source node's group, then every edge and node is detached,
        // leaving the graph empty so each group can be laid out alone.
        EdgeCursor ec = graph.edges.cursor();
        while (ec.hasCurrent()) {
            Edge ed = ec.current();
            cedges[nodeToGroupId.getInt(ed.source)].add(ed);
            graph.detach(ed);
            ec.advance();
        }
        nc = graph.nodes.cursor();
        while (nc.hasCurrent()) {
            cnodes[nodeToGroupId.getInt(nc.current())].add(nc.current());
            graph.detach(nc.current());
            nc.advance();
        }

        // layout each component
        for (k = 0; k < n; k++) {

            // attach subgraph
            nc = cnodes[k].cursor();
            while (nc.hasCurrent()) {
                graph.restore(nc.current());
                nc.advance();
            }
            ec = cedges[k].cursor();
            while (ec.hasCurrent()) {
                graph.restore(ec.current());
                ec.advance();
            }

            // do component layout
            super.layout(graph);

            // compute  bounding box
            nc = graph.nodes.cursor();
            // A parent whose id exceeds k was marked in a later pass, so it is the node enclosing
            // this group; the first such parent ends the search.
            while (nc.hasCurrent()) {
                Node2 parent;
                if (((parent = layoutGraph.parentOf(nc.current())) != null) && (nodeToGroupId
                        .getInt(parent) > k)) {
                    // found outside node
                    groupNode[k] = parent;
                    break;
                }
                nc.advance();
            }
            if (groupNode[k] != null) {
                // Read before setSize below, so cbounds keeps the group node's size from before
                // this pass.
                Size defaultSize = graph.getSize(groupNode[k]);

                Bounds2 bounds = labelLayout.layoutSubgraph(graph, groupNode[k],
                        layoutGraph.childrenOf(groupNode[k]));

                // enlarge the bounds so that their center lies on the grid
                final double dx = gsr > 0.0d
                        ? (Math.round(bounds.getCenterX() / gsr) * gsr) - bounds.getCenterX() : 0.0d;
                final double dy = gsr > 0.0d
                        ? (Math.round(bounds.getCenterY() / gsr) * gsr) - bounds.getCenterY() : 0.0d;

                // Moving the near side by 2·dx widens the box by the same amount and shifts its
                // centre by dx onto the grid. Example with step 10: centre x 23 gives dx = 20 − 23
                // = −3, so x drops by 6 and width grows by 6; centre 27 gives dx = 3, so only
                // width grows by 6; either way the centre lands on a multiple of 10.
                if (dx < 0) {
                    bounds.setBounds(bounds.getX() + 2 * dx,
                            bounds.getY(),
                            bounds.getWidth() - 2 * dx,
                            bounds.getHeight());
                } else {
                    bounds.setBounds(bounds.getX(),
                            bounds.getY(),
                            bounds.getWidth() + 2 * dx,
                            bounds.getHeight());
                }

                if (dy < 0) {
                    bounds.setBounds(bounds.getX(),
                            bounds.getY() + 2 * dy,
                            bounds.getWidth(),
                            bounds.getHeight() - 2 * dy);
                } else {
                    bounds.setBounds(bounds.getX(),
                            bounds.getY(),
                            bounds.getWidth(),
                            bounds.getHeight() + 2 * dy);
                }

                // Keeps the padded origin with the group node's earlier size; placement below
                // measures the group node's final corner against this origin.
                cbounds[k] = new Bounds3(bounds.getX(),
                        bounds.getY(),
                        defaultSize.width,
                        defaultSize.height);
                // The group node takes the padded size, so the pass for its own group, which runs
                // later, lays it out at full size.
                graph.setSize(groupNode[k], bounds.getWidth(), bounds.getHeight());
            }

            // detach subgraph
            ec = cedges[k].cursor();
            // Edges are detached before their nodes, the reverse of the restore order above.
            while (ec.hasCurrent()) {
                graph.detach(ec.current());
                ec.advance();
            }
            nc = cnodes[k].cursor();
            while (nc.hasCurrent()) {
                graph.detach(nc.current());
                nc.advance();
            }
        }

        // reattach all subgraphs
        for (k = 0; k < n; k++) {
            // Every node is restored before any edge, so each edge's endpoints, which may belong
            // to different groups, are present when the edge comes back.
            nc = cnodes[k].cursor();
            while (nc.hasCurrent()) {
                graph.restore(nc.current());
                nc.advance();
            }
        }

        for (k = 0; k < n; k++) {
            ec = cedges[k].cursor();
            while (ec.hasCurrent()) {
                graph.restore(ec.current());
                ec.advance();
            }
        }

        // Index n−1 is skipped in both branches; when the top-level nodes form a group it is that
        // one, which has no enclosing node to follow.
        if (gsr <= 0.0d) {
            // place subgraphs
            for (k = n - 2; k >= 0; k--) {
                Node2 grp = groupNode[k];
                // Without a grid the group is moved to its group node's top-left corner.
                final Point c = new Point(graph.getLeft(grp), graph.getTop(grp));
                placeGroup(graph, cnodes[k], cedges[k], c, cbounds[k]);
            }
        } else {
            for (k = n - 2; k >= 0; k--) {
                Node2 grp = groupNode[k];
                // With a grid the shift from the stored origin to the group node's corner is
                // rounded to whole steps. Example: step 10, originX 3, left 48 gives round(4.5) =
                // 5, so ddx is 50 and x is 53, keeping the group on the grid it was laid out on.
                final double ddx = Math.round((graph.getLeft(grp) - cbounds[k].originX) / gsr) * gsr;
                final double ddy = Math.round((graph.getTop(grp) - cbounds[k].originY) / gsr) * gsr;
                final double x = cbounds[k].originX + ddx;
                final double y = cbounds[k].originY + ddy;
                placeGroup(graph, cnodes[k], cedges[k], new Point(x, y), cbounds[k]);
            }
        }

        // Releases the index and the node map created earlier in this call.
        layoutGraph.release();
        graph.releaseNodeMap(nodeToGroupId);
    }
}
