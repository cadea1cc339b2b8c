/*
 * Transform that returns each value unchanged, with the owning layouter stored alongside it.
 */
package fentaro;

final class PassthroughMapping extends BooleanPredicate {

    final MultiPageLayouter owner;


    PassthroughMapping(MultiPageLayouter owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object value) {
        return value;
    }
}
