/*
 * Orders edges by their weight value, breaking ties by their distance value read as an angle when
 * the owner's useAngularSequence is set; otherwise ties compare equal.
 */
package fentaro;

import java.util.Comparator;

final class EdgeAngleComparator implements Comparator {
    EdgeAngleComparator(CircularLayouter owner, PropertyStore weights, PropertyStore distances, Node2 sourceNode) {
        this.owner = owner;
        this.weights = weights;
        this.distances = distances;
        this.sourceNode = sourceNode;
    }

    @Override
    public final int compare(Object o, Object o1) {
        Edge edge1 = (Edge) o;
        Edge edge2 = (Edge) o1;
        int c;
        // A smaller weight sorts first, and only equal weights reach the angle step.
        if ((c = Comparisons.compare(weights.getDouble(edge1), weights.getDouble(edge2))) != 0)
            return c;
        if (owner.useAngularSequence) {
            double d = distances.getDouble(edge1);
            double d1 = distances.getDouble(edge2);
            // for edges leaving the source node, angles are counted from the
            // direction opposite to the first edge's value
            if (edge1.source == sourceNode) {
                // a1 is edge1's weight converted by GeometryUtil.toRadians and turned half a turn.
                // Values below a1 get 2π added, so the sweep starts at a1. For example, with a1 =
                // π/2, d = π/4 becomes 9π/4 and sorts after d1 = π.
                double a1 = CircularLayouter.normalizeAngle(GeometryUtil.toRadians(weights.getDouble(edge1)) + Math.PI);
                d = CircularLayouter.normalizeAngle(d);
                d1 = CircularLayouter.normalizeAngle(d1);
                if (d < a1) d += 2 * Math.PI;
                if (d1 < a1) d1 += 2 * Math.PI;
            }
            // A larger angle sorts later; equal angles give 0.
            if (d > d1) return 1;
            else if (d1 > d) return -1;
            return 0;
        } else
            return 0;
    }

    PropertyStore weights;
    PropertyStore distances;
    Node2 sourceNode;
    final CircularLayouter owner;
}
