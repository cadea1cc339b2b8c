/*
 * Pushes a vertex away from every other visible node of the layout graph, with a strength that
 * falls as the gap between their radii grows. Pairs linked through a getClone chain are skipped
 * when a fixed node is involved. forceExponent selects how fast the push falls off, and each term
 * is added into the caller's vector.
 */
package fentaro;

final class InverseSquareForceModel implements Force {

    int forceExponent = 2;

    private int getForceExponent() {
        return forceExponent;
    }

    private void setForceExponent(int exponent) {
        forceExponent = exponent;
    }

    @Override
    public final Vector3 apply(LayoutNode2 vertex, SolverContext context, MutableVector3 result) {
        Node2 node = vertex.getGraphNode();
        Vector3 position = vertex.getPosition();
        LayoutGraphView layout = context.layoutState;
        double radius = vertex.getRadius();
        NodeIterator list;
        Node2 otherNode;
        LayoutNode2 otherState;
        nextNode:
        for (list = layout.getGraph().nodes.nodeIterator(); list.hasNext(); list.advance()) {
            otherNode = list.current();
            if (otherNode == node)
                continue;
            otherState = layout.getNodeLayout(otherNode);
            if (otherState.isHidden())
                continue;
            // For a fixed vertex, the other node is skipped when its getClone chain reaches the
            // vertex, or when both are fixed and the vertex's chain reaches the other node. When
            // only the other node is fixed, only the second check applies.
            if (vertex.isFixed()) {
                LayoutNode2 n;
                for (n = otherState.getClone(); n != null; n = n.getClone()) {
                    if (n == vertex)
                        continue nextNode;
                }
                if (otherState.isFixed()) {
                    for (n = vertex.getClone(); n != null; n = n.getClone()) {
                        if (n == otherState)
                            continue nextNode;
                    }
                }
            } else if (otherState.isFixed()) {
                LayoutNode2 n;
                for (n = vertex.getClone(); n != null; n = n.getClone()) {
                    if (n == otherState)
                        continue nextNode;
                }
            }
            Vector3 otherPosition = otherState.getPosition();
            double dx = position.getX() - otherPosition.getX();
            double dy = position.getY() - otherPosition.getY();
            double dz = position.getZ() - otherPosition.getZ();
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Nodes at the same position give no direction.
            if (length == 0.0)
                continue;
            // The gap between the two radii is floored at 0.001, so overlapping nodes still get a
            // large but finite push.
            double gap = Math.max(length - (radius + otherState.getRadius()), 0.001);
            double factor;
            double f = context.graph.maximumDistance;
            // Cases 1 and 2 give (f / gap)^exponent / length, so the added vector has magnitude (f
            // / gap)^exponent. For example, f 100, gap 50 and exponent 2 give a push of 4. Other
            // exponents pass the same ratio to MathHelper.power.
            switch (forceExponent) {
                case 1:
                    factor = f / (gap * length);
                break;
                case 2:
                    factor = (f * f) / (gap * gap * length);
                break;
                default:
                    factor = MathHelper.power(f / gap, forceExponent) / length;
            }
            result.add(dx * factor, dy * factor, dz * factor);
        }
        return result;
    }
}
