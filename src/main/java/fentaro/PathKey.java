/*
 * Hash key for an edge whose equality depends on flag bits in the owner's currentPage, so distinct
 * edges between the same endpoints can compare equal. Value 2 requires the same direction, while
 * without it reversed endpoints also match. Value 4 adds the edge type tag to the comparison, and
 * value 1 adds the edge itself. The flags are read on every call, so changing currentPage while
 * keys sit in a hash set or map changes both their equality and their hash.
 */
package fentaro;

final class PathKey {

    private Object tag;
    private Edge edge;
    final MultiPageLayouter owner;


    public PathKey(MultiPageLayouter owner, Edge e) {
        this.owner = owner;
        this.edge = e;
        // The tag is read once, from the graph's edge type property. If the graph has no such
        // property, the tag is null.
        PropertyReader t = e.graph.getProperty(MultiPageLayouter.edgeTypeKey);
        this.tag = t != null ? t.getValue(e) : null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PathKey other = (PathKey) o;
        Node2 s1 = other.edge.source;
        Node2 t1 = other.edge.target;
        // Bit 2: endpoints must match in order; otherwise either direction matches
        if ((this.owner.currentPage & 2) != 0) {
            if (s1 != edge.source || t1 != edge.target) return false;
        } else {
            if (!((s1 == edge.source && t1 == edge.target) || (s1 == edge.target && t1 == edge.source))) {
                return false;
            }
        }
        if ((this.owner.currentPage & 4) != 0) {
            if (tag != null ? !tag.equals(other.tag) : other.tag != null) return false;
        }
        if ((this.owner.currentPage & 1) != 0) {
            if (edge != null ? !edge.equals(other.edge) : other.edge != null) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result;
        if ((this.owner.currentPage & 2) != 0) {
            result = 31 * edge.source.hashCode() + edge.target.hashCode();
        } else {
            // Order endpoints by index so both directions hash alike
            boolean ordered = edge.source.index() < edge.target.index();
            // Example: an edge from index 5 to index 3 gives ordered false and hash 31·h(node
            // 3)+h(node 5), the same as the edge from 3 to 5.
            result = 31 * (ordered ? edge.source.hashCode() : edge.target.hashCode());
            result = result + (ordered ? edge.target.hashCode() : edge.source.hashCode());
        }
        // Tag and edge are mixed into the hash only when their bits are set, so keys that equals
        // treats as equal hash alike.
        result = 31 * result + ((tag != null && (this.owner.currentPage & 4) != 0) ? tag.hashCode() : 0);
        result = 31 * result + ((edge != null && (this.owner.currentPage & 1) != 0) ? edge.hashCode() : 0);
        return result;
    }
}
