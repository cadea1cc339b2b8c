/*
 * Cost reader that gives every item cost 1, used as BendRouter's default edge cost.
 */
package fentaro;

final class UnitCostFunction extends BooleanPredicate {

    final BendRouter owner;

    UnitCostFunction(BendRouter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final int getInt(Object item) {
        return 1;
    }
}
