/*
 * Declares only getters, so this type itself gives no way to change the point.
 */
package fentaro;

/**
 * A point that can be read: its x and y.
 */
public interface ReadablePoint {
    double getX();

    double getY();
}
