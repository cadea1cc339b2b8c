/*
 * The array starts null; nothing here sizes or fills it.
 */
package fentaro;

/**
 * Index per node (by node index) that IndexComparator2 orders edges by, at their source.
 */
final class LayerIndex {
	int[] indices;
}
