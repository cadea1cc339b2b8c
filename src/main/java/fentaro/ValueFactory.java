package fentaro;

/**
 * Creates points and polygons from coordinate values.
 */

public interface ValueFactory extends GeometryKernel {

    public Object createPointFromDoubles(double x, double y);

    public Object createPoint(Scalar x, Scalar y);

    /**
     * DefaultPointFactory maps this to (x/z, y/z) in doubles.
     */
    public Object createHomogeneousPoint(Scalar x, Scalar y, Scalar z);

    public Object createPolygon(Object[] basepoints);

}
