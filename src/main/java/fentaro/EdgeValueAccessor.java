/*
 * Returns the source edge behind an edge of a GraphAdapter, and GraphAdapter registers it under
 * GraphKeys.EDGE_ORIGINAL. Non-edges and unmapped edges give null. When a reader was supplied, the
 * source edge is passed through it; otherwise the source edge itself is returned.
 */
package fentaro;

final class EdgeValueAccessor extends BooleanPredicate {
    final PropertyReader valueAccessor;
    final GraphAdapter adapter;

    EdgeValueAccessor(final GraphAdapter adapter, final PropertyReader valueAccessor) {
        super();
        this.adapter = adapter;
        this.valueAccessor = valueAccessor;
    }

    @Override
    public final Object getValue(final Object o) {
        if (!(o instanceof Edge)) {
            return null;
        }
        final Object value;
        if ((value = this.adapter.edgeData.get(o)) == null) {
            return null;
        }
        // With no reader, the source edge stands in as the original value.
        if (this.valueAccessor != null) {
            return this.valueAccessor.getValue(value);
        }
        return value;
    }

}
