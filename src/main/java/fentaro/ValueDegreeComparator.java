/*
 * Compares two nodes first by the double value a PropertyReader gives them, then by the degree in
 * their vertex info from the EdgeVertexMapper, so the order is ascending on both keys.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders nodes by ascending value, then by ascending degree. Equal value and degree return 0.
 */
public final class ValueDegreeComparator implements Comparator {
    private PropertyReader values;
    private EdgeVertexMapper boundsLookup;
    // Constructors

    public ValueDegreeComparator(NodeIndex _outer, EdgeVertexMapper boundsLookup, PropertyReader values) {
        this.boundsLookup = boundsLookup;
        this.values = values;
    }

    // Methods
    private int compareNodes(Node2 a, Node2 b) {
        // A NaN value is neither less nor greater, so it falls through to the degree comparison.
        if (values.getDouble(a) < values.getDouble(b)) {
            return -1;
        }
        if (values.getDouble(a) > values.getDouble(b)) {
            return 1;
        }
        // same value, order by degree
        NodeView infoA = boundsLookup.getVertexInfo(a),
            infoB = boundsLookup.getVertexInfo(b);

        // Example: equal values of 2.0 with degrees 3 and 5 give -1.
        if (infoA.getDegree() < infoB.getDegree()) {
            return -1;
        }
        if (infoA.getDegree() > infoB.getDegree()) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int compare(Object object, Object object1) {
        // Both arguments must be Node2; otherwise the cast throws ClassCastException.
        return compareNodes((Node2) object, (Node2) object1);
    }
}
