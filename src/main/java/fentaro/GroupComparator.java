/*
 * Compares nodes by the group number stored at their index in a shared int array, which must cover
 * every compared node's index; Integer.compare avoids subtraction overflow.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders nodes by their group index, so the nodes of a group come together.
 */
final class GroupComparator implements Comparator {

    private final int[] groups;

    GroupComparator(final int[] groups) {
        this.groups = groups;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        return Integer.compare(this.groups[((Node2) o1).index()], this.groups[((Node2) o2).index()]);
    }
}
