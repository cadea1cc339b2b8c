/*
 * Pushes a node away from every other visible node, with strength rising as the gap between their
 * outlines shrinks relative to the graph's maximumDistance. It walks all graph nodes through the
 * layout state, so each call costs time linear in the node count. Contributions are added onto the
 * target without clearing it, and the callers shown here zero the vector first.
 */
package fentaro;

final class NodeRepulsionForce implements Force
{
    /**
     * Power of maximumDistance over the outline gap; 2 by default, with 1 and 2 computed without a
     * power call.
     */
    int exponent;
    
    NodeRepulsionForce() {
        this.exponent = 2;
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
        final LayoutGraphView layoutState = solverContext.layoutState;
        final double radius = layoutNode2.getRadius();
        final NodeIterator cursor = layoutState.getGraph().nodes.cursor();
        while (cursor.isValid()) {
            final Node2 other = cursor.current();
            if (other != graphNode) {
                final LayoutNode2 nodeLayout = layoutState.getNodeLayout(other);
                // Hidden nodes exert no repulsion.
                if (!nodeLayout.isHidden()) {
                    final Vector3 position2 = nodeLayout.getPosition();
                    final double dx = position.getX() - position2.getX();
                    final double dy = position.getY() - position2.getY();
                    final double dz = position.getZ() - position2.getZ();
                    final double sqrt = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Nodes at exactly the same position have no direction to push along, so they
                    // are skipped.
                    if (sqrt != 0.0) {
                        // The distance minus both radii is the gap between outlines. Overlapping
                        // nodes would give zero or a negative gap, so it is clamped to 0.001,
                        // which yields the strongest push.
                        final double max = Math.max(sqrt - (radius + nodeLayout.getRadius()), 0.001);
                        final double maximumDistance = solverContext.graph.maximumDistance;
                        double scale = 0.0;
                        // Scale times the offset has magnitude (D / gap) to the power of exponent,
                        // along the unit vector away from the other node. For example, with
                        // exponent 2, D 100 and gap 50, the force length is 4.
                        switch (this.exponent) {
                            case 1: {
                                scale = maximumDistance / (max * sqrt);
                                break;
                            }
                            case 2: {
                                scale = maximumDistance * maximumDistance / (max * max * sqrt);
                                break;
                            }
                            default: {
                                scale = MathHelper.power(maximumDistance / max, this.exponent) / sqrt;
                                break;
                            }
                        }
                        final double forceX = dx * scale;
                        final double forceY = dy * scale;
                        final double forceZ = dz * scale;
                        mutableVector3.add(forceX, forceY, forceZ);
                    }
                }
            }
            cursor.advance();
        }
        return mutableVector3;
    }
}
