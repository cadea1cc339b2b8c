/*
 * Per-edge layout record that keeps the edge, its owning LayoutMetrics, a preferred length and a
 * weight, and resolves the end nodes through the owner on every call.
 */
package fentaro;

/**
 * Layout state of one edge: its preferred length and its weight.
 */
public final class Link implements EdgeView2 {
    final Edge edge;
    final LayoutMetrics owner;
    double length;
    double weight;

    Link(final LayoutMetrics owner, final Edge edge, final double length) {
        this.owner = owner;
        this.edge = edge;
        this.length = length;
        // Every link starts with weight 1 whatever its length; weight has no setter, so any other
        // value comes from direct field writes in the package.
        this.weight = 1;
    }

    @Override
    public final LayoutNode2 getSource() {
        // The node layout is looked up anew on each call rather than stored, so it follows
        // whatever the owner holds for the source node at that time.
        return this.owner.getNodeLayout(this.edge.source);
    }

    @Override
    public final LayoutNode2 getTarget() {
        return this.owner.getNodeLayout(this.edge.target);
    }

    @Override
    public final double getLength() {
        return this.length;
    }

    @Override
    public final double getWeight() {
        return this.weight;
    }
}
