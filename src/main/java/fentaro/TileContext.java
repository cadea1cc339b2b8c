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
}
