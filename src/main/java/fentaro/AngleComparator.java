/*
 * Sorts objects by the angle of the Point each one maps to in positions, measured about the
 * coordinate origin; RadialLayout sorts its assigned nodes with it.
 */
package fentaro;

import java.util.Comparator;

final class AngleComparator implements Comparator {

    AngleComparator(RadialLayout owner, NodeMap positions) {
        this.owner = owner;
        this.positions = positions;
    }

    @Override
    public final int compare(Object o, Object o1) {
        Point p1 = (Point) positions.get(o);
        Point p2 = (Point) positions.get(o1);
        // Math.atan2 gives values in (-π, π], so a point just below the negative x axis sorts
        // first and one on it sorts last.
        double angle1 = Math.atan2(p1.y, p1.x);
        double angle2 = Math.atan2(p2.y, p2.x);
        if (angle1 > angle2) return 1;
        else if (angle1 < angle2) return -1;
        return 0;
    }

    final NodeMap positions;
    final RadialLayout owner;
}
