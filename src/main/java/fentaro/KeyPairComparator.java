/*
 * Compares two objects by an int from the first reader and, on a tie, by an int from the second;
 * TreeNodePlacer pairs its descendant counts with the owner's parent map.
 */
package fentaro;

import java.util.Comparator;

final class KeyPairComparator implements Comparator {

    KeyPairComparator(TreeNodePlacer owner1, PropertyReader firstKey,
            PropertyReader secondKey) {
        owner = owner1;
        first = firstKey;
        second = secondKey;
    }

    @Override
    public final int compare(Object left, Object right) {
        // Example: first keys 4 and 4 tie, so the second keys decide.
        int result = Comparisons.compare(first.getInt(left), first.getInt(right));
        if (result != 0)
            return result;
        else
            return Comparisons.compare(second.getInt(left), second.getInt(right));
    }

    private PropertyReader first;
    private PropertyReader second;
    final TreeNodePlacer owner;

}
