/*
 * layoutSubtree makes two passes over the out-edges in order. The first sets each child's box
 * below the node and into a row. Then the spacer moves the node, and the second pass routes each
 * edge with a SubtreeConnector and merges the child box into the node's box. The second pass reads
 * the i-th box from nodes, so nodes must hold the children's boxes in out-edge order. placePort
 * finally adds the port on the parent's side.
 */
package fentaro;

/**
 * Places the children's subtrees in a row one spacing below the node, one spacing apart, and
 * puts the node across the row as its spacer says. The edges go down from the node to a bus
 * halfway to the row and along it to the children. With the secondary spacer enabled they leave
 * the node at the x the secondary spacer gives (kept within the node) instead of its center.
 */
final class SpacedArrangeable extends AbstractTreeLayout {
    final Spacer spacer;
    Spacer secondarySpacer = Spacer.SECONDARY;
    boolean secondarySpacerEnabled;

    SpacedArrangeable(LayoutOption option, Spacer spacer) {
        super(option);
        this.spacer = spacer;
    }

    @Override
    protected final byte defaultOrientation() {
        return 0;
    }

    @Override
    protected final Box layoutSubtree(Node2 root, byte side) {
        Box rootBox = this.boxOf(root);
        // A leaf only gets its parent port.
        if (root.outDegree == 0) {
            this.placePort(root, side, rootBox);
            return rootBox;
        }
        // below starts at the node's bottom, and each child is attached a spacing below it.
        Interval below = new Interval(rootBox.getBottom());
        Interval row = null;
        for (Edge edge = root.firstOut; edge != null; edge = edge.nextOut) {
            Box childBox = this.layoutOf(edge.target);
            childBox.attachBelow(below, this.spacing);
            // The first child opens the row with an interval at -Double.MAX_VALUE; each later
            // child is attached to the row a spacing after the one before.
            if (row == null) {
                row = new Interval(-Double.MAX_VALUE);
            } else {
                childBox.attachTo(row, this.spacing);
            }
            childBox.alignEnd(row);
        }
        this.spacer.apply(rootBox, this.nodes, this.spacing);
        PathConstraint path = null;
        if (this.secondarySpacerEnabled && this.secondarySpacer != null) {
            Bounds4 b = rootBox.shape.box;
            // The secondary position is clamped to the node's width, e.g. node x 10, width 40 and
            // a position of 70 give 50. The path starts at the node's bottom at that x.
            double x = Math.max(b.getX(), Math.min(b.getX() + b.getWidth(), this.secondarySpacer.position(this.nodes)));
            path = new PathConstraint(new Point(x, b.getY() + b.getHeight()));
        }
        int i = 0;
        for (Edge edge = root.firstOut; edge != null; edge = edge.nextOut, i++) {
            Box childBox = (Box) this.nodes.get(i);
            SubtreeConnector connector = this.compactorFor(edge, childBox);
            // path stays null when the secondary spacer is off, so the connector gets no
            // constraint.
            connector.setConstraint(path);
            connector.setMode(0);
            connector.run();
            // The node's box grows to cover each routed child.
            rootBox.include(childBox);
        }
        this.placePort(root, side, rootBox);
        return rootBox;
    }

    /** The parent edge ends on the side of the node the parent lies on. */
    private void placePort(Node2 node, byte side, Box box) {
        // A root has no incoming edge, so no port is added.
        if (node.firstIn == null) {
            return;
        }
        PortAdjuster adjuster = this.adjusterFor(node, box);
        // Sides 1, 2 and 3 add two ports on the right, bottom or left; any other side adds one on
        // the top.
        switch (side) {
            case 1:
                adjuster.addRight(0);
                adjuster.addRight(1);
                break;
            case 2:
                adjuster.addBottom(0);
                adjuster.addBottom(1);
                break;
            case 3:
                adjuster.addLeft(0);
                adjuster.addLeft(1);
                break;
            default:
                adjuster.addTop(0);
                break;
        }
        box.normalize();
    }
}
