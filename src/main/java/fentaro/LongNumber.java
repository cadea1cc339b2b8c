/*
 * Wraps a long as a Scalar using plain Java long arithmetic. Each operation returns a new
 * instance, and every binary operation casts its argument to LongNumber, so mixing it with another
 * Scalar type throws ClassCastException.
 */
package fentaro;

/**
 * A Scalar backed by a long value.
 */

public final class LongNumber implements Scalar {
    public static final LongNumber ONE = new LongNumber(1);
    public static final LongNumber ZERO = new LongNumber(0);
    private long value;

    public LongNumber(final long value) {
        this.value = value;
    }

    public final Scalar getZero() {
        return ZERO;
    }

    public final Scalar getOne() {
        return ONE;
    }

    /**
     * add, subtract and multiply wrap around on overflow, as Java long arithmetic does.
     */
    public final Scalar add(final Scalar w) {
        final LongNumber l2 = (LongNumber) w;
        return new LongNumber(this.value + l2.value);
    }

    public final Scalar subtract(final Scalar w) {
        final LongNumber l2 = (LongNumber) w;
        return new LongNumber(this.value - l2.value);
    }

    public final Scalar multiply(final Scalar w) {
        final LongNumber l2 = (LongNumber) w;
        return new LongNumber(this.value * l2.value);
    }

    /**
     * Integer division truncating toward zero, so 7 / -2 gives -3; a zero divisor throws
     * ArithmeticException.
     */
    public final Scalar divide(final Scalar w) {
        final LongNumber l2 = (LongNumber) w;
        return new LongNumber(this.value / l2.value);
    }

    public final Scalar gcd(final Scalar w1) {
        final LongNumber l2 = (LongNumber) w1;
        long gcd;
        // This is Euclid's algorithm, starting with the larger value as n. Example: gcd(12, 18)
        // runs 18,12 then 12,6 then 6,0 and returns 6. A zero argument returns the other value's
        // magnitude; the result is never negative.
        boolean sign1 = (value > l2.value);
        long n;
        long d;
        if (sign1) {
            n = value;
            d = l2.value;
        } else {
            n = l2.value;
            d = value;
        }
        while (true) {
            if (d == 0) {
                // With negative inputs the loop can end on a negative n, hence the absolute value:
                // gcd(-4, -6) ends with n = -2 and returns 2.
                gcd = n < 0 ? -n : n;
                break;
            }
            long x = d;
            d = n % d;
            n = x;
        }

        return new LongNumber(gcd);
    }

    public final int signum() {
        if (value < 0) {
            return -1;
        }
        if (value > 0) {
            return 1;
        }
        return 0;
    }

    private Scalar abs() {
        return new LongNumber(value < 0 ? -value : value);
    }

    public final Scalar copy() {
        return new LongNumber(value);
    }

    public final int compareTo(final Scalar s2) {
        long value2 = ((LongNumber) s2).value;
        return Comparisons.compare(value, value2);
    }

    /**
     * Values larger than 2^53 in magnitude lose precision in the conversion to double.
     */
    public final double toDouble() {
        return value;
    }

    private float toFloat() {
        return value;
    }

    /**
     * Keeps only the low 32 bits of the value.
     */
    private int toInt() {
        return (int) value;
    }

    private long toLong() {
        return value;
    }

    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LongNumber)) {
            return false;
        }
        LongNumber bi1 = (LongNumber) obj;
        return !(bi1.value != value);
    }

    /**
     * Folds the high and low 32 bits together, the same formula as Long.hashCode, so equal values
     * hash alike.
     */
    public final int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    public final String toString() {
        return "" + value;
    }


}
