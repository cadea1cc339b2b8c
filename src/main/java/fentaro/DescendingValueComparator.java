/*
 * Sorts nodes by the value the owning solver stores for each one, highest first, with equal values
 * comparing as 0.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders nodes by descending value.
 */
final class DescendingValueComparator implements Comparator {
    final PriorityOrderSolver owner;

    private DescendingValueComparator(PriorityOrderSolver priorityOrderSolver) {
        owner = priorityOrderSolver;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Node2 n1 = (Node2) o1;
        Node2 n2 = (Node2) o2;

        double v1 = owner.values.get(n1);
        double v2 = owner.values.get(n2);

        // Values of 4.0 and 1.5 give -1, so the 4.0 node sorts ahead.
        if (v1 > v2) {
            return -1;
        } else if (v1 < v2) {
            return 1;
        } else {
            return 0;
        }
    }
}
