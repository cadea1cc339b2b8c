/*
 * Adds setters to a readable point, so callers can move its x and y.
 */
package fentaro;

/**
 * A point whose x and y can be written as well as read.
 */
public interface MutablePoint2 extends ReadablePoint {
    void setX(double x);

    void setY(double y);
}
