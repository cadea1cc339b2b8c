/*
 * Turns double coordinates into exact rational points. Each double is split into an integer
 * numerator and a power-of-two denominator, the two fractions are put over the common denominator
 * d1*d2, and the Point2 built from them is normalized.
 */
package fentaro;

import java.math.BigInteger;

/**
 * Creates points with exact rational coordinates from double values.
 */

public final class ExactNumberFactory extends ExactFactory {

    private boolean useExact = true;

    private static final ExactNumberFactory INSTANCE =
            new ExactNumberFactory();

    static private BigInteger BIG_ONE = BigInteger.valueOf(1);

    static private BigInteger BIG_TWO = BigInteger.valueOf(2);

    public static ExactNumberFactory getInstance() {
        return INSTANCE;
    }

   public final Object createPointFromDoubles(final double xcoord,
                                               final double ycoord) {
      Scalar num1, den1, num2, den2;
      BigInteger ftmp[] = new BigInteger[2];
       BigInteger gtmp[] = new BigInteger[2];

       splitDouble(xcoord, ftmp);
       splitDouble(ycoord, gtmp);

      // The flag picks IntegerNumber or BigIntegerNumber to wrap the same BigInteger parts.
      if (useExact) {
          num1 = new IntegerNumber(ftmp[0]);
          den1 = new IntegerNumber(ftmp[1]);
          num2 = new IntegerNumber(gtmp[0]);
          den2 = new IntegerNumber(gtmp[1]);
      } else {
          num1 = new BigIntegerNumber(ftmp[0]);
          den1 = new BigIntegerNumber(ftmp[1]);
          num2 = new BigIntegerNumber(gtmp[0]);
          den2 = new BigIntegerNumber(gtmp[1]);
      }

      // x = n1/d1 and y = n2/d2 become (n1*d2, n2*d1) over d1*d2.
      Scalar num3 = num1.multiply(den2);
      Scalar num4 = num2.multiply(den1);
      Scalar den3 = den1.multiply(den2);

       final Point2 p2 = new Point2(num3, num4, den3, this);
        p2.normalize();
        return p2;
    }

  /**
    * Splits d exactly into a numerator, stored in integers[0], and a
    * denominator, stored in integers[1].
    */
      private static void splitDouble(double d, BigInteger[] integers) {

        // Decodes the IEEE 754 fields: for 0.75 the biased exponent is 1022 and the stored
        // fraction 2^51, so mantissa = 3*2^51 and exponent = -53, giving 3*2^51 / 2^53 = 3/4.
        final long bits = Double.doubleToLongBits(d);     // bit string
        final long signbit = bits >> 63;                  // bit 63 as long
        final int sign = (signbit == 0) ? 1 : -1;
        final int exponentbits = (int) ((bits >> 52) & 0x7ffL);
        final long mantissabits = bits & 0xfffffffffffffL;
        // Subnormals have no implicit leading bit and a scale of 2^-1074, written here as
        // mantissa*2 over the shared 2^-1075 scale.
        final long mantissa = exponentbits == 0
                ? mantissabits << 1
                : mantissabits | 0x10000000000000L;
        // 1075 is the bias 1023 plus 52 fraction bits, so the value is sign * mantissa *
        // 2^exponent.
        final int exponent = exponentbits - 1075;
        integers[0] = BigInteger.valueOf(sign * mantissa);
        if (exponent == 0) {
            integers[1] = BIG_ONE;
            return;
        }
        // A positive exponent moves into the numerator and leaves the denominator at 1.
        if (exponent > 0) {
            integers[0] = integers[0].multiply(BIG_TWO.pow(exponent));
            integers[1] = BIG_ONE;
            return;
        }
        integers[1] = BIG_TWO.pow(-exponent);
    }

}
