/*
 * Holds a mutable x and y coordinate pair as public fields.
 */
package fentaro;

final class Point4 {
    public double x;
    public double y;
}
