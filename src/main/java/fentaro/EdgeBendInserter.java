/*
 * Splits edges that span several ranks of a layered graph into chains of dummy nodes, so every
 * segment joins adjacent ranks, and later merges each chain back into one edge with a full path.
 * The two insert methods record each dummy's rank in ranks and the replaced edge in bendOwners,
 * and remove the replaced edge from the graph. rebuildEdgePaths reads that same node-to-edge map.
 * For each chain whose owner edge is absent, it reinserts the owner edge and gives it the joined
 * points of the chain's segments. It then deletes every node that the map marks as a dummy.
 */
package fentaro;

final class EdgeBendInserter implements BendStrategy {
    public EdgeBendInserter() {
    }

    @Override
    public final void insertBends(final LayoutGraph layoutGraph, final NodeMap ranks, final NodeMap bendOwners) {
        for (ListNode2 listNode2 = layoutGraph.edgeList().head; listNode2 != null; listNode2 = listNode2.next) {
            final Edge edge = (Edge)listNode2.value;
            final Node2 source = edge.source;
            final Node2 target = edge.target;
            int n;
            // Edges spanning more than one layer get a chain of dummy nodes, one per skipped layer.
            if ((n = ranks.getInt(target) - ranks.getInt(source)) > 1) {
                final NodeMap nodeTypes = GraphUtil.nodeTypeMap((Graph) layoutGraph);
                Node2 dummy = null;
                Node2 source2 = source;
                // Pre-decrement makes the loop run n-1 times. For example, source rank 2 and
                // target rank 5 give n = 3, which creates dummies at ranks 3 and 4, and the edge
                // added after the loop closes the chain into rank 5.
                while (--n > 0) {
                    nodeTypes.set(dummy = layoutGraph.createNode(), GraphUtil.DUMMY_NODE);
                    layoutGraph.setSize(dummy, 1.0, 1.0);
                    layoutGraph.setCenter(dummy, Point.ORIGIN);
                    final Edge segment = layoutGraph.createEdge(source2, dummy);
                    // Only the first segment takes the original source port offset, and only the
                    // closing segment takes the target port offset, so the chain keeps both end
                    // ports of the edge it replaces.
                    if (source2 == source) {
                        layoutGraph.setSourcePortOffset(segment, layoutGraph.getSourcePortOffset(edge));
                    }
                    // Each dummy's rank is one above its predecessor's, so the chain fills
                    // consecutive ranks up to target rank minus one.
                    ranks.set(dummy, ranks.getInt(source2) + 1);
                    // bendOwners maps every dummy back to the replaced edge; rebuildEdgePaths
                    // relies on this mapping to find and restore the edge.
                    bendOwners.set(dummy, edge);
                    source2 = dummy;
                }
                layoutGraph.setTargetPortOffset(layoutGraph.createEdge(dummy, target), layoutGraph.getTargetPortOffset(edge));
                // The edge is removed only after its port offsets have been copied onto the new
                // segments.
                layoutGraph.removeEdge(edge);
            }
        }
    }

    @Override
    public final Node2 insertBendsOnEdge(final LayoutGraph layoutGraph, final Edge edge, final NodeMap ranks, final NodeMap bendOwners) {
        final Node2 source = edge.source;
        final Node2 target = edge.target;
        int n;
        // A rank difference of 1 or less, including equal or reversed ranks, leaves the graph
        // untouched and returns null.
        if ((n = ranks.getInt(target) - ranks.getInt(source)) > 1) {
            final NodeMap nodeTypes = GraphUtil.nodeTypeMap((Graph) layoutGraph);
            Node2 dummy = null;
            Node2 source2 = source;
            while (--n > 0) {
                nodeTypes.set(dummy = layoutGraph.createNode(), GraphUtil.DUMMY_NODE);
                layoutGraph.setSize(dummy, 1.0, 1.0);
                layoutGraph.setCenter(dummy, Point.ORIGIN);
                final Edge segment = layoutGraph.createEdge(source2, dummy);
                if (source2 == source) {
                    layoutGraph.setSourcePortOffset(segment, layoutGraph.getSourcePortOffset(edge));
                }
                ranks.set(dummy, ranks.getInt(source2) + 1);
                bendOwners.set(dummy, edge);
                source2 = dummy;
            }
            layoutGraph.setTargetPortOffset(layoutGraph.createEdge(dummy, target), layoutGraph.getTargetPortOffset(edge));
            layoutGraph.removeEdge(edge);
            // The returned node is the last dummy, the one whose outgoing segment reaches the
            // original target.
            return dummy;
        }
        return null;
    }

    @Override
    public final void rebuildEdgePaths(final LayoutGraph layoutGraph, final NodeMap edgeMap) {
        final NodeIterator nodeCursor = layoutGraph.nodes.cursor();
        while (nodeCursor.ok()) {
            final Node2 node = nodeCursor.node();
            final Edge edge;
            // The containsEdge test handles each chain once: after the first dummy of a chain
            // reinserts its owner edge, the chain's other dummies see the edge present and are
            // skipped.
            if ((edge = (Edge)edgeMap.get(node)) != null && !layoutGraph.containsEdge(edge)) {
                // Walk back to the first dummy node of the chain.
                Node2 source = node;
                // Follows each node's first incoming edge, so each dummy is expected to have
                // exactly one incoming segment; the walk stops at the first dummy, whose
                // predecessor has no owner entry.
                while (edgeMap.get(source.firstIn.source) != null) {
                    source = source.firstIn.source;
                }
                layoutGraph.reinsertEdge(edge);
                // edge2 starts as the first segment, the one from the original source into the
                // first dummy.
                Edge edge2 = source.firstIn;
                final LinkedNodeList list = new LinkedNodeList();
                while (true) {
                    final Node2 target = edge2.target;
                    // The loop stops at the segment whose target is not a dummy; that closing
                    // segment is added after the loop.
                    if (edgeMap.get(target) == null) {
                        break;
                    }
                    final Point sourcePoint;
                    list.add(sourcePoint = layoutGraph.getSourcePoint(edge2));
                    list.appendAll(layoutGraph.getBendPoints(edge2));
                    final Point targetPoint;
                    // A segment's target point is appended only when it differs from that
                    // segment's own source point.
                    if (!(targetPoint = layoutGraph.getTargetPoint(edge2)).equals(sourcePoint)) {
                        list.add(targetPoint);
                    }
                    // Moves to the next segment through the dummy's first outgoing edge.
                    edge2 = target.firstOut;
                }
                final Point sourcePoint2;
                list.add(sourcePoint2 = layoutGraph.getSourcePoint(edge2));
                list.appendAll(layoutGraph.getBendPoints(edge2));
                final Point targetPoint2;
                if (!(targetPoint2 = layoutGraph.getTargetPoint(edge2)).equals(sourcePoint2)) {
                    list.add(targetPoint2);
                }
                layoutGraph.setPath(edge, list);
            }
            nodeCursor.next();
        }
        // Dummies are deleted in a second pass, so that the first pass can still walk complete
        // chains.
        final NodeIterator removalCursor = layoutGraph.nodes.cursor();
        while (removalCursor.ok()) {
            if (edgeMap.get(removalCursor.node()) != null) {
                layoutGraph.removeNode(removalCursor.node());
            }
            removalCursor.next();
        }
    }
}
