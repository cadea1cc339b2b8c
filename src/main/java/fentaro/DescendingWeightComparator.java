/*
 * Orders Candidate objects by weight from largest to smallest, so a sort puts the heaviest first;
 * equal weights compare as 0.
 */
package fentaro;

import java.util.Comparator;

final class DescendingWeightComparator implements Comparator {
    @Override
    public final int compare(Object p1, Object p2) {
        Candidate a = (Candidate) p1;
        Candidate b = (Candidate) p2;
        if (a.weight < b.weight) {
            return 1;
        } else if (a.weight > b.weight) {
            return -1;
        } else {
            return 0;
        }
    }
}
