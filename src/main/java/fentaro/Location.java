/*
 * Read-only access to a point's x and y coordinates as doubles.
 */
package fentaro;

/**
 * A position in the plane, given by x and y.
 */
public interface Location {
    double getX();

    double getY();
}
