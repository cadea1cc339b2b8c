/*
 * Carries the same eight fields as ArrayState, with no methods.
 */
package fentaro;

final class ArrayStateCopy {
	int size;
	
	int[] keys;
	
	int capacity;
	
	int[] values;
	
	int top;
	
	int[] links;
	
	int limit;
	
	Cell2[] cells;
}
