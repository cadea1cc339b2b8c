/*
 * Gives an edge weight 1 when the wrapped property store returns true for it, and weight 10
 * otherwise.
 */
package fentaro;

final class EdgeWeight
        extends NullStore {

    public EdgeWeight(PropertyStore propertystore) {
        marks = propertystore;
    }

    @Override
    public final int getInt(Object obj) {
        if (marks.getBoolean(obj)) {
            return 1;
        } else {
            return 10;
        }
    }

    private PropertyStore marks;
}
