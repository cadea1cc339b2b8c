/*
 * Places one subtree for the tree layouter. configureNode first gives each child a side hint.
 * arrange then stores the shape readers and the graph, resets the per-call lists, and asks the
 * subclass for the root's Box, whose shape it returns. A side passes through turn twice: with the
 * routing style for the hints, and with its inverse on the way into arrange, so the side handed to
 * layoutSubtree is in the placer's own coordinates. The helper pairs, such as boxFor and layoutOf,
 * give subclasses a second name for one operation.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the node placers of the generic tree layouter (LayoutContext2) that work on Boxes. The
 * hints for the children give each child the placer's port side (the side of the child its
 * parent lies on); placeSubtree wraps the shapes in Boxes and has the subclass place the subtree
 * of the root. The routing style is kept for the routers that ask for it.
 * Subclasses answer under one of the names of each kind; the defaults of a kind pass the call on
 * to the other name: the port side (defaultOrientation, getPortSide, getDirection), the placing
 * (layoutSubtree, place, createBox) and the child comparator (getChildComparator,
 * createComparator).
 */
public abstract class AbstractTreeLayout implements Arrangeable {
    final LayoutOption option;
    /**
     * Default spacing of 20; subclasses read it directly as a protected field.
     */
    protected double spacing = 20.0D;
    // the working state of one placeSubtree call
    protected LayoutGraph graph;
    protected PropertyReader shapes;
    protected PropertyReader otherShapes;
    protected PropertyReader orientations;
    protected PropertyReader weights;
    // the boxes of the children taken by layoutOf, in that order
    protected List nodes;
    protected List workList;
    // the parent whose shape bottom the connectors' getEnd measured, and that bottom
    Node2 endNode;
    double endValue;

    protected AbstractTreeLayout(LayoutOption option) {
        this.option = option;
    }

    public LayoutOption getRoutingStyle() {
        return option;
    }

    public void setSpacing(double value) {
        this.spacing = value;
    }

    public double getSpacing() {
        return spacing;
    }

    // ---- the port side: defaultOrientation, getPortSide, getDirection
    protected byte defaultOrientation() {
        // The three defaults form a ring (defaultOrientation, getPortSide, getDirection, then
        // defaultOrientation again), so a subclass must override at least one of them to end it.
        return getPortSide();
    }

    protected byte getPortSide() {
        return getDirection();
    }

    protected byte getDirection() {
        return defaultOrientation();
    }

    // ---- placing the subtree of root: layoutSubtree, place, createBox
    protected Box layoutSubtree(Node2 root, byte side) {
        // Placing uses the same kind of ring: layoutSubtree, place, createBox, then layoutSubtree
        // again; arrange enters it at layoutSubtree.
        return place(root, side);
    }

    protected Box place(Node2 root, byte side) {
        return createBox(root, side);
    }

    protected Box createBox(Node2 root, byte side) {
        return layoutSubtree(root, side);
    }

    // ---- the child comparator: getChildComparator, createComparator
    public Comparator getChildComparator() {
        return createComparator();
    }

    public Comparator createComparator() {
        return null;
    }

    // ---- hints: every child gets the port side of this placer
    @Override
    public void configureNode(Node2 node, PropertyMap hints) {
        layout(node, hints);
    }

    public void layout(Node2 node, PropertyMap hints) {
        // The hint is computed once, so every out-edge target of the node gets the same object.
        Object hint = hintFor(defaultOrientation());
        for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
            hints.put(edge.target, hint);
        }
    }

    /** The side as the layouter sees it: turned by the routing style; negative sides stay. */
    protected Object hintFor(byte side) {
        return Byte.valueOf(turn(side, option));
    }

    private static byte turn(byte side, LayoutOption option) {
        // Negative values and others outside 0 to 3 are not sides that Direction knows, so they
        // are returned as they are.
        if (side < 0 || side > 3) {
            return side;
        }
        Direction d = Direction.forSide(side).transform(option);
        // The transformed direction is matched back to a side number by trying all four; when none
        // matches, the side stays unturned.
        for (byte i = 0; i < 4; i++) {
            if (Direction.forSide(i) == d) {
                return i;
            }
        }
        return side;
    }

    @Override
    public SubtreeShape arrange(PropertyReader shapes, PropertyReader otherShapes, LayoutGraph graph, Node2 root,
            byte side) {
        this.shapes = shapes;
        this.otherShapes = otherShapes;
        this.graph = graph;
        this.nodes = new ArrayList();
        this.workList = new ArrayList();
        // Clearing endNode stops a bottom measured in an earlier call from being reused for this
        // tree.
        this.endNode = null;
        try {
            Box box = layoutSubtree(root, turn(side, option.inverse));
            return box.shape;
        } finally {
            this.nodes = null;
            this.workList = null;
        }
    }

    @Override
    public LayoutResult createLayoutResult(LayoutContext2 context, LayoutGraph graph, Node2 root) {
        return null;
    }

    // ---- helpers for the subclasses

    /** The box of the node's own shape. */
    protected Box boxOf(Node2 node) {
        return new Box((SubtreeShape) shapes.getValue(node));
    }

    protected Box newBox(Node2 node) {
        return boxOf(node);
    }

    /** The box of the placed subtree of a child; it is kept in nodes. */
    protected Box layoutOf(Node2 node) {
        // Unlike boxOf, this reads otherShapes, and it appends the box to nodes, so nodes lists
        // the children in the order the subclass asked for them.
        Box box = new Box((SubtreeShape) otherShapes.getValue(node));
        nodes.add(box);
        return box;
    }

    protected Box boxFor(Node2 node) {
        return layoutOf(node);
    }

    /** The target port constraint of the edge from the node's parent, ANY without one. */
    protected Constraint constraintOf(Node2 node) {
        Object c = null;
        PropertyReader constraints = graph.getDataProvider(Constraint.TARGET_PORT_KEY);
        // Only the first in-edge is read, which in a tree is the edge from the parent; a root, a
        // graph without the provider, or a value that is not a Constraint all give ANY.
        if (constraints != null && node.firstIn != null) {
            c = constraints.getValue(node.firstIn);
        }
        return c instanceof Constraint ? (Constraint) c : Constraint.of(Constraint.ANY);
    }

    protected SubtreeConnector compactorFor(Edge edge, Box box) {
        return new SubtreeConnector(this, edge, box);
    }

    protected SubtreeConnector createCompactor(Edge edge, Box box) {
        return compactorFor(edge, box);
    }

    protected PortAdjuster adjusterFor(Node2 node, Box box) {
        return new PortAdjuster(this, node, box);
    }

    protected PortAdjuster createAdjuster(Node2 node, Box box) {
        return adjusterFor(node, box);
    }
}
