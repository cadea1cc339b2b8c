/*
 * Orders queue entries by their cost field alone, so entries with equal cost compare as equal.
 */
package fentaro;

import java.util.Comparator;

final class PathWeightComparator implements Comparator {
    final KShortestPathIterator owner;

    PathWeightComparator(KShortestPathIterator iterator) {
        this.owner = iterator;
    }

    @Override
    public final int compare(Object first, Object second) {
        return Comparisons.compare(((HeapEntry) first).cost, ((HeapEntry) second).cost);
    }
}
