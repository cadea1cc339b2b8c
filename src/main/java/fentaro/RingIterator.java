/*
 * Lists the integer grid points of a square ring around a centre that share one given x or one
 * given y. Both lookups reduce to the offset from the centre along that axis.
 */
package fentaro;

/**
 * The grid points of the square ring at distance r (largest of |dx| and |dy|) around a centre.
 */
final class RingIterator {
    private final Point center;
    private final int radius;

    RingIterator(final Point center, final int radius) {
        this.center = center;
        this.radius = radius;
    }

    /** The ring's points with the given x, top to bottom; null when the ring has none. */
    final Point[] pointsWithX(final double x) {
        return this.pointsAt(x - this.center.x, true);
    }

    /** The ring's points with the given y, left to right; null when the ring has none. */
    final Point[] pointsWithY(final double y) {
        return this.pointsAt(y - this.center.y, false);
    }

    private Point[] pointsAt(final double offset, final boolean vertical) {
        final double d = Math.abs(offset);
        // Offsets beyond the radius or with a fraction meet no ring point: with radius 2, an
        // offset of 2.5 or 0.5 gives null.
        if (d > this.radius || d != Math.rint(d)) {
            return null;
        }
        // a is the fixed coordinate asked for, and c is the centre coordinate along the other
        // axis.
        final double a = vertical ? this.center.x + offset : this.center.y + offset;
        final double c = vertical ? this.center.y : this.center.x;
        final Point[] result;
        if (d == this.radius) {
            // on a side of the ring: every point along that side
            result = new Point[2 * this.radius + 1];
            for (int k = -this.radius; k <= this.radius; k++) {
                result[k + this.radius] = vertical ? new Point(a, c + k) : new Point(c + k, a);
            }
        }
        else if (this.radius == 0) {
            result = new Point[] {new Point(this.center.x, this.center.y)};
        }
        else {
            // Inside the ring, only its two far sides cross the line: radius 2 around (5, 5) at x
            // = 6 gives (6, 3) and (6, 7).
            result = vertical ? new Point[] {new Point(a, c - this.radius), new Point(a, c + this.radius)}
                    : new Point[] {new Point(c - this.radius, a), new Point(c + this.radius, a)};
        }
        return result;
    }
}
