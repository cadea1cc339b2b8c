/*
 * Reader whose getValue returns its argument unchanged; it also keeps an AdjacencyIndex reference.
 */
package fentaro;

final class IdentityMapper extends BooleanPredicate
{
    @Override
    public final Object getValue(final Object o) {
        return o;
    }

    final AdjacencyIndex graphView;

    IdentityMapper(final AdjacencyIndex graphView) {
        super();
        this.graphView = graphView;
    }
}
