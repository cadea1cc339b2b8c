package fentaro;

/**
 * Creates points and polygons from coordinate values.
 */

public interface ValueFactory extends GeometryKernel {

    public Object createPointFromDoubles(double x, double y);

    public default Object multiply2(Scalar x, Scalar y) { return createPoint(x, y); }

    // Second name of multiply2; a factory implements one of the two.
    public default Object createPoint(Scalar x, Scalar y) { return multiply2(x, y); }

    /**
     * DefaultPointFactory maps this to (x/z, y/z) in doubles.
     */
    public Object createHomogeneousPoint(Scalar x, Scalar y, Scalar z);

    public Object createPolygon(Object[] basepoints);

}
