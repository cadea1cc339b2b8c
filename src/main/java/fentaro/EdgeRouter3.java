/*
 * Routes new edges into an existing planar embedding by threading each one through the faces a
 * flow-based path finder picks, splitting the edge into a chain of pieces wherever it passes a
 * node or crosses another edge. routeEdges drives the work: it asks the FlowSolver for a segment
 * path, and routeSegments hands each segment to a handler chosen by its type. The handlers share
 * the mutable fields currentEdge, splitEdge and pendingFace, so the first segment must set them up
 * before any later segment runs. When updating is true, each new piece also splits its face and
 * the solver is told about the new faces; when false, the solver is rebuilt for every edge
 * instead.
 */
package fentaro;

public final class EdgeRouter3 {
    private MeshAttributes graph;
    private Graph embedding;
    private SpanningTree nodeInfo;
    /**
     * Created lazily by routeEdges; kept between edges only while updating is true, otherwise
     * disposed and set to null after each edge.
     */
    FlowSolver router;
    /**
     * The piece of currentEdge still open at its far end, running from the last node reached to
     * currentEdge.target until a later segment retargets it.
     */
    private Edge splitEdge;
    /**
     * Twin of the most recently closed piece, made by extendEdge or one of the vertex handlers.
     */
    private Edge splitTwin;
    private Edge currentEdge;
    /**
     * When true, faces are split after each routed segment and the solver is reused; when false,
     * face splitting is skipped.
     */
    boolean updating = true;
    /**
     * Ordered list of all pieces made for currentEdge; each piece is linked back to its list node
     * through setLink, and extendEdge stores the list as currentEdge's payload.
     */
    private EdgeList pendingFace;

    public EdgeRouter3(final MeshAttributes mesh) {
        this.graph = mesh;
        this.embedding = this.graph.graph;
        this.nodeInfo = this.graph.borders;
    }

    /**
     * Releases the solver if one is still held; after routeEdges with updating false there is none
     * left, so this does nothing.
     */
    public final void finish() {
        if (this.router != null) {
            this.router.dispose();
        }
    }

    private void setUpdating(final boolean updating) {
        this.updating = updating;
    }

    private boolean getUpdating() {
        return this.updating;
    }

    /**
     * Routes a single edge without face updates, so a fresh solver is built and disposed inside
     * routeEdges before finish runs.
     */
    private static void routeEdge(final MeshAttributes g, final Edge e) {
        final EdgeRouter3 router = new EdgeRouter3(g);
        router.setUpdating(false);
        router.routeEdges(new EdgeList(e));
        router.finish();
    }

    /**
     * Compares the flow the solver can push through e with the number of edges already stored as
     * e's payload; e must carry a payload, since its size is read without a check.
     */
    private static boolean isRoutable(final MeshAttributes g, final Edge e) {
        final EdgeList path = new EdgeList();
        final EdgeList sector = g.getPayload(e);
        final EdgeRouter3 router = new EdgeRouter3(g);
        router.router = new FlowSolver(g);
        router.setUpdating(false);
        final double flowValue = router.router.flowThroughEdge(e, path);
        router.finish();
        // Example: a payload of 3 edges with a flow of 3.0 counts as routable, while a flow of 3.5
        // does not.
        if (flowValue > sector.size()) {
            return false;
        }
        return true;
    }

    /**
     * Edges are routed one at a time in list order, so later edges see the pieces and crossing
     * nodes made for earlier ones.
     */
    public final void routeEdges(final EdgeList edges) {
        final EdgeCursor cursor = edges.firstValue();
        while (cursor.ok()) {
            // Needed again after a previous iteration disposed the solver because updating was
            // false.
            if (this.router == null) {
                this.router = new FlowSolver(this.graph);
            }
            this.currentEdge = cursor.current();
            // A loop has no path to find, so it is inserted directly at its single node.
            if (this.currentEdge.isLoop()) {
                this.insertEdge(this.currentEdge);
            }
            else {
                // The path is a list of segments whose labels tell routeSegments how each one
                // meets the embedding.
                final EdgeList path = this.router.findPath(this.currentEdge.source, this.currentEdge.target);
                this.routeSegments(path);
            }
            // Without face updates the solver's view goes stale, so it is discarded and rebuilt
            // for the next edge.
            if (!this.updating) {
                this.router.dispose();
                this.router = null;
            }
            cursor.next();
        }
    }

    /**
     * Inserts a loop at its node by placing the edge and its freshly made reversal at the front of
     * the node's inner edge list, reversal first.
     */
    private void insertEdge(final Edge e) {
        final Node2 currentNode = e.source;
        final Edge currentReversal = this.graph.createSplitEdge(e);
        EdgeList currentNodeEdges;
        (currentNodeEdges = this.graph.getInnerEdges(currentNode)).addFirst(e);
        // Added after e, so the reversal ends up ahead of e in the list.
        currentNodeEdges.addFirst(currentReversal);
        if (this.updating) {
            // The front of the list is the reversal just added; its face is the one the loop
            // divides.
            final Edge edgeToRight = currentNodeEdges.firstEdge();
            final Face currentFace = this.graph.getFace(edgeToRight);
            this.splitFace(currentFace, e);
        }
    }

    /**
     * Handles the segments in path order; segment 0 must come first because it creates splitEdge
     * and pendingFace that every later handler extends.
     */
    private void routeSegments(final EdgeList segs) {
        final EdgeCursor segCursor1 = segs.firstValue();
        while (segCursor1.ok()) {
            final Edge currentSegment = segCursor1.current();
            Edge newCycleEdge;
            int segmentType;
            // A crossed edge takes priority over the segment's own label, so such a segment is
            // handled as a crossing whatever its label is.
            if (this.router.getCrossedEdge(currentSegment) != null) {
                segmentType = 2;
            }
            else {
                segmentType = this.router.getSegmentInfo(currentSegment).label;
            }
            // 0: first segment, 1: last segment, 2: crosses an edge, 3 and 4: passes through a node
            switch (segmentType) {
                case 0: {
                    newCycleEdge = this.createFreshEdge(currentSegment);
                    break;
                }
                case 1: {
                    newCycleEdge = this.extendEdge(currentSegment);
                    break;
                }
                case 2: {
                    newCycleEdge = this.routeCrossing(currentSegment);
                    break;
                }
                case 3: {
                    newCycleEdge = this.routeAroundVertex(currentSegment);
                    break;
                }
                case 4: {
                    newCycleEdge = this.routeAcrossVertex(currentSegment);
                    break;
                }
                default: {
                    throw new RuntimeException("Bad routing edge type!");
                }
            }
            // Type 0 returns no closed piece, so only later segments can split the face they leave
            // behind.
            if (this.updating && segmentType != 0) {
                final Face currentFace = this.router.faceOf(currentSegment.source);
                this.splitFace(currentFace, newCycleEdge);
            }
            segCursor1.next();
        }
    }

    /**
     * Opens the routed edge at its source: the first piece initially spans the whole
     * source-to-target distance and is shortened by later segments.
     */
    private Edge createFreshEdge(final Edge crossingEdge) {
        this.splitEdge = this.embedding.createEdge(this.currentEdge.source, this.currentEdge.target);
        // Finds the edge leaving the route's source on the face around the segment's target, so
        // the new piece is placed next to it in the source's rotation.
        final Edge previousEdge = this.findEdgeTo(this.currentEdge.source, crossingEdge.target);
        this.graph.insertInnerBefore(this.currentEdge.source, previousEdge, this.splitEdge);
        // Starts a new piece list for this edge; nothing from a previously routed edge is carried
        // over.
        this.pendingFace = new EdgeList();
        final ListNode2 splitNode = this.pendingFace.append(this.splitEdge);
        this.graph.setLink(this.splitEdge, splitNode);
        this.graph.setPrevious(this.splitEdge, this.currentEdge);
        // Returns null because no piece is finished yet, which is why routeSegments skips the face
        // split for type 0.
        return null;
    }

    /**
     * Closes the route at its target by inserting the open piece's twin into the target's
     * rotation, then attaches the finished piece list to currentEdge.
     */
    private Edge extendEdge(final Edge crossingEdge) {
        this.splitTwin = this.graph.createSplitEdge(this.splitEdge);
        // Looks on the face around the segment's source for the edge leaving the route's target,
        // which fixes where the twin goes in the target's rotation.
        final Edge terminalPrevious = this.findEdgeTo(this.currentEdge.target, crossingEdge.source);
        this.graph.insertInnerBefore(this.currentEdge.target, terminalPrevious, this.splitTwin);
        this.graph.setPayload(this.currentEdge, this.pendingFace);
        return this.splitEdge;
    }

    /**
     * Handles a segment that goes around a node: the open piece is ended at the crossed node, and
     * a new open piece continues from there toward the route's target.
     */
    private Edge routeAroundVertex(final Edge crossingEdge) {
        final Node2 crossedNode = this.router.getCrossedNode(crossingEdge);
        // Retargets the open piece so it now ends at the crossed node instead of the route's
        // target.
        this.embedding.changeEdge(this.splitEdge, this.splitEdge.source, crossedNode);
        this.splitTwin = this.graph.createSplitEdge(this.splitEdge);
        // Walks the half-edge chain from the new twin to the first edge leaving the crossed node;
        // the twin is placed before it in the outer rotation.
        final Edge targetReversal = this.previousAround(crossedNode, this.splitTwin);
        this.graph.insertOuterBefore(crossedNode, targetReversal, this.splitTwin);
        final Edge finishedEdge = this.splitEdge;
        this.splitEdge = this.embedding.createEdge(crossedNode, this.currentEdge.target);
        Edge targetEdge;
        // The rotation neighbour must leave the crossed node; if the next edge points the other
        // way, its redirected half is used instead.
        if ((targetEdge = this.graph.getNext(targetReversal)).source != crossedNode) {
            targetEdge = this.graph.getRedirected(targetEdge);
        }
        this.graph.insertInnerAfter(crossedNode, targetEdge, this.splitEdge);
        // Chains the closed piece to the new open one, so the pieces of the route can be followed
        // in order.
        this.graph.setNext(finishedEdge, this.splitEdge);
        final ListNode2 splitListNode = this.pendingFace.append(this.splitEdge);
        this.graph.setLink(this.splitEdge, splitListNode);
        this.graph.setPrevious(this.splitEdge, this.currentEdge);
        return finishedEdge;
    }

    /**
     * Handles a segment that goes across a node; it mirrors routeAroundVertex but inserts the twin
     * into the inner rotation and the new piece into the outer one.
     */
    private Edge routeAcrossVertex(final Edge crossingEdge) {
        final Node2 crossedNode = this.router.getCrossedNode(crossingEdge);
        this.embedding.changeEdge(this.splitEdge, this.splitEdge.source, crossedNode);
        this.splitTwin = this.graph.createSplitEdge(this.splitEdge);
        // The anchor is the edge leaving the crossed node on the face around the segment's target.
        final Edge targetReversal = this.findEdgeTo(crossedNode, crossingEdge.target);
        Edge targetEdge;
        if ((targetEdge = this.graph.getNext(targetReversal)).source != crossedNode) {
            targetEdge = this.graph.getRedirected(targetEdge);
        }
        this.graph.insertInnerAfter(crossedNode, targetEdge, this.splitTwin);
        final Edge finishedEdge = this.splitEdge;
        this.splitEdge = this.embedding.createEdge(crossedNode, this.currentEdge.target);
        // Placed before the anchor in the outer rotation, opposite to routeAroundVertex where the
        // twin goes there.
        this.graph.insertOuterBefore(crossedNode, targetReversal, this.splitEdge);
        final ListNode2 newFunnelListNode = this.pendingFace.append(this.splitEdge);
        this.graph.setLink(this.splitEdge, newFunnelListNode);
        this.graph.setPrevious(this.splitEdge, this.currentEdge);
        // Here the new piece points back to the closed one, the reverse of the link set in
        // routeAroundVertex.
        this.graph.setNext(this.splitEdge, finishedEdge);
        return finishedEdge;
    }

    /**
     * Makes a crossing node where the route crosses an existing edge, replaces both halves of that
     * edge by two new edges through the node, keeps the funnel lists that hold the crossed halves
     * in step, and continues the route from the crossing node.
     */
    private Edge routeCrossing(final Edge crossingEdge) {
        Edge crossedEdge = this.router.getCrossedEdge(crossingEdge);
        Edge crossedReversal = this.graph.getRedirected(crossedEdge);
        Node2 crossedTargetNode = crossedEdge.target;
        Node2 crossedSourceNode = crossedEdge.source;
        LabeledTreeNode crossedTargetNumber = this.nodeInfo.nodeFor(crossedTargetNode);
        LabeledTreeNode crossedSourceNumber = this.nodeInfo.nodeFor(crossedSourceNode);
        boolean reverseEdges = false;
        // If the crossed edge's source is the tree parent of its target, the ends, their tree
        // nodes and the two halves are swapped, so that afterwards the target side is the parent;
        // reverseEdges remembers this for the rotation order at the end.
        if (crossedSourceNumber == crossedTargetNumber.getParent()) {
            reverseEdges = true;
            final Node2 tmpNode = crossedTargetNode;
            crossedTargetNode = crossedSourceNode;
            crossedSourceNode = tmpNode;
            final LabeledTreeNode tmpNumber = crossedTargetNumber;
            crossedTargetNumber = crossedSourceNumber;
            crossedSourceNumber = tmpNumber;
            final Edge tmpEdge = crossedReversal;
            crossedReversal = crossedEdge;
            crossedEdge = tmpEdge;
        }
        Node2 crossingNode;
        Edge targetSide;
        Edge targetSideTwin;
        Edge sourceSide;
        Edge sourceSideTwin;
        // True after the swap above or when the target was already the parent, meaning the crossed
        // edge joins a tree parent and child; the crossing node then becomes a child of that
        // parent.
        if (crossedTargetNumber == crossedSourceNumber.getParent()) {
            crossingNode = this.embedding.createNode();
            this.graph.setStateOne(crossingNode);
            // The crossing node is registered in the spanning tree under the parent end of the
            // crossed edge.
            crossedTargetNumber.addChild(this.nodeInfo.addNode(crossedTargetNumber, crossingNode));
            // Funnel bookkeeping follows whichever half is not redirected; the crossed reversal's
            // funnel list must exist here, because its payload is used without a null check.
            if (!this.graph.isRedirected(crossedReversal)) {
                final Edge prevReversal = this.graph.getLinkPrev(crossedReversal);
                final Edge nextReversal = this.graph.getNext(crossedReversal);
                final Edge previousFunnel = this.graph.getPrevious(crossedReversal);
                final EdgeList previousFunnelEdges = this.graph.getPayload(previousFunnel);
                this.graph.incrementCount(previousFunnel);
                targetSide = this.embedding.createEdge(crossedTargetNode, crossingNode);
                targetSideTwin = this.graph.createSplitEdge(targetSide);
                sourceSideTwin = this.embedding.createEdge(crossingNode, crossedSourceNode);
                sourceSide = this.graph.createSplitEdge(sourceSideTwin);
                this.graph.setPrevious(targetSide, previousFunnel);
                this.graph.setPrevious(sourceSideTwin, previousFunnel);
                // Both new halves go in front of the crossed reversal's list node, giving the
                // order targetSide, sourceSideTwin where the reversal stood before it is removed.
                final ListNode2 splitListNode = previousFunnelEdges.insertBefore(targetSide, this.graph.getLink(crossedReversal));
                this.graph.setLink(targetSide, splitListNode);
                final ListNode2 splitListNode2 = previousFunnelEdges.insertBefore(sourceSideTwin, this.graph.getLink(crossedReversal));
                this.graph.setLink(sourceSideTwin, splitListNode2);
                previousFunnelEdges.remove(crossedReversal);
                this.graph.setNext(targetSide, nextReversal);
                // The predecessor is pointed at the new half only if it already had a successor,
                // so an open chain end stays open.
                if (prevReversal != null && this.graph.getNext(prevReversal) != null) {
                    this.graph.setNext(prevReversal, sourceSideTwin);
                }
            }
            else {
                // Same splice as above but built around the crossed edge itself, with the new
                // edges created in the opposite direction.
                final Edge prevCrossingEdge = this.graph.getLinkPrev(crossedEdge);
                final Edge nextCrossingEdge = this.graph.getNext(crossedEdge);
                final Edge previousFunnel = this.graph.getPrevious(crossedEdge);
                final EdgeList previousFunnelEdges = this.graph.getPayload(previousFunnel);
                this.graph.incrementCount(previousFunnel);
                targetSideTwin = this.embedding.createEdge(crossingNode, crossedTargetNode);
                targetSide = this.graph.createSplitEdge(targetSideTwin);
                sourceSide = this.embedding.createEdge(crossedSourceNode, crossingNode);
                sourceSideTwin = this.graph.createSplitEdge(sourceSide);
                this.graph.setPrevious(targetSideTwin, previousFunnel);
                this.graph.setPrevious(sourceSide, previousFunnel);
                final ListNode2 splitListNode = previousFunnelEdges.insertBefore(sourceSide, this.graph.getLink(crossedEdge));
                this.graph.setLink(sourceSide, splitListNode);
                final ListNode2 splitListNode2 = previousFunnelEdges.insertBefore(targetSideTwin, this.graph.getLink(crossedEdge));
                this.graph.setLink(targetSideTwin, splitListNode2);
                previousFunnelEdges.remove(crossedEdge);
                this.graph.setNext(targetSideTwin, nextCrossingEdge);
                if (prevCrossingEdge != null && this.graph.getNext(prevCrossingEdge) != null) {
                    this.graph.setNext(prevCrossingEdge, sourceSide);
                }
            }
            // Swaps the crossed halves for the new ones in each endpoint's rotation, and gives the
            // crossing node its two halves of the split edge.
            this.graph.replaceOuterEdge(crossedTargetNode, crossedReversal, targetSide);
            this.graph.getInnerEdges(crossingNode).add(targetSideTwin);
            this.graph.replaceInnerEdge(crossedSourceNode, crossedEdge, sourceSide);
            this.graph.getInnerEdges(crossingNode).add(sourceSideTwin);
            this.releaseEdge(crossedReversal);
            this.releaseEdge(crossedEdge);
        }
        else {
            // Non-tree case: the crossing node is added under the parent of the target end's tree
            // node, which must therefore have a parent.
            crossingNode = this.embedding.createNode();
            this.graph.setStateOne(crossingNode);
            final LabeledTreeNode parentNumber = (LabeledTreeNode) crossedTargetNumber.getParent();
            parentNumber.addChild(this.nodeInfo.addNode(parentNumber, crossingNode));
            if (!this.graph.isRedirected(crossedReversal)) {
                targetSide = this.embedding.createEdge(crossedTargetNode, crossingNode);
                targetSideTwin = this.graph.createSplitEdge(targetSide);
                sourceSideTwin = this.embedding.createEdge(crossingNode, crossedSourceNode);
                sourceSide = this.graph.createSplitEdge(sourceSideTwin);
                final Edge previousFunnel2 = this.graph.getPrevious(crossedReversal);
                // With no funnel yet, the crossed reversal itself becomes the head of a new
                // two-edge funnel list holding the new halves.
                if (previousFunnel2 == null) {
                    final EdgeList newFunnelEdges = new EdgeList();
                    this.graph.setPayload(crossedReversal, newFunnelEdges);
                    final ListNode2 splitListNode = newFunnelEdges.append(targetSide);
                    this.graph.setLink(targetSide, splitListNode);
                    final ListNode2 splitListNode2 = newFunnelEdges.append(sourceSideTwin);
                    this.graph.setLink(sourceSideTwin, splitListNode2);
                    this.graph.setPrevious(targetSide, crossedReversal);
                    this.graph.setPrevious(sourceSideTwin, crossedReversal);
                    this.graph.incrementCount(crossedReversal);
                }
                else {
                    // Otherwise the new halves replace the crossed reversal inside its existing
                    // funnel, and any list neighbour whose next pointer named the reversal is
                    // redirected to the matching new half.
                    this.graph.incrementCount(previousFunnel2);
                    final EdgeList previousFunnelEdges2 = this.graph.getPayload(previousFunnel2);
                    final Edge prevReversal2 = this.graph.getLinkPrev(crossedReversal);
                    final Edge nextReversal2 = this.graph.getLinkNext(crossedReversal);
                    final ListNode2 splitListNode = previousFunnelEdges2.insertBefore(targetSide, this.graph.getLink(crossedReversal));
                    this.graph.setLink(targetSide, splitListNode);
                    final ListNode2 splitListNode2 = previousFunnelEdges2.insertBefore(sourceSideTwin, this.graph.getLink(crossedReversal));
                    this.graph.setLink(sourceSideTwin, splitListNode2);
                    previousFunnelEdges2.remove(crossedReversal);
                    this.graph.setPrevious(targetSide, previousFunnel2);
                    this.graph.setPrevious(sourceSideTwin, previousFunnel2);
                    if (prevReversal2 != null && this.graph.getNext(prevReversal2) == crossedReversal) {
                        this.graph.setNext(prevReversal2, sourceSideTwin);
                    }
                    if (nextReversal2 != null && this.graph.getNext(nextReversal2) == crossedReversal) {
                        this.graph.setNext(nextReversal2, targetSide);
                    }
                }
            }
            else {
                // Mirror of the branch above, keyed on the crossed edge because its reversal is
                // redirected.
                sourceSide = this.embedding.createEdge(crossedSourceNode, crossingNode);
                sourceSideTwin = this.graph.createSplitEdge(sourceSide);
                targetSideTwin = this.embedding.createEdge(crossingNode, crossedTargetNode);
                targetSide = this.graph.createSplitEdge(targetSideTwin);
                final Edge previousFunnel3 = this.graph.getPrevious(crossedEdge);
                if (previousFunnel3 == null) {
                    final EdgeList newFunnelEdges2 = new EdgeList();
                    this.graph.setPayload(crossedEdge, newFunnelEdges2);
                    final ListNode2 splitListNode = newFunnelEdges2.append(sourceSide);
                    this.graph.setLink(sourceSide, splitListNode);
                    final ListNode2 splitListNode2 = newFunnelEdges2.append(targetSideTwin);
                    this.graph.setLink(targetSideTwin, splitListNode2);
                    this.graph.setPrevious(sourceSide, crossedEdge);
                    this.graph.setPrevious(targetSideTwin, crossedEdge);
                    this.graph.incrementCount(crossedEdge);
                }
                else {
                    this.graph.incrementCount(previousFunnel3);
                    final EdgeList previousFunnelEdges2 = this.graph.getPayload(previousFunnel3);
                    final Edge prevReversal2 = this.graph.getLinkPrev(crossedEdge);
                    final Edge nextReversal2 = this.graph.getLinkNext(crossedEdge);
                    final ListNode2 splitListNode = previousFunnelEdges2.insertBefore(sourceSide, this.graph.getLink(crossedEdge));
                    this.graph.setLink(sourceSide, splitListNode);
                    final ListNode2 splitListNode2 = previousFunnelEdges2.insertBefore(targetSideTwin, this.graph.getLink(crossedEdge));
                    this.graph.setLink(targetSideTwin, splitListNode2);
                    previousFunnelEdges2.remove(crossedEdge);
                    this.graph.setPrevious(sourceSide, previousFunnel3);
                    this.graph.setPrevious(targetSideTwin, previousFunnel3);
                    if (prevReversal2 != null && this.graph.getNext(prevReversal2) == crossedEdge) {
                        this.graph.setNext(prevReversal2, targetSideTwin);
                    }
                    if (nextReversal2 != null && this.graph.getNext(nextReversal2) == crossedEdge) {
                        this.graph.setNext(nextReversal2, sourceSide);
                    }
                }
            }
            // Unlike the tree case, both endpoints update their inner rotations here.
            this.graph.replaceInnerEdge(crossedTargetNode, crossedReversal, targetSide);
            this.graph.getInnerEdges(crossingNode).add(targetSideTwin);
            this.graph.replaceInnerEdge(crossedSourceNode, crossedEdge, sourceSide);
            this.graph.getInnerEdges(crossingNode).add(sourceSideTwin);
            this.releaseEdge(crossedReversal);
            this.releaseEdge(crossedEdge);
        }
        // Counts one more crossing on the edge being routed.
        this.graph.incrementCount(this.currentEdge);
        // Ends the open piece at the crossing node; it is returned as the finished piece.
        this.embedding.changeEdge(this.splitEdge, this.splitEdge.source, crossingNode);
        final Edge finishedEdge = this.splitEdge;
        final Edge finishedTwin = this.graph.createSplitEdge(finishedEdge);
        // The crossing node's rotation holds targetSideTwin then sourceSideTwin; placing the
        // route's two halves between them alternates route and crossed edge. Without reversal the
        // order becomes targetSideTwin, splitEdge, sourceSideTwin, finishedTwin; with reversal the
        // two route halves trade places, keeping the same orientation despite the swapped names.
        if (reverseEdges) {
            this.graph.insertInnerAfter(crossingNode, targetSideTwin, finishedTwin);
        }
        else {
            this.graph.insertInnerAfter(crossingNode, sourceSideTwin, finishedTwin);
        }
        // A new open piece from the crossing node to the route's target takes over, joined to the
        // same piece list as the earlier pieces.
        this.splitEdge = this.embedding.createEdge(crossingNode, this.currentEdge.target);
        if (reverseEdges) {
            this.graph.insertInnerAfter(crossingNode, sourceSideTwin, this.splitEdge);
        }
        else {
            this.graph.insertInnerAfter(crossingNode, targetSideTwin, this.splitEdge);
        }
        this.graph.setPrevious(this.splitEdge, this.currentEdge);
        final ListNode2 splitListNode = this.pendingFace.append(this.splitEdge);
        this.graph.setLink(this.splitEdge, splitListNode);
        return finishedEdge;
    }

    /**
     * Follows resolveHalfEdge from the given edge until it reaches an edge leaving startingNode;
     * such an edge must lie on that chain for the loop to end.
     */
    private Edge previousAround(final Node2 startingNode, final Edge terminalTarget) {
        Edge target = this.graph.resolveHalfEdge(terminalTarget);
        while (target.source != startingNode) {
            target = this.graph.resolveHalfEdge(target);
        }
        return target;
    }

    /**
     * Returns the first edge on the solver's face around startNode whose source is terminalNode,
     * or null if that face has none.
     */
    private Edge findEdgeTo(final Node2 terminalNode, final Node2 startNode) {
        Edge e = null;
        final EdgeCursor outFlowCursor = this.router.faceOf(startNode).edges.firstValue();
        while (outFlowCursor.ok()) {
            final Edge outFlowEdge = outFlowCursor.current();
            if (outFlowEdge.source == terminalNode) {
                e = outFlowEdge;
                break;
            }
            outFlowCursor.next();
        }
        return e;
    }

    /**
     * Splits face f along the finished piece and passes the old and new faces to the solver; at
     * crossing nodes, the face on the other side of the crossing is patched first.
     */
    private void splitFace(final Face f, final Edge terminalEdge) {
        final Node2 splitNode = terminalEdge.target;
        Face[] endFaces;
        // Crossing nodes are marked with setStateOne in routeCrossing, so this branch runs when
        // the piece ends at a crossing.
        if (this.graph.isStateOne(splitNode)) {
            final MeshAttributes mesh = this.graph;
            Edge edge = terminalEdge;
            // Holds for every call, since splitNode was read from terminalEdge.target, so the
            // redirected half is looked up.
            if (terminalEdge.target == splitNode) {
                edge = mesh.getRedirected(terminalEdge);
            }
            final EdgeList cycleEdges = mesh.getInnerEdges(splitNode);
            final ListNode2 ie1Node = cycleEdges.find(edge);
            final ListNode2 ie2Node = cycleEdges.cyclicNext(ie1Node);
            final Edge splitEdgeToLeft = mesh.getRedirected((Edge) ie2Node.value);
            // In the crossing node's rotation, ie2 follows the piece's own half; oe1 is the entry
            // two places after ie2, on the far side of the crossing.
            final Edge oe1 = (Edge) cycleEdges.cyclicNext(cycleEdges.cyclicNext(ie2Node)).value;
            Edge leadingEdge = null;
            final EdgeCursor face1Cursor = f.edges.firstValue();
            while (face1Cursor.ok()) {
                leadingEdge = face1Cursor.current();
                // Searches f for the edge joining oe1's target to splitEdgeToLeft's source; if
                // none matches, leadingEdge stays at the last edge scanned and is null only for an
                // empty face.
                if (leadingEdge.source == oe1.target && leadingEdge.target == splitEdgeToLeft.source) {
                    break;
                }
                face1Cursor.next();
            }
            if (leadingEdge == null) {
                System.out.println("Error in splitFace!");
            }
            final Edge face2Key = mesh.getRedirected(leadingEdge);
            Face otherFace;
            (otherFace = mesh.getFace(face2Key)).replaceEdge(face2Key, splitEdgeToLeft, oe1);
            mesh.flags.put(splitEdgeToLeft, otherFace);
            mesh.flags.put(oe1, otherFace);
            endFaces = mesh.splitFace(f, terminalEdge);
        }
        else {
            endFaces = this.graph.splitFace(f, terminalEdge);
        }
        // The solver relabels its paths for the split face so later segments see the new faces.
        this.router.labelPaths(f, endFaces);
    }

    /**
     * Edges marked as split in their edge info are deleted from the embedding; any other edge is
     * only hidden.
     */
    private void releaseEdge(final Edge e) {
        if (this.graph.getEdgeInfo(e).split) {
            this.embedding.removeEdge(e);
        }
        else {
            this.embedding.hideEdge(e);
        }
    }
}
