/*
 * Pulls a vertex toward each node it shares an edge with, scaled by that edge's layout length. A
 * neighbor with a different getClone parent has its length multiplied by parentFactor and uses
 * otherParentMode instead of sameParentMode. Such a neighbor is also skipped when either end is
 * fixed and their parent chains link them. The result vector is zeroed first, so anything already
 * in it is discarded.
 */
package fentaro;

final class ParentAwareForceModel implements Force {

    int sameParentMode = 1;
    private int otherParentMode = 1;
    private double parentFactor = 1.0;

    private int getSameParentMode() {
        return sameParentMode;
    }

    private void setSameParentMode(int mode) {
        sameParentMode = mode;
    }

    private int getOtherParentMode() {
        return otherParentMode;
    }

    private void setOtherParentMode(int mode) {
        otherParentMode = mode;
    }

    private double getParentFactor() {
        return parentFactor;
    }

    private void setParentFactor(double factor) {
        parentFactor = factor;
    }

    @Override
    public final Vector3 apply(LayoutNode2 vertex, SolverContext context, MutableVector3 result) {
        Node2 currentNode = vertex.getGraphNode();
        Vector3 position = vertex.getPosition();
        LayoutNode2 parent = vertex.getClone();
        result.setZero();
        EdgeCursor edges = currentNode.edgeCursor();
        while (edges.hasNext()) {
            // leaving this block moves on to the next edge
            advance: {
                Edge edge = edges.current();
                Node2 neighbor = edge.opposite(currentNode);
                // Self-loops add nothing.
                if (neighbor != currentNode) {
                    LayoutGraphView layout = context.layoutState;
                    LayoutNode2 neighborNode = layout.getNodeLayout(neighbor);
                    double length = layout.getEdgeLayout(edge).getLength();
                    int distanceMode = sameParentMode;
                    if (parent != neighborNode.getClone()) {
                        length *= parentFactor;
                        distanceMode = otherParentMode;
                        // The edge is skipped when the vertex lies on the neighbor's getClone
                        // chain, or when the neighbor lies on the vertex's chain starting at its
                        // parent.
                        if (vertex.isFixed() || neighborNode.isFixed()) {
                            for (LayoutNode2 n = neighborNode.getClone(); n != null; n = n.getClone()) {
                                if (n == vertex)
                                    break advance;
                            }
                            for (LayoutNode2 n = parent; n != null; n = n.getClone()) {
                                if (n == neighborNode)
                                    break advance;
                            }
                        }
                    }
                    Vector3 neighborPosition = neighborNode.getPosition();
                    double dx = neighborPosition.getX() - position.getX();
                    double dy = neighborPosition.getY() - position.getY();
                    double dz = neighborPosition.getZ() - position.getZ();
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Neighbors closer than 0.001 give no usable direction.
                    if (distance < 0.001)
                        break advance;
                    // A zero edge length becomes 0.001 so the divisions stay finite.
                    if (length == 0.0)
                        length = 0.001;
                    double factor;
                    // Mode 1 gives a pull of magnitude distance / length, and mode 2 gives
                    // (distance / length)². For example, distance 20 and length 10 give 2 or 4.
                    // Other modes pass distance / length to MathHelper.power with sameParentMode
                    // as the exponent.
                    switch (distanceMode) {
                        case 1:
                            factor = 1.0 / length;
                        break;
                        case 2:
                            factor = distance / (length * length);
                        break;
                        default:
                            factor = MathHelper.power(distance / length, sameParentMode) / distance;
                    }
                    result.add(dx * factor, dy * factor, dz * factor);
                }
            }
            // The advance sits after the labeled block, so every break out of it still moves to
            // the next edge.
            edges.advance();
        }
        return result;
    }
}
