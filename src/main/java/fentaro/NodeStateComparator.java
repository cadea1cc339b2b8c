/*
 * Sorts nodes ascending by an int array indexed by node index, so tendency -1 comes before 0 and 0
 * before 1.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders nodes by the tendency of their oriented edges: nodes whose edges all point down (-1)
 * first, then nodes without a tendency (0), then nodes whose edges all point up (1).
 */
final class NodeStateComparator implements Comparator {

    private final ChainLayoutOptimizer owner;
    private final int[] tendency;

    NodeStateComparator(final ChainLayoutOptimizer owner, final int[] tendency) {
        this.owner = owner;
        this.tendency = tendency;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        // Integer.compare gives the order without the overflow of subtracting the two values.
        // Nodes with equal tendency compare as 0.
        return Integer.compare(this.tendency[((Node2) o1).index()], this.tendency[((Node2) o2).index()]);
    }
}
