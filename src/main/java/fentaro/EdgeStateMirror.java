/*
 * The embedding calls this listener when edges are replaced or appended; only those two calls act,
 * and face changes are ignored.
 */
package fentaro;

/**
 * Keeps the edge states of an orientation on the pieces when the embedding splits or replaces an
 * edge: each piece gets the state of the edge it replaces, its twin the state of that edge's twin
 * (the reverse state, 1 and 2 swapped, when there is none).
 */
final class EdgeStateMirror implements ArrayVisitor {
    private final EdgeRotation rotation;
    private final Flags2 embedding;

    EdgeStateMirror(EdgeRotation rotation, Flags2 embedding) {
        this.rotation = rotation;
        this.embedding = embedding;
    }

    @Override
    public final void replaceNode(Edge rem, Edge[] add) {
        copyState(rem, add);
    }

    @Override
    public final void appendNode(Edge[] exfaces, Edge add) {
        // Only the first edge of exfaces gives the state, so exfaces must not be empty.
        copyState(exfaces[0], new Edge[] { add });
    }

    @Override
    public final void replaceEdges(Edge rem, Face[] oldFaces, Face[] newFaces) {
    }

    @Override
    public final void mergeEdges(Face[] oldFaces, Face[] newFaces) {
    }

    private void copyState(Edge from, Edge[] to) {
        // Both states are read before any write, so they still hold if from is among the new
        // edges. Example: from at state 1 with no twin gives each new edge 1 and each new twin 2.
        int state = rotation.getEdgeState(from);
        Edge fromTwin = embedding.twin(from);
        int twinState = fromTwin != null ? rotation.getEdgeState(fromTwin) : reverse(state);
        for (int i = 0; i < to.length; i++) {
            rotation.setEdgeState(to[i], state);
            Edge twin = embedding.twin(to[i]);
            if (twin != null) {
                rotation.setEdgeState(twin, twinState);
            }
        }
    }

    static int reverse(int state) {
        // States other than 1 and 2, such as 0, pass through unchanged.
        return state == 1 ? 2 : state == 2 ? 1 : state;
    }
}
