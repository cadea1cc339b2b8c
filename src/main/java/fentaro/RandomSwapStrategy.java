/*
 * Runs one pass over all nodes per step, in an order that is shuffled as the pass proceeds. The
 * node array is reloaded from the graph whenever the iteration number changes. Each node, apart
 * from the originX == 1.0 case, gets the force terms from items summed into its velocity, moves by
 * the step rule, and is handed to layoutConfig. Its array slot is then swapped either randomly or,
 * in adaptive mode, toward the window ahead. The scratch vectors are shared by every node and
 * force within a step.
 */
package fentaro;

final class RandomSwapStrategy extends BaseContextHolder
{
    /**
     * Current processing order; swaps permute it in place.
     */
    private Node2[] nodes;
    /**
     * Iteration number at which nodes was loaded; -1 after reset, so the next step always reloads.
     */
    private int nodeCount;
    private boolean adaptive;
    /**
     * Count / 3 + 1: 10 nodes give 4, and an empty graph gives 1.
     */
    private int windowSize;
    /**
     * In adaptive mode, a node is pushed a full window ahead when its displacement exceeds width *
     * (2 - threshold).
     */
    private double threshold;
    private MutableVector3 sumForce;
    private MutableVector3 scratch;
    
    RandomSwapStrategy() {
        this((byte)0);
    }
    
    RandomSwapStrategy(final byte b) {
        this.threshold = 0.25;
        this.sumForce = new DefaultVector3();
        this.scratch = new DefaultVector3();
        this.adaptive = false;
    }
    
    private double getThreshold() {
        return this.threshold;
    }
    
    private void setThreshold(final double threshold) {
        this.threshold = threshold;
    }
    
    private boolean isAdaptive() {
        return this.adaptive;
    }
    
    private void setAdaptive(final boolean adaptive) {
        this.adaptive = adaptive;
    }
    
    @Override
    public final void reset() {
        this.nodes = null;
        this.nodeCount = -1;
    }
    
    @Override
    public final void step(final SolverContext solverContext) {
        final LayoutMetrics layoutState = solverContext.layoutState;
        // Reload when nothing is loaded or the iteration has changed; a fresh array replaces the
        // order built up by earlier swaps.
        if (this.nodes == null || this.nodeCount != layoutState.getIteration()) {
            this.nodeCount = layoutState.getIteration();
            this.windowSize = layoutState.graph.nodes.count / 3 + 1;
            this.nodes = layoutState.graph.getNodeArray();
        }
        // An empty graph gives an empty array, and the step does nothing.
        for (int i = 0; i < this.nodes.length; ++i) {
            final Vertex2 vertexData = layoutState.getVertexData(this.nodes[i]);
            // Vertices with originX equal to 1.0 only refresh energy and move by the step rule;
            // they get no force terms and cause no reordering.
            if (vertexData.originX == 1.0) {
                vertexData.refreshEnergy();
                vertexData.moveByVelocity(this.stepRule.computeStep(vertexData));
            }
            else {
                vertexData.refreshEnergy();
                for (int j = 0; j < this.items.size(); ++j) {
                    final Force force = (Force)this.items.get(j);
                    // Clearing before each force keeps forces that add onto their target from
                    // summing earlier terms.
                    this.scratch.setZero();
                    final Vector3 apply = force.apply(vertexData, solverContext, this.scratch);
                    vertexData.velocity.add(apply);
                }
                vertexData.moveByVelocity(this.stepRule.computeStep(vertexData));
                this.sumForce.setZero();
                this.layoutConfig.applyForce(vertexData, this.sumForce);
                // reorder the processing sequence of the nodes
                final double width = solverContext.layoutState.getWidth();
                final double displacement = vertexData.getDisplacement();
                if (this.adaptive) {
                    // With width 10 and threshold 0.25 the limit is 17.5. When the swap target
                    // lies ahead of i, the current node is visited again later in this pass and
                    // the node brought into slot i waits for the next pass.
                    if (displacement > width * (2.0 - this.threshold)) {
                        this.swapNodes(i, (i + this.windowSize + 1) % this.nodes.length);
                    }
                    // The modulo wraps targets past the end; with length 10, i 8 and window 4,
                    // index 12 becomes 2.
                    if (this.nodes.length > 2 && solverContext.random.nextIntInRange(0, 2) == 1) {
                        final int b = solverContext.random.nextIntInRange(i + 1, i + this.windowSize);
                        final int b2 = solverContext.random.nextIntInRange(i + 1, i + this.windowSize);
                        this.swapNodes(b % this.nodes.length, b2 % this.nodes.length);
                    }
                }
                else {
                    // Non-adaptive mode swaps the current slot with a partner drawn by nextInt(i +
                    // 1), whose bound grows with i.
                    this.swapNodes(i, solverContext.random.nextInt(i + 1));
                }
            }
        }
    }

    /**
     * Performs the same reordering as the inline block in step, for the node at index i.
     */
    private void adjustNodeIndex(final int i, final LayoutNode2 layoutNode2, final SolverContext solverContext) {
        final double width = solverContext.layoutState.getWidth();
        final double displacement = layoutNode2.getDisplacement();
        if (this.adaptive) {
            if (displacement > width * (2.0 - this.threshold)) {
                this.swapNodes(i, (i + this.windowSize + 1) % this.nodes.length);
            }
            if (this.nodes.length > 2 && solverContext.random.nextIntInRange(0, 2) == 1) {
                final int b = solverContext.random.nextIntInRange(i + 1, i + this.windowSize);
                final int b2 = solverContext.random.nextIntInRange(i + 1, i + this.windowSize);
                this.swapNodes(b % this.nodes.length, b2 % this.nodes.length);
            }
        }
        else {
            this.swapNodes(i, solverContext.random.nextInt(i + 1));
        }
    }

    /**
     * Performs the same force summation, move and layoutConfig call as the inline block in step.
     */
    private void accumulateForces(final Vertex2 vertex2, final SolverContext solverContext) {
        vertex2.refreshEnergy();
        for (int i = 0; i < this.items.size(); ++i) {
            final Force force = (Force)this.items.get(i);
            this.scratch.setZero();
            final Vector3 apply = force.apply(vertex2, solverContext, this.scratch);
            vertex2.velocity.add(apply);
        }
        vertex2.moveByVelocity(this.stepRule.computeStep(vertex2));
        this.sumForce.setZero();
        this.layoutConfig.applyForce(vertex2, this.sumForce);
    }

    /**
     * Records the iteration, recomputes windowSize and returns a fresh node array, matching the
     * reload inside step.
     */
    private Node2[] loadNodes(final LayoutMetrics layoutMetrics) {
        this.nodeCount = layoutMetrics.getIteration();
        this.windowSize = layoutMetrics.graph.nodes.count / 3 + 1;
        return layoutMetrics.graph.getNodeArray();
    }

    private static void onStart() {
    }

    private static void onEnd() {
    }
    
    private void swapNodes(final int i, final int j) {
        // Swapping a slot with itself is skipped.
        if (i != j) {
            final Node2 node = this.nodes[j];
            this.nodes[j] = this.nodes[i];
            this.nodes[i] = node;
        }
    }
}
