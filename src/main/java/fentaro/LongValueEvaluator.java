/*
 * Builds exact points from doubles by truncating each coordinate toward zero to a long and
 * wrapping it in a LongNumber.
 */
package fentaro;

public final class LongValueEvaluator extends ExactFactory {

    public final Object createPointFromDoubles(final double xcoord,
                                               final double ycoord) {
      return createPoint(new LongNumber((long)xcoord),
                       new LongNumber((long)ycoord));
    }
}
