package fentaro;

import java.math.BigDecimal;

/**
 * Provides rounding of <code>double</code>s to a given number of decimal places.
 * 
 */
final class NumberRounder {

  private NumberRounder() {
    super();
  }

  /**
   * Rounds <code>x</code> down to one decimal place.
   * 
   * @param x the number to round
   * @return the rounded number
   */
  private static double floorToOneDigit(final double x) {
    // Rounds toward negative infinity: 1.29 becomes 1.2 and -1.25 becomes -1.3.
    return NumberRounder.roundWithMode(x, 1, BigDecimal.ROUND_FLOOR);
  }
  
  
  /**
   * Rounds <code>n</code> up to one decimal place.
   * 
   * @param n the number to round
   * @return the rounded number
   */
  private static double ceilToOneDigit(final double n) {
    return NumberRounder.roundWithMode(n, 1, BigDecimal.ROUND_CEILING);
  }
  
  /**
   * Rounds <code>n</code> to the given number of decimal places using round half up.
   * 
   * @param n the number to round
   * @param places the number of digits after the decimal point
   * @return the rounded number
   */

  private static double roundToDigits(final double n, final int places) {
    return NumberRounder.roundWithMode(n, places, java.math.BigDecimal.ROUND_HALF_UP);
  }

  static double roundWithMode(final double n, final int decdigits, final int rmode) {
    // Rounding starts from the shortest decimal form of the double, not its exact binary value. So
    // 2.675 rounded half up to 2 places gives 2.68, not 2.67.
    return new java.math.BigDecimal(
    Double.toString(n)).setScale(decdigits, rmode).doubleValue();
  }

}
