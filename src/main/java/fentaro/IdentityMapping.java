/*
 * Transform that returns each value unchanged; it keeps the owning layouter as a field.
 */
package fentaro;

final class IdentityMapping extends BooleanPredicate {

    final MultiPageLayouter owner;


    IdentityMapping(MultiPageLayouter owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object value) {
        return value;
    }
}
