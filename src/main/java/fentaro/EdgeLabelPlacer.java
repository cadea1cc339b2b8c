/*
 * Splits edges with dummy nodes in extra layers placed between the given layers, hands each edge's
 * label parts to dummies on its chain, and then positions those parts. layoutEdges builds the new
 * layer list, keeps markerList and indexMap aligned with it and maps every dummy to its original
 * edge in realEdgeMap. It ends by calling assignLabelPositions, which stores offsets relative to
 * each dummy and sizes the dummy. layout must follow once node boxes are known: it adds each box's
 * upper-left corner to the offsets, moves labels onto horizontal bend segments of the given edges
 * and of self-loops, and disposes labelsByEdge. Both public methods do nothing unless ready is set
 * and the graph has a reader for the edge-label key.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class EdgeLabelPlacer {
    LayoutGraph graph;
    /**
     * Per dummy node, the list of label parts assigned to it, in label-array order; created in
     * layoutEdges and disposed at the end of layout.
     */
    NodeMap labelsByEdge;
    /**
     * Both public methods act only while this is true, and only markReady sets it.
     */
    boolean ready;

    /**
     * Comparators that set the order of the label parts of an edge.
     */
    private static Comparator leftFirstOrder;
    /**
     * Same rules as leftFirstOrder with the two arguments swapped, so it yields the opposite
     * order.
     */
    private static Comparator rightFirstOrder;

    /**
     * Maps nodes to the index of their layer.
     */
    NodeMap indexMap;

    /**
     * Marks for each dummy-node the original non-dummy edge.
     */
    NodeMap realEdgeMap;

    /**
     * Tells for an edge whether its label parts are placed in reverse order.
     */
    PropertyReader orientation;

    /**
     * When false, layoutEdges skips the label scan and inserts a label layer after every layer but
     * the last; the constructor sets it to true.
     */
    private boolean enabled = false;

    static {
        leftFirstOrder = new PortOrderComparator(false);
        rightFirstOrder = new PortOrderComparator(true);
    }

    /**
     * The maps are shared with the caller: layoutEdges writes layer indices into indexMap and an
     * original-edge entry for each new dummy into realEdgeMap.
     */
    public EdgeLabelPlacer(LayoutGraph graph, NodeMap indexMap,
                           NodeMap realEdgeMap, PropertyReader orientation) {
        this.graph = graph;
        this.indexMap = indexMap;
        this.realEdgeMap = realEdgeMap;
        this.orientation = orientation;
        enabled = true;
    }

    private void markReady() {
        this.ready = true;
    }

    private boolean isReady() {
        return this.ready;
    }

    /**
     * Inserts layers of dummy nodes that carry the edge labels where needed
     * and returns the resulting layers.
     *
     * @param layers the original layers
     */
    public final NodeList[] layoutEdges(NodeList[] layers) {
        // Returns the input array itself when not ready or when the graph carries no label reader.
        if (!isApplicable())
            return layers;
        // Per-node layer flags; every new label dummy is flagged LABEL_LAYER here.
        NodeMap virtualFlags = GraphUtil.createNodeMap((Graph) this.graph);
        // Position of each node within its own layer, counting from 0 again for each layer; sized
        // before any dummy exists, so it only covers the nodes present now.
        int[] xPos = new int[graph.nodes.nodeCount];
        int count = 0;
        for (int ix = 0; ix < layers.length; ix++) {
            NodeList layer = layers[ix];
            count = 0;
            for (NodeCursor i = layer.cursor(); i.hasCurrent(); i.advance()) {
                xPos[i.current().index()] = count++;
            }
        }
        EdgeComparator realOrder = new EdgeComparator(xPos, EdgeComparator.MODE_NODE);
        EdgeComparator dummyOrder = new EdgeComparator(xPos, EdgeComparator.MODE_SOURCE);
        // The edge order is set from these positions before any edge is split.
        this.graph.sortEdges(dummyOrder, realOrder);
        LinkedNodeList _layers = new LinkedNodeList();
        Object[] serials = new Object[layers.length];
        // markerList starts with one classification per original layer, in layer order.
        List markerList = new ArrayList(layers.length * 2);
        for (int ix = 0; ix < layers.length; ix++) {
            NodeList layer = layers[ix];
            serials[ix] = GraphUtil.classify(layer, virtualFlags);
            markerList.add(serials[ix]);
        }
        for (int ix = 0; ix < layers.length; ix++) {
            NodeList layer = layers[ix];
            // oldIdx is this layer's index in the output list and newIdx the index a label layer
            // directly after it would get; example: after two original layers and one label layer,
            // oldIdx is 3 and newIdx 4.
            Integer oldIdx = new Integer(_layers.size());
            Integer newIdx = new Integer(_layers.size() + 1);
            NodeCursor cursor;
            Node2 vertex = null;
            _layers.add(layer);
            // isApplicable has already checked that this reader exists.
            PropertyReader pReader = this.graph
                    .getReader("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY");
            // sel becomes true once this layer needs a label layer after it; starting it as
            // !enabled skips the scan when disabled.
            boolean sel = !this.enabled;
            ListNode2 cell = layer.head;
            while (cell != null && !sel) {
                vertex = (Node2) cell.value;
                this.indexMap.put(vertex, oldIdx);
                // Only non-dummy nodes are scanned for labelled edges.
                if (this.realEdgeMap.get(vertex) == null) {
                    Edge e;
                    e = vertex.firstOut;
                    while (e != null && sel == false) {
                        // When the edge already leads into a dummy, its labels are those of the
                        // original edge that dummy stands for.
                        Edge e1 = (Edge) this.realEdgeMap.get(e.target);
                        EdgeLabelLayout[] labels;
                        if (e1 == null) {
                            labels = (EdgeLabelLayout[]) pReader.getValue(e);
                        } else {
                            labels = (EdgeLabelLayout[]) pReader.getValue(e1);
                        }
                        // A labelled edge asks for a new label layer only when no layer along its
                        // dummy chain is a DUMMY or MIXED layer; such layers are also candidates
                        // for holding its parts below.
                        if (labels != null && labels.length > 0
                                && !hasNeighborMarker(e, markerList)
                        ) {
                            sel = true;
                            break;
                        }
                        e = e.nextOut;
                    }
                }
                cell = cell.next;
            }
            // The scan stops at the first match, but the nodes after it still need their layer
            // index.
            while (cell != null) {
                this.indexMap.put(cell.value, oldIdx);
                cell = cell.next;
            }
            // No labelled edge needs room here, so no label layer follows this layer.
            if (this.enabled && sel == false)
                continue;
            // The last layer never gets a label layer after it.
            if (ix < layers.length - 1) {
                NodeList nwl = new NodeList();
                _layers.add(nwl);
                // The marker is inserted at the new layer's own index, shifting the later ones, so
                // markerList.get(i) always describes _layers element i; indexMap values are looked
                // up in markerList this way later.
                markerList.add(_layers.size() - 1, GraphUtil.LABEL_LAYER);
                cursor = layer.cursor();
                while (cursor.hasCurrent()) {
                    vertex = cursor.current();
                    // Out-edges are copied first because the loop below removes each edge from the
                    // list it would otherwise walk; every outgoing edge is split, labelled or not,
                    // so all edges leaving this layer cross the new label layer.
                    List outEdges = new ArrayList();
                    for (Edge oe = vertex.firstOut; oe != null; oe = oe.nextOut)
                        outEdges.add(oe);
                    // create a dummy node for each outgoing edge
                    for (int idx = 0; idx < outEdges.size(); idx++) {
                        Edge edge = (Edge) outEdges.get(idx);
                        Node2 toAdd;
                        Node2 tmp;
                        tmp = edge.target;
                        toAdd = this.graph.createNode();
                        virtualFlags.put(toAdd, GraphUtil.LABEL_LAYER);
                        // Label dummies start at 1 by 1; assignLabelPositions resizes those that
                        // receive parts.
                        this.graph.setSize(toAdd, 1.0, 1.0);
                        Edge e0, e1;
                        e0 = this.graph.createEdge(vertex, toAdd);
                        e1 = this.graph.createEdge(toAdd, tmp);
                        // copy the end points of the original edge
                        this.graph.setSourcePoint(e0,
                                this.graph.sourcePoint(edge));
                        this.graph.setTargetPoint(e1,
                                this.graph.targetPoint(edge));
                        // The dummy inherits an original edge from the source if that is a dummy,
                        // else from the target if that is a dummy, else takes the split edge
                        // itself, so a whole chain maps to one original edge.
                        Object real = this.realEdgeMap.get(vertex);
                        if (real == null)
                            real = this.realEdgeMap.get(tmp);
                        if (real == null)
                            real = edge;
                        this.realEdgeMap.put(toAdd, real);
                        nwl.add(toAdd);
                        this.indexMap.put(toAdd, newIdx);
                        // The edge is removed only after its two halves exist, so the source stays
                        // linked to the target through the dummy.
                        this.graph.removeEdge(edge);
                    }
                    cursor.advance();
                }
            }
        }
        // Candidate dummies along one edge's chain; sized to the output layer count and reused for
        // each edge, so only the first index entries belong to the current edge.
        Node2[] packedLineKeepers = new Node2[_layers.size()];
        this.labelsByEdge = this.graph.createNodeMap();
        for (EdgeCursor i = this.graph.edges.edgeCursor(); i.hasCurrent(); i.advance()) {
            Edge e = i.current();
            // Each chain is handled once, from its first edge: the source is not a dummy and the
            // target is.
            Object replaced = this.realEdgeMap.get(e.source);
            if (replaced == null) {
                Edge nt = (Edge) this.realEdgeMap.get(e.target);
                if (nt != null) {
                    EdgeLabelLayout[] labels = getLabelLayout(nt);
                    if (labels != null && labels.length > 0) {
                        int index = 0;
                        Edge origin = e;
                        // Walks the chain until it reaches a node with no original edge, recording
                        // each dummy whose layer is a label, mixed or dummy layer; firstOut is
                        // taken as the next chain edge.
                        while (realEdgeMap.get(origin.target) != null) {

                            Node2 dummyTarget = origin.target;
                            Object mark = markerList.get(indexMap.getInt(dummyTarget));
                            if (mark == GraphUtil.LABEL_LAYER || mark == GraphUtil.MIXED_LAYER
                                    || mark == GraphUtil.DUMMY_LAYER)
                                packedLineKeepers[index++] = dummyTarget;
                            origin = dummyTarget.firstOut;
                        }
                        for (int ix = 0; ix < labels.length; ix++) {
                            Node2 packedLineKeeper;
                            // The low three flag bits choose the candidate: 1 picks the first, or
                            // the last for a reversed edge; 2 picks the last, or the first when
                            // reversed; 0 and 4 the middle one; anything else the first. Example:
                            // with 3 candidates, 1 gives [0], 2 gives [2] and 0 gives [3/2] = [1];
                            // with 4 candidates the middle is [2].
                            switch (labels[ix].flags & 7) {
                                case 1:

                                    if (this.orientation.getBoolean(nt))
                                        packedLineKeeper = packedLineKeepers[index - 1];
                                    else
                                        packedLineKeeper = packedLineKeepers[0];
                                    break;
                                case 2:
                                    if (this.orientation.getBoolean(nt))
                                        packedLineKeeper = packedLineKeepers[0];
                                    else
                                        packedLineKeeper = packedLineKeepers[index - 1];
                                    break;
                                case 0:
                                case 4:
                                    packedLineKeeper = packedLineKeepers[index / 2];
                                    break;
                                default:
                                    packedLineKeeper = packedLineKeepers[0];
                                    break;
                            }
                            addLabelPart(packedLineKeeper, labels[ix]);
                        }
                    }
                }
            }
        }
        // The positions set here are offsets inside each dummy; layout later makes them absolute.
        assignLabelPositions();
        return (NodeList[]) _layers.toArray(new NodeList[_layers.size()]);
    }

    /**
     * Creates the dummy's list on first use, then appends, so the parts keep the order in which
     * layoutEdges hands them over.
     */
    private void addLabelPart(Node2 vertexWithOwners, EdgeLabelLayout part) {
        LinkedNodeList parts =
                (LinkedNodeList) this.labelsByEdge.get(vertexWithOwners);
        if (parts == null) {
            parts = new LinkedNodeList();
            this.labelsByEdge.put(vertexWithOwners, parts);
        }
        parts.add(part);
    }

    /**
     * Returns the maximum width of all label parts in the given list.
     *
     * @param list of the parts of a label
     * @return maximum width
     */
    private static double maxExtent(List list) {
        // Starts at 0, so an empty list yields 0.
        double back = 0.0;
        for (int i = 0; i < list.size(); i++)
            back = Math.max(((EdgeLabelLayout) list.get(i)).width(), back);
        return back;
    }

    /**
     * Assigns the positions of the label parts relative to their dummy nodes
     * and sizes the dummy nodes accordingly.
     */
    private void assignLabelPositions() {
        // These lists are reused for every dummy and every group pass, and cleared at the start of
        // each pass.
        List left = new ArrayList(5);
        List right = new ArrayList(5);
        List middle = new ArrayList(5);
        Node2 vertex = null;
        for (NodeCursor i = this.graph.nodes.nodeCursor(); i.hasCurrent(); i.advance()) {
            LinkedNodeList group = null;
            vertex = i.current();
            group = (LinkedNodeList) this.labelsByEdge.get(vertex);
            // Only dummies that received parts are sized and laid out.
            if (group == null) {
                continue;
            }
            EdgeLabelLayout[] labels = (EdgeLabelLayout[]) group
                    .toArray(new EdgeLabelLayout[group.size()]);

            Edge realEdge = (Edge) this.realEdgeMap.get(vertex);
            // Parts are only ever given to chain dummies that have an entry in realEdgeMap, so a
            // missing entry means the maps are inconsistent.
            if (realEdge == null) {
                throw new IllegalStateException(
                        "realEdge == null: Can't be!!!");
            }
            // just get the maximum extent for the different fields
            double maxLeft = 0.0;
            double maxRight = 0.0;
            double maxMiddle = 0.0;
            for (int pi = 0; pi < labels.length; pi++) {
                EdgeLabelLayout label = labels[pi];
                // Bits 0x38 give the side: 16 left, 32 right, anything else middle.
                final int pos = label.flags & 0x38;
                if (pos == 16)
                    maxLeft = Math.max(maxLeft, label.width());
                else if (pos == 32)
                    maxRight = Math.max(maxRight, label.width());
                else
                    maxMiddle = Math.max(maxMiddle, label.width());
            }
            // Middle parts are centred on the line both sides meet at, so each side must be at
            // least half the widest middle part; example: middle 30 and left 10 raise maxLeft to
            // 15.
            if (maxMiddle > maxLeft * 2.0)
                maxLeft = maxMiddle / 2.0;
            if (maxMiddle > maxRight * 2.0)
                maxRight = maxMiddle / 2.0;
            // Parts are stacked top to bottom in groups by their low three flag bits, in the order
            // 1, 4, 0, 2; parts with any other value are not stacked. currentWidth carries the
            // running vertical extent from group to group.
            final byte[] direction = new byte[]{1, 4, 0, 2};
            double currentWidth = 0.0;
            // now assign the layout for each part individually
            for (int di = 0; di < direction.length; di++) {
                double currentLeft, currentRight;
                int pi;
                // clear lists
                left.clear();
                right.clear();
                middle.clear();
                // classify parts
                for (pi = 0; pi < labels.length; pi++) {
                    EdgeLabelLayout label = labels[pi];
                    if ((label.flags & 7) != direction[di])
                        continue;
                    switch (label.flags & 0x38) {
                        case 16:
                            left.add(label);
                            break;
                        case 32:
                            right.add(label);
                            break;
                        default:
                            middle.add(label);
                            break;
                    }
                }
                // assign layout for each class individually
                currentLeft = currentRight = currentWidth;
                for (pi = 0; pi < left.size(); pi++) {
                    EdgeLabelLayout label = (EdgeLabelLayout) left.get(pi);
                    // Left parts start at x = maxRight and right parts end there, so x = maxRight
                    // is the line both columns meet at.
                    label.setPosition(maxRight, currentLeft);
                    currentLeft += label.height();
                }
                for (pi = 0; pi < right.size(); pi++) {
                    EdgeLabelLayout label = (EdgeLabelLayout) right.get(pi);
                    label.setPosition(maxRight - label.width(), currentRight);
                    currentRight += label.height();
                }
                // add height of the middle section
                currentWidth = Math.max(currentLeft, currentRight);
                // Each middle part is centred on x = maxRight, below the taller of the two
                // columns.
                for (pi = 0; pi < middle.size(); pi++) {
                    EdgeLabelLayout label = (EdgeLabelLayout) middle.get(pi);
                    label.setPosition(maxRight - label.width() / 2.0,
                            currentWidth);
                    currentWidth += label.height();
                }
            }

            // assign size to dummy node
            this.graph.setSize(vertex, maxLeft + maxRight, currentWidth);
            // assign dummy properties
            Point pt = new Point(-(maxLeft + maxRight) / 2.0 + maxRight,
                    -currentWidth / 2.0);
            this.graph.setTargetPoint(vertex.firstIn, pt);
            pt = new Point(-(maxLeft + maxRight) / 2.0 + maxRight,
                    currentWidth / 2.0);
            this.graph.setSourcePoint(vertex.firstOut, pt);
            // For a reversed edge every part is mirrored vertically inside the node: y becomes
            // height minus part height minus y; example: height 40, a part of height 10 at y 0
            // moves to y 30.
            if (this.orientation.getBoolean(realEdge)) {
                // swap orientation
                for (int pi = 0; pi < labels.length; pi++) {
                    EdgeLabelLayout label = labels[pi];
                    label.setPosition(label.x(), currentWidth - label.height()
                            - label.y());
                }
            }
        }
    }

    /**
     * Returns null when the graph has no reader for the edge-label key.
     */
    private EdgeLabelLayout[] getLabelLayout(Edge e) {
        PropertyReader pReader = this.graph.getReader("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY");
        if (pReader == null)
            return null;
        return (EdgeLabelLayout[]) pReader.getValue(e);
    }

    /**
     * Returns the label parts stored for the given dummy node.
     *
     * @param vd dummy node
     * @return null if no label parts found
     */
    private EdgeLabelLayout[] getLabelParts(Node2 vd) {
        LinkedNodeList parts =
                (LinkedNodeList) this.labelsByEdge.get(vd);
        if (parts != null) {
            EdgeLabelLayout[] back = new EdgeLabelLayout[parts.size()];
            back = (EdgeLabelLayout[]) parts.toArray(back);
            return back;
        }
        return null;
    }

    /**
     * Not ready, or no reader for the edge-label key, means there is nothing to place.
     */
    private boolean isApplicable() {
        if (!this.ready)
            return false;

        String EDGE_LABEL_LAYOUT_KEY = "LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY";
        PropertyReader pReader = this.graph.getReader(EDGE_LABEL_LAYOUT_KEY);
        if (pReader == null)
            return false;
        return true;
    }

    /**
     * Moves the label parts to absolute positions and aligns the labels of the
     * given edges and of self-loops.
     */
    public final void layout(EdgeList edges) {
        // Must run after layoutEdges, which creates labelsByEdge, and after the dummy boxes have
        // their final positions.
        if (!isApplicable())
            return;

        // Turns the offsets stored by assignLabelPositions into positions by adding the upper left
        // corner of the node's box.
        for (NodeCursor i = this.graph.nodes.nodeCursor(); i.hasCurrent(); i.advance()) {
            Node2 vertex = i.current();
            EdgeLabelLayout[] labels;
            {
                LinkedNodeList labels2 =
                        (LinkedNodeList) this.labelsByEdge.get(vertex);
                if (labels2 != null) {
                    EdgeLabelLayout[] label_ = new EdgeLabelLayout[labels2.size()];
                    labels = (EdgeLabelLayout[]) labels2.toArray(label_);
                } else
                    labels = null;
            }
            if (labels == null) {
                continue;
            }
            Edge realEdge = (Edge) this.realEdgeMap.get(vertex);
            if (realEdge == null) {
                throw new IllegalStateException(
                        "realEdge == null: Can't be!!!");
            }

            // Each stored offset gains the upper-left corner of the dummy's box; example: offset
            // (5, 12) in a box at (100, 200) becomes (105, 212).
            Bounds4 r = this.graph.getNodeBox(vertex);
            double w = r.getWidth();
            double h = r.getHeight();
            for (int pi = 0; pi < labels.length; pi++) {
                double x = labels[pi].x();
                double y = labels[pi].y();
                labels[pi].setPosition(x + r.getX(), y + r.getY());
            }
        }
        // Alignment runs after the absolute pass, so for the given edges and self-loops it
        // replaces the positions of the parts it reaches.
        alignLabels(edges);
        alignTerminalLabels();
        // labelsByEdge is disposed here, so running layout again needs a new layoutEdges first.
        graph.disposeNodeMap(labelsByEdge);
    }

    private void alignTerminalLabels() {
        // Same bend-point pass as alignLabels, applied to every self-loop in the graph rather than
        // to a given edge list.
        for (EdgeCursor ei = this.graph.edges.edgeCursor(); ei.hasCurrent(); ei.advance()) {
            if (ei.current().isLoop()) {
                Edge e = ei.current();
                EdgeLabelLayout[] labels = getLabelLayout(e);
                if (labels == null)
                    continue;
                // sort labels by port
                Comparisons.sort(labels, leftFirstOrder);
                // Reading ppoints[0] needs at least one bend point.
                LinkedNodeList bp = this.graph.getBendPoints(e);
                Point[] ppoints = new Point[bp.size()];
                ppoints = (Point[]) bp.toArray(ppoints);
                Point last = ppoints[0];
                for (int i = 1; i < ppoints.length; i++) {
                    Point pt = ppoints[i];
                    if (last.y == pt.y) {
                        // both are at the same y position
                        placeLabelsBetween(last, pt, labels, true);
                        break;
                    }
                    last = pt;
                }
                last = ppoints[ppoints.length - 1];
                for (int i = ppoints.length - 2; i >= 0; i--) {
                    Point pt = ppoints[i];
                    if (last.y == pt.y) {
                        // both are at the same y position
                        placeLabelsBetween(last, pt, labels, false);
                        break;
                    }
                    last = pt;
                }
            }
        }
    }

    /**
     * Sorting with leftFirstOrder puts parts with low bits 1 first and 2 last, which suits
     * placeLabelsBetween: the forward pass takes leading parts and the backward pass takes parts
     * flagged exactly 2 from the end.
     */
    private void alignLabels(EdgeList edges) {
        for (EdgeCursor f = edges.firstValue(); f.hasCurrent(); f.advance()) {
            Edge e = f.current();
            EdgeLabelLayout[] labels = getLabelLayout(e);
            if (labels == null)
                continue;
            // sort labels by port
            Comparisons.sort(labels, leftFirstOrder);
            LinkedNodeList bp = this.graph.getBendPoints(e);
            Point[] ppoints = new Point[bp.size()];
            ppoints = (Point[]) bp.toArray(ppoints);
            // In each direction only the first pair of consecutive bend points at equal y is used,
            // that is, the first horizontal segment met.
            Point last = ppoints[0];
            for (int i = 1; i < ppoints.length; i++) {
                Point pt = ppoints[i];
                if (last.y == pt.y) {
                    // both are at the same y position
                    placeLabelsBetween(last, pt, labels, true);
                    break;
                }
                last = pt;
            }
            // Scanning from the end, start is the later point, so trailing parts are laid out from
            // the target end of the edge.
            last = ppoints[ppoints.length - 1];
            for (int i = ppoints.length - 2; i >= 0; i--) {
                Point pt = ppoints[i];
                if (last.y == pt.y) {
                    // both are at the same y position
                    placeLabelsBetween(last, pt, labels, false);
                    break;
                }
                last = pt;
            }
        }
    }

    /**
     * Places the part labels between two points
     *
     * @param start        starting point
     * @param end          ending point
     * @param partsInOrder parts of the label
     * @param forward      direction in which to step through the parts
     */
    private static void placeLabelsBetween(Point start, Point end,
                                           EdgeLabelLayout[] partsInOrder, boolean forward) {
        // end only sets the direction; parts are laid along start's y, centred vertically on it,
        // with a gap of 10 before the first part and between parts.
        boolean leftToRight = start.x < end.x;
        if (leftToRight) {
            if (forward) {
                // Example: start.x 100 and widths 30 and 20 put parts at x 110 and 150.
                double currentX = start.x + 10.0;
                double currentY = start.y;
                for (int i = 0; i < partsInOrder.length; i++) {
                    EdgeLabelLayout pll = partsInOrder[i];
                    // Forward placement stops at the first part whose whole flags byte is 2.
                    if (pll.flags == 2)
                        break;
                    pll.setPosition(currentX, currentY - pll.height() / 2.0);
                    currentX += pll.width() + 10.0;
                }
            } else {
                // forward == false
                double currentX = start.x + 10.0;
                double currentY = start.y;
                for (int i = partsInOrder.length - 1; i >= 0; i--) {
                    EdgeLabelLayout pll = partsInOrder[i];
                    // Backward placement takes parts from the end only while their whole flags
                    // byte is 2.
                    if (pll.flags != 2)
                        break;
                    pll.box.width();
                    pll.setPosition(currentX, currentY - pll.height() / 2.0);
                    currentX += pll.width() + 10.0;
                }
            }
        } else {
            // right to left
            if (forward) {
                // Right to left, each part ends at currentX; example: start.x 100 and widths 30
                // and 20 put parts at x 60 and 30.
                double currentX = start.x - 10.0;
                double currentY = start.y;
                for (int i = 0; i < partsInOrder.length; i++) {
                    EdgeLabelLayout pll = partsInOrder[i];
                    if (pll.flags == 2)
                        break;
                    pll.setPosition(currentX - pll.width(),
                            currentY - pll.height() / 2.0);
                    currentX -= pll.width() + 10.0;
                }
            } else {
                // forward == false
                double currentX = start.x - 10.0;
                double currentY = start.y;
                for (int i = partsInOrder.length - 1; i >= 0; i--) {
                    EdgeLabelLayout pll = partsInOrder[i];
                    if (pll.flags != 2)
                        break;
                    pll.setPosition(currentX - pll.width(),
                            currentY - pll.height() / 2.0);
                    currentX -= pll.width() + 10.0;
                }
            }
        }
    }

    /**
     * Checks whether a layer along the dummy chain of the given edge is marked
     * by GraphUtil#DUMMY_LAYER or GraphUtil#MIXED_LAYER.
     */
    private boolean hasNeighborMarker(Edge e, List marker) {
        // Walks backwards while the source is a dummy, reading markerList at the source's layer
        // index, then forwards while the target is a dummy, starting one layer after e's source.
        // Each step moves the index by exactly one, so every chain edge is expected to span one
        // layer.
        Edge first = e;
        int idx = indexMap.getInt(first.source);
        while (realEdgeMap.get(first.source) != null) {
            if (marker.get(idx) == GraphUtil.DUMMY_LAYER || marker.get(idx)
                    == GraphUtil.MIXED_LAYER)
                return true;
            first = first.source.firstIn; // backward
            idx--;
        }
        Edge second = e;
        idx = indexMap.getInt(second.source) + 1;
        while (realEdgeMap.get(second.target) != null) {
            second = second.target.firstOut; // forward
            if (marker.get(idx) == GraphUtil.DUMMY_LAYER || marker.get(idx)
                    == GraphUtil.MIXED_LAYER)
                return true;
            idx++;
        }
        return false;
    }

    private void release() {
        this.orientation = null;
        this.realEdgeMap = null;
        this.labelsByEdge = null;
        this.indexMap = null;
        this.graph = null;
    }

    private boolean getEnabled() {
        return enabled;
    }

    /**
     * Setting false makes the next layoutEdges put a label layer after every layer but the last.
     */
    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
