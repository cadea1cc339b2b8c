/*
 * Sorts nodes so that those whose stage in the shared flags array is enabled come first, all tied
 * with each other, and the rest follow by descending value from the owning solver. A node's stage
 * is found through its position in the owner's node index.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders nodes whose stage is enabled first, the rest by descending value.
 */
final class ActiveFirstComparator implements Comparator {
    BaseStage[] flags;
    final PriorityOrderSolver owner;

    ActiveFirstComparator(PriorityOrderSolver priorityOrderSolver, BaseStage[] stages) {
        owner = priorityOrderSolver;
        flags = stages;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Node2 n1 = (Node2) o1;
        Node2 n2 = (Node2) o2;
        // The flags array needs an entry at every position the owner's node index can return.
        boolean n1Enabled = flags[owner.nodeIndex.indexOf(n1)].enabled;
        boolean n2Enabled = flags[owner.nodeIndex.indexOf(n2)].enabled;

        if (n1Enabled && n2Enabled) {
            return 0;
        } else if (n1Enabled) {
            return -1;
        } else if (n2Enabled) {
            return 1;
        } else if (owner.values.getDouble(n1) < owner.values.getDouble(n2)) {
            return 1;
        } else if (owner.values.getDouble(n2) < owner.values.getDouble(n1)) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public final boolean equals(Object o) {
        // The flags array is compared by reference, matching hashCode.
        if (this == o ||
        o instanceof ActiveFirstComparator
        && flags == (((ActiveFirstComparator) o).flags)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return flags != null ? flags.hashCode() : 0;
    }
}
