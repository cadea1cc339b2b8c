/*
 * Holds two numeric helpers: an integer power by repeated squaring, and a sample standard
 * deviation computed from a count, a sum and a sum of squares.
 */
package fentaro;

final class MathHelper {
	private MathHelper() {
	}

	static double power(double base, int exponent) {
		for (; ; ) {
			if (exponent < 0) {
				throw new IllegalArgumentException("Negative exponents not allowed");
			}
			// Exponents 0 to 5 return directly; for larger ones, 6 squares the base and loops with
			// 3, giving (b²)³, while 7 returns b times power(b², 3).
			switch (exponent) {
				case 0: {
					return 1.0;
				}
				case 1: {
					return base;
				}
				case 2: {
					return base * base;
				}
				case 3: {
					return base * base * base;
				}
				case 4: {
					return base * base * base * base;
				}
				case 5: {
					return base * base * base * base * base;
				}
			}
			if (isEven(exponent)) { // x^2n = (x^2)^n
				base = base * base;
				exponent >>= 1;
			} else { // x^(2n + 1) = x * (x^2)^n
				return base * power(base * base, exponent - 1 >> 1);
			}
		}
	}

	private static boolean isOdd(long k) {
		return (k & 1) == 1;
	}

	private static boolean isEven(long k) {
		return (k & 1) == 0;
	}

	/**
	 * Gives 0 instead of NaN or a tiny value for fewer than two samples, for a negative numerator
	 * from rounding, and for results below 0.001.
	 */
	static double standardDeviation(int n, double sum, double sumOfSquares) {
		if (n == 0)
			return 0;
		if (n == 1)
			return 0;
		if ((sum == 0) && (sumOfSquares == 0))
			return 0;
		double numerator = n * sumOfSquares - sum * sum;
		if (numerator < 0)
			return 0;
		double result = Math.sqrt((numerator) / ((double) n * (n - 1)));
		if (result < 1E-3)
			return 0;
		if(Double.isNaN(result)){
			throw new IllegalArgumentException("deviation is NaN");
		}
		return result;
	}

}
