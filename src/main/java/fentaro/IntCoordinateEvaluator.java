/*
 * Builds exact points from doubles by truncating each coordinate toward zero to an int, so 2.9 and
 * -2.9 become 2 and -2.
 */
package fentaro;

public final class IntCoordinateEvaluator extends ExactFactory {

    @Override
    public final Object createPointFromDoubles(final double xcoord,
                                          final double ycoord) {
      return createPoint(new IntScalar((int)xcoord),
                        new IntScalar((int)ycoord));
    }
}
