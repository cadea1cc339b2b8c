/*
 * Holds two counts, start and end values, and a ratio that starts as NaN.
 */
package fentaro;

final class RouteBounds {
	int[] counts = new int[2];
	double start;
	double end;
	double ratio = Double.NaN;
}
