/*
 * Exact integer type whose create override returns IntegerNumber, so values produced through
 * create stay of this class; the constructors take a BigInteger or a long.
 */
package fentaro;

import java.math.BigInteger;

/**
 * Exact integer Scalar used by ExactNumberFactory in exact mode; the arithmetic of
 * BigIntegerNumber, with results of this class.
 */
public final class IntegerNumber extends BigIntegerNumber {

    public IntegerNumber(final BigInteger value) {
        super(value);
    }

    public IntegerNumber(final long value) {
        super(value);
    }

    @Override
    BigIntegerNumber create(final BigInteger v) {
        return new IntegerNumber(v);
    }
}
