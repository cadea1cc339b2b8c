package fentaro;

/**
 * Scalar with a double value. Operations take any Scalar and use its double value.
 */
public final class DoubleNumber implements Scalar {
    public static final DoubleNumber ONE = new DoubleNumber(1d);
    public static final DoubleNumber ZERO = new DoubleNumber(0d);

    final double value;

    public DoubleNumber(final double value) {
        this.value = value;
    }

    public final Scalar getZero() {
        return ZERO;
    }

    public final Scalar getOne() {
        return ONE;
    }

    public final Scalar add(final Scalar w) {
        return new DoubleNumber(this.value + w.toDouble());
    }

    public final Scalar subtract(final Scalar w) {
        return new DoubleNumber(this.value - w.toDouble());
    }

    public final Scalar multiply(final Scalar w) {
        return new DoubleNumber(this.value * w.toDouble());
    }

    public final Scalar divide(final Scalar w) {
        // Follows IEEE division, so dividing by a zero scalar gives an infinity or NaN instead of
        // throwing.
        return new DoubleNumber(this.value / w.toDouble());
    }

    /**
     * Doubles have no common divisor other than one, so the gcd is one; it lets exact code that
     * reduces fractions run on doubles unchanged.
     */
    public final Scalar gcd(final Scalar w) {
        return ONE;
    }

    public final int signum() {
        // NaN is neither below nor above zero, so its signum is 0.
        return value < 0d ? -1 : (value > 0d ? 1 : 0);
    }

    public final Scalar copy() {
        return new DoubleNumber(value);
    }

    public final int compareTo(final Scalar s) {
        return Comparisons.compare(value, s.toDouble());
    }

    public final double toDouble() {
        return value;
    }

    public final boolean equals(final Object obj) {
        // Uses ==, so a NaN value never equals anything. Only another DoubleNumber can be equal,
        // never a different Scalar kind with the same value.
        return obj instanceof DoubleNumber && ((DoubleNumber) obj).value == value;
    }

    public final int hashCode() {
        // Folds the 64 bits of the double the same way Double.hashCode does.
        long bits = Double.doubleToLongBits(value);
        return (int) (bits ^ (bits >>> 32));
    }

    public final String toString() {
        // Concatenating with "" gives the Double.toString form, for example "1.0" for ONE.
        return "" + value;
    }
}
