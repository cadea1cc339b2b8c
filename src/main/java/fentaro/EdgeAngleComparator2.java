/*
 * Orders edges by the direction of their target's center as seen from a fixed center point.
 * Directions are measured from baseAngle, and larger angles sort first. The layouter passes the
 * direction towards the parent as baseAngle, or π when there is no parent.
 */
package fentaro;

import java.util.Comparator;

final class EdgeAngleComparator2
    implements Comparator {

    final LayoutGraph graph;
    final Point center;
    final double baseAngle;
    final RadialTreeLayouter layouter;

    /**
     * Creates a new instance of EdgeAngleComparator2.
     */
    EdgeAngleComparator2(RadialTreeLayouter layouter, LayoutGraph graph, Point root, double baseAngle) {
        this.layouter = layouter;
        this.graph = graph;
        this.center = root;
        this.baseAngle = baseAngle;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Edge e1 = (Edge)o1;
        Edge e2 = (Edge)o2;

        Point p1 = this.graph.getCenter(e1.target);
        Point p2 = this.graph.getCenter(e2.target);

        //get the angle of both targets relative to the base angle
        double A = RadialTreeLayouter.angleBetween(this.center, p1);
        // atan2 yields values in (−π, π], so shifting angles below the base by 2π puts every angle
        // in [base, base + 2π). For example, with base π/2 a target at angle 0 becomes 2π and
        // sorts before a target at π.
        if(A < this.baseAngle) {
            A += 2 * Math.PI;
        }

        double B = RadialTreeLayouter.angleBetween(this.center, p2);
        if(B < this.baseAngle) {
            B += 2 * Math.PI;
        }

        //larger angles come first
        if(A < B) {
            // The result is reversed because the edges go in descending angle order.
            return 1;
        } else if(A > B) {
            return -1;
        } else {
            return 0;
        }
    }
}
