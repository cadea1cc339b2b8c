package fentaro;

/**
 * Models a line in Cartesian coordinates.  The actual equation form is taken
 * as being <code>ax + by + c = 0</code>.
 *
 * <p>
 * Vertical lines are stored with <code>a = 1</code> and <code>b = 0</code>;
 * all other lines with <code>b = -1</code>.
 */
public final class Line2 {

    /**
	 * 1 / 100000th offset is considered computationally equivalent.
	 */
    private static final double EPSILON = 0.00001d;

    /**
	 * The coefficients of the equation of the <code>Line2</code>.
	 */
    double coefficientA, coefficientB;

    /**
	 * The constant part of the line equation.
	 */
    public double constantC;

    /**
	 * Constructs a line through the specified point with the specified
	 * direction.
	 *
	 * @param point A point on the vector.
	 * @param vector Any non-zero vector in the direction of the line.
	 */
    public Line2(Point point, Vector2D vector) {
        // The second point is point moved by vector. A zero vector gives two equal points and so a
        // vertical line.
        this(point, Vector2D.translate(point, vector));
    }

    /**
	 * Constructs the line passing through two points.
	 *
	 * @param p1 The first point on the line
	 * @param p2 The second point on the line
	 */
    public Line2(Point p1, Point p2) {
        // x-values within EPSILON count as vertical: through (2, 0) and (2, 5) this stores 1x + 0y
        // - 2 = 0.
        if (approxEqual(p1.x, p2.x)) {
            this.coefficientA = 1d;
            this.coefficientB = 0d;
            this.constantC = -p1.x;
        } else {
            // Otherwise a is the slope and c the y-intercept: through (0, 1) and (2, 5), a = 2 and
            // c = 1, giving 2x - y + 1 = 0.
            this.coefficientB = -1d;
            double a = (p2.y - p1.y) / (p2.x - p1.x);
            double c = p1.y - p1.x * a;
            this.coefficientA = a;
            this.constantC = c;
        }
    }

    /**
	 * Returns the <code>a</code> coefficient of the linear equation.
	 */
    private double getCoefficientA() {
        return (this.coefficientA);
    }

    /**
	 * Returns the <code>b</code> coefficient of the linear equation.
	 */
    private double getCoefficientB() {
        return (this.coefficientB);
    }

    /**
	 * Returns the <code>c</code> coefficient of the linear equation.
	 */
    private double getConstantC() {
        return (this.constantC);
    }

    /**
	 * Represent the line in terms of the coefficients.
	 *
	 * @return <code>String</code> representation of the line is terms of the
	 *         coefficients.
	 */
    @Override
    public final String toString() {
        return ("a: " + this.coefficientA + " b: " + this.coefficientB + " c: " + this.constantC);
    }

    /**
	 * Given the x-value by specifying a {@link Point} return its y-coordinate
	 * on the line.
	 *
	 * <p>
	 * The y-value is calculated from the standard equation in terms of the
	 * internal coefficients thus:
	 *
	 * <pre>
	 *   (-a * x - c)
	 *   ------------
	 *        b
	 * </pre>
	 *
	 * Division by 0 is indeterminate: this situation yields a <code>null</code>
	 * return value.
	 *
	 * @param x The point where the x value only is to be queried.
	 * @return The point on the line with the same x-value, or <code>null</code>
	 *         if the line is vertical.
	 */
    private Point pointAtX(Point x) {
        if (approxEqual(this.coefficientB, 0.0d)) return (null);
        double y = (-this.coefficientA * x.x - this.constantC) / this.coefficientB;
        return (new Point(x.x, y));
    }

    /**
	 * Given the y-value by specifying a {@link Point} return its x-coordinate
	 * on the line.
	 *
	 * <p>
	 * The x-value is calculated from the standard equation in terms of the
	 * internal coefficients thus:
	 *
	 * <pre>
	 *   (-b * y - c)
	 *   ------------
	 *        a
	 * </pre>
	 *
	 * Division by 0 is indeterminate: this situation yields a <code>null</code>
	 * return value.
	 *
	 * @param y The point where the y value only is to be queried.
	 * @return The point on the line with the same y-value, or <code>null</code>
	 *         if the line is horizontal.
	 */
    private Point pointAtY(Point y) {
        if (approxEqual(this.coefficientA, 0.0d)) return (null);
        double x = (-this.coefficientB * y.y - this.constantC) / this.coefficientA;
        return (new Point(x, y.y));
    }

    public static Point intersection(Line2 t, Line2 s) {
        return intersect(t, s);
    }

    /**
	 * Given two lines, construct and return the <code>Point</code> in
	 * Cartesian coordinates where they intersect.  If both lines are
	 * horizontal or both are vertical, a <code>null</code> is returned.
	 *
	 * @param t The first line.
	 * @param s The second line.
	 * @return The intersection point, or <code>null</code>.
	 */
    public static Point intersect(Line2 t, Line2 s) {
        Line2 a, b;
        double a_1, b_1, c_1;
        double a_2, b_2, c_2;
        double q;
        // Two horizontal lines (both a near 0) or two vertical lines (both b near 0) have no
        // single crossing point.
        if ((approxEqual(t.coefficientA, 0.0d)) && (approxEqual(s.coefficientA, 0.0d))) return (null);
        if ((approxEqual(t.coefficientB, 0.0d)) && (approxEqual(s.coefficientB, 0.0d))) return (null);
        // a vertical second line is solved as the first one
        if (approxEqual(s.coefficientB, 0.0d)) {
            a = s;
            b = t;
        } else {
            a = t;
            b = s;
        }
        // A vertical line, moved here, has a_1 = 1, so the divisions by a_1 below are safe and its
        // zero b_1 drops out.
        a_1 = a.coefficientA;
        b_1 = a.coefficientB;
        c_1 = -a.constantC;
        // Line a is horizontal, so y = c_1 / b_1 and x follows from line b. Here ny holds x and q
        // holds y.
        if (approxEqual(a_1, 0)) {
            q = c_1 / b_1;
            double ny = (b.constantC + b.coefficientB * q) / (-b.coefficientA);
            return (new Point(ny, q));
        }
        a_2 = b.coefficientA;
        b_2 = b.coefficientB;
        c_2 = -b.constantC;
        // Eliminating x: subtracting a_2 / a_1 times the first equation from the second solves y,
        // then back-substitution gives x, reusing q. For x - 2 = 0 and 2x - y + 1 = 0, q = -1, ny
        // = 5, then q = 2, giving (2, 5).
        q = b_2 - (a_2 / a_1) * b_1;
        if (isZero(q)) return (null);
        double ny = (c_2 - (a_2 / a_1) * c_1) / q;
        q = (c_1 - ny * b_1) / a_1;
        return (new Point(q, ny));
    }

    private static boolean isZero(double d) {
        return (approxEqual(d, 0.0d));
    }

    private static boolean approxEqual(double a, double b) {
        return (Math.abs(a - b) < EPSILON);
    }
}
