/*
 * Orders points by x, then y, treating two coordinates as equal when their difference is within
 * 1e-20 times four times their summed magnitudes. For (1,2) against (1,3) the x difference 0 lies
 * within 8e-20, so y decides, and -1 is below -2e-19, giving -1. When a pair counts as equal while
 * that tolerance reaches 1, which happens at summed magnitudes of 2.5e19 or more, it throws
 * RuntimeException instead of returning an order.
 */
package fentaro;

import java.util.Comparator;

final class RobustPointComparator implements Sortable, Comparator {

    public final int compare(final Object obj1,
                             final Object obj2) {

        final Point p1 = ((Point) obj1);
        final Point p2 = ((Point) obj2);

        int ret;

        final double x1 = 1 * p1.x;
        final double x2 = 1 * p2.x;
        double difference;
        double magnitude;
        difference = x1 - x2;
        magnitude = 4 * (Math.abs(x1) + Math.abs(x2));
        if (difference > 1e-20 * magnitude) {
            return 1;
        } else if (difference < -1e-20 * magnitude) {
            return -1;
        } else {
            // Equal within tolerance is accepted only while the tolerance itself is below 1;
            // otherwise the order cannot be decided and the comparison throws.
            if (1e-20 * magnitude < 1) {
                final double y1 = 1 * p1.y;
                final double y2 = 1 * p2.y;
                difference = y1 - y2;
                magnitude = 4 * (Math.abs(y1) + Math.abs(y2));
                if (difference > 1e-20 * magnitude) {
                    return 1;
                } else if (difference < -1e-20 * magnitude) {
                    return -1;
                } else {
                    if (1e-20 * magnitude < 1) {
                        ret = 0;
                    } else {
                        throw new RuntimeException(); //ill-conditioned data
                    }
                }
            } else {
                throw new RuntimeException(); //ill-conditioned data
            }
        }

        return ret;
    }

}
