/*
 * Returns the source node behind a node of a GraphAdapter, and GraphAdapter registers it under
 * GraphKeys.NODE_ORIGINAL. Non-nodes and unmapped nodes give null. When a reader was supplied, the
 * source node is passed through it; otherwise the source node itself is returned.
 */
package fentaro;

final class NodeValueAccessor extends BooleanPredicate {
    final PropertyReader valueAccessor;
    final GraphAdapter adapter;

    NodeValueAccessor(final GraphAdapter adapter, final PropertyReader valueAccessor) {
        super();
        this.adapter = adapter;
        this.valueAccessor = valueAccessor;
    }

    @Override
    public final Object getValue(final Object o) {
        if (!(o instanceof Node2)) {
            return null;
        }
        final Object value;
        if ((value = this.adapter.nodeData.get(o)) == null) {
            return null;
        }
        // With no reader, the source node stands in as the original value.
        if (this.valueAccessor != null) {
            return this.valueAccessor.getValue(value);
        }
        return value;
    }

}
