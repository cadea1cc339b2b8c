package fentaro;

/**
 * Byte codes naming which end of an edge is meant.
 */
public interface Endpoint {
    static final byte SOURCE = 0;
    static final byte TARGET = 1;
    static final byte BOTH = 2;
    static final byte NONE = 3;
    Object getValue();
    byte getKind();
    Edge getEdge();
    /** The id of the element, as GraphElementHandle.getSource gives it for nodes. */
    default Object getSource() {
        return getValue();
    }
    default Object getId() {
        return getValue();
    }
}
