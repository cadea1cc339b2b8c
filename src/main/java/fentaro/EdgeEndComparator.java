/*
 * Orders edges by the NodeView index of their source nodes when useSource is set, otherwise of
 * their targets; degree plays no part.
 */
package fentaro;

import java.util.Comparator;

public final class EdgeEndComparator implements Comparator {
    // Member Variables
    private boolean useSource;
    private EdgeVertexMapper boundsLookup;

    // Constructors

    public EdgeEndComparator(NodeIndex _outer, boolean useSource, EdgeVertexMapper boundsLookup) {
        this.useSource = useSource;
        this.boundsLookup = boundsLookup;
    }

    // Methods
    private int compareEdges(Edge e1, Edge e2) {
        Node2 a, b;
        if (useSource) {
            a = e1.source;
            b = e2.source;
        } else {
            a = e1.target;
            b = e2.target;
        }
        NodeView infoA = boundsLookup.getVertexInfo(a);
        NodeView infoB = boundsLookup.getVertexInfo(b);
        // Targets with indices 3 and 8 sort the first edge earlier (-1); edges whose chosen ends
        // have equal index compare as 0.
        if (infoA.getIndex() < infoB.getIndex()) {
            return -1;
        }
        if (infoA.getIndex() > infoB.getIndex()) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return compareEdges((Edge) o1, (Edge) o2);
    }
}
