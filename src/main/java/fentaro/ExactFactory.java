/*
 * Builds Point2 and Polygon values that carry this kernel as their GeometryKernel. The plain
 * createPoint form gets w = x.getOne() through the Point2 constructor.
 */
package fentaro;

@SourceAnnotation
public class ExactFactory extends PredicateKernel implements ValueFactory {
	@Override
	public final Object createPoint(Scalar x, Scalar y) {
		return new Point2(x, y, this);
	}
	
	@Override
	public final Object createHomogeneousPoint(Scalar x, Scalar y, Scalar w) {
		return new Point2(x, y, w, this);
	}
	
	@Override
	public final Object createPolygon(Object[] points) {
		return new Polygon(points, this);
	}

	@Override
	public Object createPointFromDoubles(double x, double y) {
		return null;
	}
}
