/*
 * Sorts edges ascending by owner.weights at the index of each edge's source node, reading the
 * array at every compare, so later changes to it affect later sorts.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders edges by the weight the sequencer gave their source node.
 */
final class InEdgeWeightComparator implements Comparator {

    private final ChainLayoutOptimizer owner;

    InEdgeWeightComparator(final ChainLayoutOptimizer owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        return Float.compare(this.owner.weights[((Edge) o1).source.index()], this.owner.weights[((Edge) o2).source.index()]);
    }
}
