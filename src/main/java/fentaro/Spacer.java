/*
 * Three shared instances of two kinds. Kind 0 (DEFAULT and PRIMARY, which behave the same) centres
 * over the outer sides of all boxes, and kind 1 (SECONDARY) over the middle anchors. apply takes
 * the target centre from position and shifts the node's box along x only.
 */
package fentaro;

import java.util.List;

/**
 * Where a placer puts its node across the row of its children's boxes: DEFAULT and PRIMARY
 * center it over the span of the children (first child's left to last child's right), SECONDARY
 * over the anchor of the middle child (for an even count, halfway between the two middle ones).
 * Without children the node stays.
 */
final class Spacer {
    public static final Spacer DEFAULT = new Spacer(0);
    public static final Spacer PRIMARY = new Spacer(0);
    public static final Spacer SECONDARY = new Spacer(1);

    private final int kind;

    private Spacer(int kind) {
        this.kind = kind;
    }

    /**
     * Moves the node's box across. spacing is the gap the caller keeps between the boxes; the
     * centerings here need none.
     */
    final void apply(Box root, List children, double spacing) {
        if (children == null || children.isEmpty()) {
            return;
        }
        double x = position(children);
        Bounds4 node = root.shape.box;
        // The shift is the target minus the current centre: node x 0 and width 20 (centre 10) with
        // target 35 move the box by 25.
        root.translate(x - (node.getX() + node.getWidth() / 2.0D), 0.0D);
    }

    /** The x this spacer puts the node's center at, over a non-empty row of boxes. */
    final double position(List children) {
        double x;
        if (kind == 1) {
            int n = children.size();
            // Indices (n - 1) / 2 and n / 2: n = 3 gives 1 and 1, the middle anchor; n = 4 gives 1
            // and 2, the mean of the two.
            Box a = (Box) children.get((n - 1) / 2);
            Box b = (Box) children.get(n / 2);
            x = (a.getAnchorX() + b.getAnchorX()) / 2.0D;
        } else {
            // The span runs from the smallest left to the largest right over all boxes, whatever
            // their order in the list.
            double left = Double.MAX_VALUE;
            double right = -Double.MAX_VALUE;
            for (int i = 0; i < children.size(); i++) {
                Box child = (Box) children.get(i);
                left = Math.min(left, child.getLeft());
                right = Math.max(right, child.getRight());
            }
            x = (left + right) / 2.0D;
        }
        return x;
    }
}
