/*
 * A readable and writable double. What setValue affects is up to the implementation.
 */
package fentaro;

/**
 * Holds a double that can be read and set.
 */
public interface DoubleHolder {
    double getValue();

    void setValue(double value);
}
