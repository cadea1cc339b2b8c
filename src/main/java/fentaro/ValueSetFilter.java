/*
 * Predicate that accepts an object exactly when the given hash set contains it. The set is held by
 * reference, not copied.
 */
package fentaro;

import java.util.HashSet;

final class ValueSetFilter extends BooleanPredicate {

    final HashSet members;
    final MultiPageLayouter owner;


    ValueSetFilter(MultiPageLayouter owner, HashSet members) {
        this.owner = owner;
        this.members = members;
    }

    @Override
    public final boolean accept(Object obj) {
        return members.contains(obj);
    }
}
