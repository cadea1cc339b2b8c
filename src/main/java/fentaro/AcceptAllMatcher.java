/*
 * Boolean predicate that answers true for every object, built by GroupPositioner when no
 * fixed-group provider is registered.
 */
package fentaro;

final class AcceptAllMatcher extends BooleanPredicate
{
    @Override
    public final boolean getBoolean(final Object o) {
        return true;
    }

    @Override
    public final Object getValue(final Object o) {
        return Boolean.TRUE;
    }

    final GroupPositioner owner;

    AcceptAllMatcher(final GroupPositioner owner) {
        super();
        this.owner = owner;
    }
}
