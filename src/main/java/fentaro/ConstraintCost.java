package fentaro;

/**
 * Ranks edges of the constraints graph according to their
 * constraint types. Hard edge constraints are assigned a cost
 * of 1, all other edges are assigned <i>limit</i>.
 */

final class ConstraintCost extends BooleanPredicate {

    final ConstraintBuilder owner;
    final int limit;

    ConstraintCost(ConstraintBuilder owner, int limit) {
        this.owner = owner;
        this.limit = limit;
    }

    /**
     * Returns 1 for hard edges, otherwise <i>limit</i>.
     */
    @Override
    public final int costOf(Object obj) {
        // limit is the edge count given at creation, so one soft edge costs as much as limit hard
        // edges.
        if (owner.constraints.getBool(obj))
            return 1;
        return limit;
    }

}
