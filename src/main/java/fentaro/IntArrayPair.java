/*
 * Pairs an int count with an int array, with no methods.
 */
package fentaro;

final class IntArrayPair {
	int count;
	
	int[] data;
}
