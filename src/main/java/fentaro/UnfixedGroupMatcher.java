/*
 * Group-flag reader installed while the wrapped layout runs: a node counts as a group only if the
 * original GROUP_KEY provider flags it and the fixed-group filter does not.
 */
package fentaro;

final class UnfixedGroupMatcher extends BooleanPredicate
{
    @Override
    public final boolean getBoolean(final Object o) {
        return this.groupKeyProvider.getBoolean(o) && !this.fixedFilter.getBoolean(o);
    }

    @Override
    public final Object getValue(final Object o) {
        return this.getBoolean(o) ? Boolean.TRUE : Boolean.FALSE;
    }

    final FixedGroupLayoutStage owner;

    UnfixedGroupMatcher(final FixedGroupLayoutStage owner, final PropertyReader fixedFilter) {
        super();
        this.owner = owner;
        this.fixedFilter = fixedFilter;
        // Reads the owner's savedGroupProvider once, here, so the owner must have saved it before
        // constructing this matcher.
        this.groupKeyProvider = this.owner.savedGroupProvider;
    }

    final PropertyReader fixedFilter;
    private final PropertyReader groupKeyProvider;
}
