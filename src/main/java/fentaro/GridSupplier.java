/*
 * Data provider that returns the feature's grid for any key, reading the field at call time.
 */
package fentaro;

final class GridSupplier extends BooleanPredicate
{
    final GridSetupListener owner;
    
    GridSupplier(final GridSetupListener owner) {
        this.owner = owner;
    }
    
    @Override
    public final Object getValue(final Object o) {
        return this.owner.feature.grid;
    }
}
