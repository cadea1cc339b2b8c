/*
 * Carries a placement mode byte into a layered layout run and the placed graph back out; graph
 * starts out null.
 */
package fentaro;

/**
 * Settings of the node placement of a layered layout run. The layouter keeps the graph it placed
 * in graph, so the caller can remove the data the placement left on it.
 */
public final class PlacementSettings {

    public byte mode;
    public LayoutGraph graph;

    public PlacementSettings(byte mode) {
        this.mode = mode;
    }
}
