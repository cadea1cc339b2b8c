/*
 * getValue prefers the graph provider's value and falls back to storage only when there is no
 * provider or it yields null for that key; for example, a key unknown to the provider is answered
 * from storage.
 */
package fentaro;

/**
 * Reads the graph's data provider under a key and, where it has no value, a store of the caller:
 * so values the caller adds for new elements are read together with the graph's own.
 */
final class PropertyBinding extends BooleanPredicate {
    /** The graph's provider under the key when the binding was made; null if it had none. */
    PropertyReader reader;
    final PropertyStore storage;

    PropertyBinding(final PropertyStore storage, final LayoutGraph graph, final Object key) {
        this.storage = storage;
        // The provider is looked up only once, here, so a provider set on the graph later is not
        // seen.
        this.reader = graph.getDataProvider(key);
    }

    @Override
    public final Object getValue(final Object key) {
        if (this.reader != null) {
            final Object value = this.reader.getValue(key);
            if (value != null) {
                return value;
            }
        }
        return this.storage.getValue(key);
    }

    /** Lets go of the graph's provider. */
    final void release() {
        // From now on getValue answers from storage alone.
        this.reader = null;
    }
}
