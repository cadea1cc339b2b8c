/*
 * Orders Node2 objects by the degree of the NodeView that boundsLookup gives for them, then by
 * that view's index, both ascending, returning 0 only when both match.
 */
package fentaro;

import java.util.Comparator;

public final class BoundsComparator implements Comparator {
    private EdgeVertexMapper boundsLookup;

    // Constructors

    public BoundsComparator(NodeIndex _outer, EdgeVertexMapper boundsLookup) {
        this.boundsLookup = boundsLookup;
    }

    // Methods
    private int compareByPosition(Node2 a, Node2 b) {
        NodeView infoA = boundsLookup.getVertexInfo(a),
            infoB = boundsLookup.getVertexInfo(b);
        if (infoA.getDegree() < infoB.getDegree()) {
            return -1;
        }
        if (infoA.getDegree() > infoB.getDegree()) {
            return 1;
        }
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
        Node2 a = (Node2) o1, b = (Node2) o2;
        NodeView infoA = boundsLookup.getVertexInfo(a),
            infoB = boundsLookup.getVertexInfo(b);
        // Degree decides first: degree 2 sorts before degree 3 whatever the indices; for two
        // degree-3 nodes with indices 5 and 7 the result is -1.
        if (infoA.getDegree() < infoB.getDegree()) {
            return -1;
        }
        if (infoA.getDegree() > infoB.getDegree()) {
            return 1;
        }
        if (infoA.getIndex() < infoB.getIndex()) {
            return -1;
        }
        if (infoA.getIndex() > infoB.getIndex()) {
            return 1;
        }
        return 0;
    }
}
