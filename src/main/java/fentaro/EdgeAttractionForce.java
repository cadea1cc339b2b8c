package fentaro;

/**
 * Pulls a node toward the far end of each of its edges. The pull is measured against that edge's
 * layout length, and parallel edges each count.
 */
final class EdgeAttractionForce implements Force
{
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
        // Clears the output first, so anything the caller put into it is discarded.
        mutableVector3.setZero();
        final EdgeCursor cursor = graphNode.edges();
        while (cursor.isValid()) {
            final Edge edge = cursor.current();
            final Node2 opposite = edge.opposite(graphNode);
            // Self-loops are skipped.
            if (opposite != graphNode) {
                final LayoutGraphView layoutState = solverContext.layoutState;
                final LayoutNode2 nodeLayout = layoutState.getNodeLayout(opposite);
                final double edgeLength = layoutState.getEdgeLayout(edge).getLength();
                final Vector3 position2 = nodeLayout.getPosition();
                final double n = position2.getX() - position.getX();
                final double n2 = position2.getY() - position.getY();
                final double n3 = position2.getZ() - position.getZ();
                final double sqrt = Math.sqrt(n * n + n2 * n2 + n3 * n3);
                // Neighbours closer than 0.001 give no direction and are skipped.
                if (!(sqrt < 0.001)) {
                    double n4 = edgeLength;
                    // Only an exact zero length is replaced, to avoid dividing by zero.
                    if (edgeLength == 0.0) {
                        n4 = 0.001;
                    }
                    double n5 = 0.0;
                    // The magnitude is (distance / edgeLength)^exponent. For example, exponent 1,
                    // edge length 50 and distance 100 give 2.
                    switch (this.exponent) {
                        case 1: {
                            n5 = 1.0 / n4;
                            break;
                        }
                        case 2: {
                            n5 = sqrt / (n4 * n4);
                            break;
                        }
                        default: {
                            n5 = MathHelper.power(sqrt / n4, this.exponent) / sqrt;
                            break;
                        }
                    }
                    final double n6 = n * n5;
                    final double n7 = n2 * n5;
                    final double n8 = n3 * n5;
                    mutableVector3.add(n6, n7, n8);
                }
            }
            cursor.advance();
        }
        return mutableVector3;
    }
}
