/*
 * Computes each node's next step value from how its force direction changes between calls. For
 * each node it keeps a NodeHistory with the current and previous force and the cosine of their
 * angle. nextValue shifts that history and picks a gain by whether the cosine kept or flipped its
 * sign. It then adds gain times cosine to the node's displacement and clamps the sum between EMPTY
 * and FULL. Each call for a node advances that node's history by one step.
 */
package fentaro;

import java.util.HashMap;
import java.util.Map;

final class AdaptiveStepModel implements InitialPlacer {
    private static final double POS_EXP = 0.04d;
    private static final double NEG_POS_EXP = 0.01d;
    private static final double NEG_NEG_EXP = 0.04d;
    private static final double NEG_EXP = 0.01d;
    public final static double FULL = 1;
    public final static double EMPTY = 0;
    double flippedPositiveGain;
    double keptPositiveGain;
    double flippedNegativeGain;
    double keptNegativeGain;
    /**
     * Maps each node object to its NodeHistory; entries are created lazily by stateOf and
     * scaledGain and only ever added.
     */
    private Map states;

    /**
     * keptPositiveGain and keptNegativeGain (0.04) apply when the cosine keeps its sign,
     * flippedPositiveGain and flippedNegativeGain (0.01) when it flips; Positive or Negative is the
     * sign of the new cosine.
     */
    AdaptiveStepModel() {
        this.states = new HashMap();
        this.flippedNegativeGain = 0.01d;
        this.keptNegativeGain = POS_EXP;
        this.flippedPositiveGain = 0.01d;
        this.keptPositiveGain = POS_EXP;
    }

    @Override
    public final double nextValue(final LayoutNode2 n) {
        // Nodes whose charge equals FULL get 0 and leave their history untouched.
        if (n.getCharge() == FULL) {
            return 0;
        }
        final NodeHistory nodeHistory = this.stateOf(n);
        final Vector3 dv = n.getForce();
        // The old current force must be copied to previous before current is overwritten, and
        // lastCosine saved before cosine is recomputed.
        nodeHistory.previous.setX(nodeHistory.current.getX());
        nodeHistory.previous.setY(nodeHistory.current.getY());
        nodeHistory.previous.setZ(nodeHistory.current.getZ());
        nodeHistory.current.setX(dv.getX());
        nodeHistory.current.setY(dv.getY());
        nodeHistory.current.setZ(dv.getZ());
        nodeHistory.lastCosine = nodeHistory.cosine;
        final double d0 = nodeHistory.current.length();
        final double d1 = nodeHistory.previous.length();
        // A zero-length vector has no direction, so the cosine becomes 0 instead of dividing by
        // zero.
        if (d0 == 0 || d1 == 0) {
            nodeHistory.cosine = 0;
        } else {
            nodeHistory.cosine = (nodeHistory.current.getX() * nodeHistory.previous.getX() + nodeHistory.current.getY() * nodeHistory.previous.getY() + nodeHistory.current.getZ() * nodeHistory.previous.getZ()) / (d0 * d1);
        }
        final double scale = nodeHistory.cosine;
        final double k = nodeHistory.lastCosine;
        double displacement;
        // A product of zero or more counts as a kept sign, so a zero cosine on either side uses a
        // kept gain. Example: cosine 0.5 after 0.8 gives 0.04 * 0.5 = 0.02, and with displacement
        // 0.3 the result is 0.32. Cosine -0.5 after 0.8 gives 0.01 * -0.5 = -0.005, and with
        // displacement 0.003 the sum -0.002 is clamped to 0.
        if (scale * k >= 0) {
            if (scale > 0) {
                displacement = this.keptPositiveGain * scale;
            } else {
                displacement = this.keptNegativeGain * scale;
            }
        } else if (scale > 0) {
            displacement = this.flippedPositiveGain * scale;
        } else {
            displacement = this.flippedNegativeGain * scale;
        }
        displacement = displacement + n.getDisplacement();
        return Math.max(EMPTY, Math.min(displacement, FULL));
    }

    /**
     * Runs the same history update and gain choice as nextValue but returns the raw gain, without
     * the FULL charge check, the displacement or the clamp; calling it also advances the node's
     * history.
     */
    private double scaledGain(final LayoutNode2 n) {
        final LayoutNode2 nodeCopy = n;
        final AdaptiveStepModel adaptiveStepModel = this;
        NodeHistory nodeHistory;
        if ((nodeHistory = (NodeHistory) adaptiveStepModel.states.get(nodeCopy)) == null) {
            nodeHistory = new NodeHistory();
            adaptiveStepModel.states.put(nodeCopy, nodeHistory);
        }
        final NodeHistory nodeHistory2 = nodeHistory;
        final Vector3 dv = n.getForce();
        nodeHistory.previous.setX(nodeHistory.current.getX());
        nodeHistory.previous.setY(nodeHistory.current.getY());
        nodeHistory.previous.setZ(nodeHistory.current.getZ());
        nodeHistory.current.setX(dv.getX());
        nodeHistory.current.setY(dv.getY());
        nodeHistory.current.setZ(dv.getZ());
        nodeHistory.lastCosine = nodeHistory.cosine;
        final double d0 = nodeHistory.current.length();
        final double d1 = nodeHistory.previous.length();
        if (d0 == 0 || d1 == 0) {
            nodeHistory.cosine = 0;
        } else {
            nodeHistory.cosine = (nodeHistory.current.getX() * nodeHistory.previous.getX() + nodeHistory.current.getY() * nodeHistory.previous.getY() + nodeHistory.current.getZ() * nodeHistory.previous.getZ()) / (d0 * d1);
        }
        final double scale = nodeHistory2.cosine;
        final double k = nodeHistory2.lastCosine;
        if (scale * k >= 0) {
            if (scale > 0) {
                return this.keptPositiveGain * scale;
            }
            return this.keptNegativeGain * scale;
        }
        if (scale > 0) {
            return this.flippedPositiveGain * scale;
        }
        return this.flippedNegativeGain * scale;
    }

    private NodeHistory stateOf(final LayoutNode2 n) {
        NodeHistory s = (NodeHistory) this.states.get(n);
        if (s == null) {
            s = new NodeHistory();
            this.states.put(n, s);
        }
        return s;
    }
}
