/*
 * Pulls a node toward each neighbor it shares an edge with, scaled against that edge's layout
 * length. For every incident edge it reads the opposite node's position and the edge length from
 * the solver's layout state, builds a vector along the offset toward the neighbor, and sums these
 * into the target, which it clears first. Self-loops and neighbors closer than 0.001 add nothing.
 */
package fentaro;

final class EdgeAttractionForce implements Force
{
    /**
     * Power applied to distance over edge length; 1 by default, with 1 and 2 computed without a
     * power call.
     */
    int exponent;
    
    EdgeAttractionForce() {
        this.exponent = 1;
    }
    
    private int getExponent() {
        return this.exponent;
    }
    
    private void setExponent(final int exponent) {
        this.exponent = exponent;
    }
    
    @Override
    public final Vector3 apply(final LayoutNode2 layoutNode2, final SolverContext solverContext, final MutableVector3 mutableVector3) {
        final Node2 graphNode = layoutNode2.getGraphNode();
        final Vector3 position = layoutNode2.getPosition();
        // The target is cleared here, so this force overwrites whatever the caller put in it
        // rather than accumulating onto it.
        mutableVector3.setZero();
        final EdgeCursor cursor = graphNode.edges();
        while (cursor.isValid()) {
            final Edge edge = cursor.current();
            final Node2 opposite = edge.opposite(graphNode);
            // An edge whose opposite end is the node itself is a self-loop and has no direction,
            // so it is skipped.
            if (opposite != graphNode) {
                final LayoutGraphView layoutState = solverContext.layoutState;
                final LayoutNode2 nodeLayout = layoutState.getNodeLayout(opposite);
                final double edgeLength = layoutState.getEdgeLayout(edge).getLength();
                final Vector3 position2 = nodeLayout.getPosition();
                final double dx = position2.getX() - position.getX();
                final double dy = position2.getY() - position.getY();
                final double dz = position2.getZ() - position.getZ();
                final double sqrt = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Neighbors within 0.001 contribute nothing, which also keeps the division by the
                // distance in the default branch from blowing up.
                if (!(sqrt < 0.001)) {
                    double safeLength = edgeLength;
                    // A zero edge length would divide by zero in every branch, so it is replaced
                    // by 0.001.
                    if (edgeLength == 0.0) {
                        safeLength = 0.001;
                    }
                    double scale = 0.0;
                    // Scale times the offset has magnitude (d / L) to the power of exponent, where
                    // d is the distance and L the edge length. For example, with exponent 2, d 200
                    // and L 100, scale is 200 / 10000 = 0.02, giving a force of length 4 toward
                    // the neighbor.
                    switch (this.exponent) {
                        case 1: {
                            scale = 1.0 / safeLength;
                            break;
                        }
                        case 2: {
                            scale = sqrt / (safeLength * safeLength);
                            break;
                        }
                        default: {
                            scale = MathHelper.power(sqrt / safeLength, this.exponent) / sqrt;
                            break;
                        }
                    }
                    final double forceX = dx * scale;
                    final double forceY = dy * scale;
                    final double forceZ = dz * scale;
                    mutableVector3.add(forceX, forceY, forceZ);
                }
            }
            cursor.advance();
        }
        return mutableVector3;
    }
}
