/*
 * Endpoint data for an edge: a value, a kind byte and an optional edge id. With no id, getEdge
 * returns the stored edge. With an id, every call resolves the input edge for that id through the
 * mapping, so the result follows the mapping's index rather than the stored edge.
 */
package fentaro;

final class PathEntry implements Endpoint {

    Edge edge;
    Object value;
    Object edgeKey = null;
    private byte kind;
    private GraphMapping mapping;


    PathEntry(Edge e, Object value, byte kind, GraphMapping mapping) {
        this.edge = e;
        this.value = value;
        this.kind = kind;
        this.mapping = mapping;
    }

    /**
     * Giving an edge id always sets kind 1.
     */
    PathEntry(Edge e, Object value, Object edgeKey, GraphMapping mapping) {
        this.edge = e;
        this.value = value;
        this.edgeKey = edgeKey;
        this.mapping = mapping;
        this.kind = 1;
    }

    /**
     * Copies every field of other except the edge. other must be a PathEntry, or the cast fails.
     */
    PathEntry(Edge e, Endpoint other) {
        PathEntry p = (PathEntry) other;
        this.edge = e;
        this.value = p.value;
        this.kind = p.kind;
        this.mapping = p.mapping;
        this.edgeKey = p.edgeKey;
    }

    @Override
    public final byte getKind() {
        return this.kind;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final Edge getEdge() {
        return edgeKey == null ? this.edge : this.mapping.findEdge(edgeKey);
    }

    private static Edge edgeOf(PathEntry p) {
        return p.edge;
    }

    private static Object keyOf(PathEntry p) {
        return p.edgeKey;
    }
}
