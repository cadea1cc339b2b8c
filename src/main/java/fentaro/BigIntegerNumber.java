/*
 * Every operation unwraps the other operand by a cast to this class, computes on the immutable
 * BigInteger, and wraps the result through create. A subclass that overrides create therefore gets
 * its own type back from all arithmetic, getZero, getOne and copy. ONE and ZERO, by contrast, are
 * always plain BigIntegerNumber instances.
 */
package fentaro;

import java.math.BigInteger;

/**
 * Exact integer Scalar of any size. Binary operations take another BigIntegerNumber (or
 * IntegerNumber); division truncates toward zero.
 */
public class BigIntegerNumber implements Scalar {
    public static final BigIntegerNumber ONE = new BigIntegerNumber(BigInteger.ONE);
    public static final BigIntegerNumber ZERO = new BigIntegerNumber(BigInteger.ZERO);

    /**
     * BigInteger is immutable, so copy can share this value rather than duplicate it.
     */
    final BigInteger value;

    public BigIntegerNumber(final BigInteger value) {
        this.value = value;
    }

    public BigIntegerNumber(final long value) {
        this(BigInteger.valueOf(value));
    }

    // A result of the same class as this number.
    BigIntegerNumber create(final BigInteger v) {
        return new BigIntegerNumber(v);
    }

    public final Scalar getZero() {
        return create(BigInteger.ZERO);
    }

    public final Scalar getOne() {
        return create(BigInteger.ONE);
    }

    public final Scalar add(final Scalar w) {
        // An operand of another Scalar class fails this cast with a ClassCastException; the same
        // holds for every binary method here.
        return create(value.add(((BigIntegerNumber) w).value));
    }

    public final Scalar subtract(final Scalar w) {
        return create(value.subtract(((BigIntegerNumber) w).value));
    }

    public final Scalar multiply(final Scalar w) {
        return create(value.multiply(((BigIntegerNumber) w).value));
    }

    public final Scalar divide(final Scalar w) {
        // BigInteger.divide truncates, so -7 divided by 2 gives -3. A zero divisor throws
        // ArithmeticException.
        return create(value.divide(((BigIntegerNumber) w).value));
    }

    public final Scalar gcd(final Scalar w) {
        // The result is never negative, and gcd of 0 and 0 is 0.
        return create(value.gcd(((BigIntegerNumber) w).value));
    }

    public final int signum() {
        return value.signum();
    }

    public final Scalar copy() {
        return create(value);
    }

    public final int compareTo(final Scalar s) {
        return value.compareTo(((BigIntegerNumber) s).value);
    }

    public final double toDouble() {
        // Values beyond the double range become infinite, and large values lose their low digits.
        return value.doubleValue();
    }

    public final boolean equals(final Object obj) {
        // Any instance of this class or a subclass with the same value is equal, matching
        // hashCode, which also depends only on the value.
        return obj instanceof BigIntegerNumber && ((BigIntegerNumber) obj).value.equals(value);
    }

    public final int hashCode() {
        return value.hashCode();
    }

    public final String toString() {
        return value.toString();
    }
}
