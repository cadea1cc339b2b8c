/*
 * Transform that answers each value through the owning layouter's savedSecondary reader, reading
 * that field on every call.
 */
package fentaro;

final class  OuterDelegate extends BooleanPredicate {
    final RecursiveGroupLayouter outer;

    OuterDelegate(RecursiveGroupLayouter outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final Object transform(Object v) {
        return outer.savedSecondary.getValue(v);
    }
}
