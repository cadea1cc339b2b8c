/*
 * Boolean predicate that answers true for every object; prepareFixedGroups uses it to treat every
 * group as fixed when no fixed-group provider is registered.
 */
package fentaro;

final class TrueNodeMatcher extends BooleanPredicate
{
    @Override
    public final boolean getBoolean(final Object o) {
        return true;
    }

    @Override
    public final Object getValue(final Object o) {
        return Boolean.TRUE;
    }

    final FixedGroupLayoutStage owner;

    TrueNodeMatcher(final FixedGroupLayoutStage owner) {
        super();
        this.owner = owner;
    }
}
