package fentaro;

import java.util.Collection;

public interface TileContext {
    /**
     * The seven kind codes run from 0 to 6 and share the byte type that getKind returns.
     */
    byte KIND_0 = 0;
    byte KIND_1 = 1;
    byte KIND_2 = 2;
    byte KIND_3 = 3;
    byte KIND_4 = 4;
    byte KIND_5 = 5;
    byte KIND_6 = 6;

    byte getKind();

    Node2 getSource();

    Edge getFirstLink();

    
    Constraint getProfile();

    Collection getCandidates();

    Constraint getAltProfile();

    Collection getNeighbors();

    Object getPayload();

    Object getOwner();

    Object getState();

    boolean isActive();

    boolean isReady();

    LayoutOptions getMode();

    void setEnabled(boolean enabled);

    boolean isClosed();

    /** The port constraints at the source and the target end, or null. */
    default Constraint getSourceConstraint() {
        return getProfile();
    }

    default Constraint getTargetConstraint() {
        return getAltProfile();
    }

    default Constraint getSourcePortConstraint() {
        return getSourceConstraint();
    }

    default Constraint getTargetPortConstraint() {
        return getTargetConstraint();
    }

    /** Whether the edge runs against the layering. */
    default boolean isReversed() {
        return isActive();
    }

    /** Whether a same-layer edge is routed on the upper side. */
    default boolean isUpperSide() {
        return isClosed();
    }

    /** The edge of the input graph this edge stands for. */
    default Edge getOriginalEdge() {
        return getFirstLink();
    }

    /** The edge group id at the source and the target end, or null. */
    default Object getSourceGroup() {
        return getPayload();
    }

    default Object getTargetGroup() {
        return getOwner();
    }
}
