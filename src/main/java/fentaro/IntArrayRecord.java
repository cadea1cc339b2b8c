/*
 * Pairs an int count with an int array, with no methods.
 */
package fentaro;

final class IntArrayRecord {
	int count;
	
	int[] data;
}
