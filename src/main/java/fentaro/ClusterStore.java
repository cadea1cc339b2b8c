/*
 * setValue records the graph's current provider once per key before installing the new one.
 * entries keeps the records in the order the keys were first set.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Sets data providers on a graph and remembers the ones they replace, so that the caller can put
 * the old providers back when the clusters are released.
 */
final class ClusterStore {
    final LayoutGraph graph;
    final ArrayList entries;

    ClusterStore(final LayoutGraph graph) {
        this.graph = graph;
        this.entries = new ArrayList();
    }

    /**
     * Registers the provider under the key; the provider held before is kept in an entry.
     */
    final void setValue(final Object key, final PropertyReader provider) {
        boolean saved = false;
        for (int i = 0; i < this.entries.size(); i++) {
            // Keys are compared with ==, so equal but distinct key objects each get their own
            // entry.
            if (((ClusterEntry) this.entries.get(i)).key == key) {
                saved = true;
            }
        }
        // Only the first replacement is remembered, so that release puts back the original.
        if (!saved) {
            this.entries.add(new ClusterEntry(key, this.graph.getDataProvider(key)));
        }
        this.graph.setValue(key, provider);
    }
}
