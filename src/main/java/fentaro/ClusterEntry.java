/*
 * A final key–provider pair that ClusterStore.setValue records; value is null when the graph held
 * no provider.
 */
package fentaro;

/**
 * One data provider a ClusterStore replaced: the key and the provider the graph held before
 * (null when it held none).
 */
final class ClusterEntry {
    final Object key;
    final PropertyReader value;

    ClusterEntry(final Object key, final PropertyReader value) {
        this.key = key;
        this.value = value;
    }
}
