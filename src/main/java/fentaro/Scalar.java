/*
 * Arithmetic contract for coordinate numbers; LongNumber, for one, returns new results and expects
 * arguments of its own class.
 */
package fentaro;

/**
 * A number supporting basic arithmetic and comparison.
 */



public interface Scalar {

    Scalar getZero();

    Scalar getOne();

    Scalar add(Scalar w);

    Scalar subtract(Scalar w);

    Scalar multiply(Scalar w);

    Scalar divide(Scalar w);

    Scalar copy();

    Scalar gcd(Scalar w);

    int signum();

    int compareTo(Scalar s);

    double toDouble();
}
