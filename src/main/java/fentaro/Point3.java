/*
 * Mutable holder for three double coordinates, with public fields and no behavior.
 */
package fentaro;

final class Point3 {
	public double x;

	public double y;

	public double z;
}
