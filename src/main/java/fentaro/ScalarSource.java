/*
 * Supplies a Scalar through its single method, getScalar.
 */
package fentaro;

public interface ScalarSource {

    Scalar getScalar();
}
