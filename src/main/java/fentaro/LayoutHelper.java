/*
 * Builds nodes and edges in a graph through a GraphMapping, as the NodeFactory used during layout.
 * Each node factory method registers a node and gives it a fixed size from sizeForKind. The large
 * and small variants then copy the labels of the node that findNode returns for data, growing the
 * new node to fit them. Edge methods choose a direction, and two of them copy the labels of the
 * original edge through MultiPageLayouter.copyEdgeLabels.
 */
package fentaro;

public final class LayoutHelper
implements NodeFactory {
    private static final Size SIZE_LARGE = new Size(40.0, 30.0);
    private static final Size SIZE_MEDIUM = new Size(40.0, 30.0);
    private static final Size SIZE_SMALL = new Size(40.0, 30.0);
    /**
     * Margin added on each side of the largest label extents in layoutChildren.
     */
    private static final Insets2 PADDING = new Insets2(5.0, 5.0, 5.0, 5.0);

    @Override
    public final Edge createEdge(GraphMapping m, Node2 src, Node2 tgt, Object data) {
        Node2 origSrc;
        // Looks up the node for data with nodeOf, falling back to findNode. If that node already
        // has incident edges, the new edge runs tgt to src, otherwise src to tgt. The edge carries
        // no data and gets no labels.
        Node2 fromNode = (origSrc = m.nodeOf(data)) == null ? m.findNode(data) : origSrc;
        return fromNode.degree() > 0
            ? m.registerEdge(tgt, src, null)
            : m.registerEdge(src, tgt, null);
    }

    @Override
    public final Edge createEdgeOriented(GraphMapping m, Node2 src, Node2 tgt, Object data, boolean fwd) {
        // fwd picks the direction. The new edge keeps data and takes the labels of the edge
        // findEdge returns for data.
        Edge e = fwd ? m.registerEdge(src, tgt, data) : m.registerEdge(tgt, src, data);
        Edge orig = m.findEdge(data);
        MultiPageLayouter.copyEdgeLabels(orig, e, m);
        return e;
    }

    @Override
    public final Node2 createLargeNode(GraphMapping m, Object data) {
        // Medium and large nodes are registered without data, while createSmallNode registers its
        // node with data.
        Node2 nd = m.registerNode(null);
        Size sz = LayoutHelper.sizeForKind((byte) 4);
        m.context.setNodeSize(nd, sz);
        LayoutHelper.layoutChildren(m.findNode(data), nd, m);
        return nd;
    }

    @Override
    public final Node2 createMediumNode(GraphMapping m) {
        Node2 nd = m.registerNode(null);
        Size sz = LayoutHelper.sizeForKind((byte) 3);
        m.context.setNodeSize(nd, sz);
        return nd;
    }

    @Override
    public final Node2 createSmallNode(GraphMapping m, Object data) {
        Node2 nd = m.registerNode(data);
        Size sz = LayoutHelper.sizeForKind((byte) 2);
        m.context.setNodeSize(nd, sz);
        LayoutHelper.layoutChildren(m.findNode(data), nd, m);
        return nd;
    }

    @Override
    public final Edge createEdgeFlipped(GraphMapping m, Node2 src, Node2 tgt, Object data) {
        Edge orig;
        Edge fromEdge = (orig = m.edgeOf(data)) == null ? m.findEdge(data) : orig;
        // Keeps the original edge's direction. For an original A to B, calling with src A and tgt
        // B gives A to B, and calling with src B and tgt A also gives A to B, because the original
        // target B is not tgt.
        Edge e = fromEdge.target == tgt
            ? m.registerEdge(src, tgt, data)
            : m.registerEdge(tgt, src, data);
        MultiPageLayouter.copyEdgeLabels(fromEdge, e, m);
        return e;
    }

    /**
     * All three constants are 40 by 30, so kinds 4, 3 and 2 get equal sizes, and any other kind
     * gets a new 30 by 30 size.
     */
    private static Size sizeForKind(byte kind) {
        if (kind == 4) {
            return SIZE_LARGE;
        }
        if (kind == 3) {
            return SIZE_MEDIUM;
        }
        if (kind == 2) {
            return SIZE_SMALL;
        }
        return new Size(30.0, 30.0);
    }

    private static void layoutChildren(Node2 srcNode, Node2 tgtNode, GraphMapping m) {
        Label2[] labels;
        // A source node without labels returns here, so the target keeps the size set by its
        // factory method.
        if ((labels = ((LayoutGraph)srcNode.graph).getNodeLabels(srcNode)) == null || labels.length == 0) {
            return;
        }
        double totalW = 0.0;
        double totalH = 0.0;
        // Widths and heights are maxed separately, not summed, because every label is later
        // centred on the same node. Labels 20x10 and 12x16 give 20x16, which is 30x26 after
        // padding; a 40x30 node therefore stays 40x30.
        for (int i = 0; i < labels.length; ++i) {
            Size sz = labels[i].getSize();
            totalH = Math.max(totalH, sz.height);
            totalW = Math.max(totalW, sz.width);
        }
        Size curSz = ((LayoutGraph)tgtNode.graph).getNodeSize(tgtNode);
        ((LayoutGraph)tgtNode.graph).setNodeSize(tgtNode, Math.max(curSz.width, totalW + PADDING.left + PADDING.right), Math.max(curSz.height, totalH + PADDING.bottom + PADDING.top));
        // Bounds are read after resizing, so labels are placed against the final node size.
        Bounds4 tgtBounds = ((LayoutGraph)tgtNode.graph).getNodeLayout(tgtNode);
        for (int i = 0; i < labels.length; ++i) {
            Label2 copied = LayoutHelper.copyPort(labels[i], tgtNode, m);
            LabelShape shape = labels[i].getShape();
            // Moves the centre of the shape taken from the source label to the target node's
            // centre before the box is computed.
            shape.setCenter(tgtBounds.getX() + tgtBounds.getWidth() * 0.5, tgtBounds.getY() + tgtBounds.getHeight() * 0.5);
            // The copied label's model builds a box from the shape size, the target bounds and the
            // model parameter, and the origin of that box becomes the label position.
            Point pos = copied.getModel().createLabelBox(shape.getSize(), tgtBounds, copied.getModelParameter()).getBounds().origin();
            copied.setPosition(pos);
        }
    }

    /**
     * Builds a PortImpl carrying the label's shape, model parameter and model. It registers any
     * route of the label for the copy, and attaches the copy to target only when the graph is a
     * CachedGraph.
     */
    private static Label2 copyPort(Label2 label, Node2 target, GraphMapping m) {
        PortImpl copy;
        (copy = new PortImpl()).setShape(label.getShape());
        copy.value = label.getModelParameter();
        copy.model = label.getModel();
        ValueSupplier route;
        if ((route = m.routeOf(label)) != null) {
            FixedValueSupplier ri = new FixedValueSupplier(copy, route);
            m.putSourceData(copy, ri);
        }
        Label2 result = copy;
        if (target.graph instanceof CachedGraph) {
            Label2[] old;
            // Grows the node's label array by one, copies the old entries and appends the new
            // label at the end.
            Label2[] nw = new Label2[(old = ((CachedGraph)target.graph).getNodeLabels(target)).length + 1];
            System.arraycopy(old, 0, nw, 0, old.length);
            nw[old.length] = result;
            ((CachedGraph)target.graph).setNodeLabels(target, nw);
        }
        return copy;
    }
}
