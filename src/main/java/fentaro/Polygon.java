/*
 * Polygon built on PolygonPointLocator, with the lhs flag defaulting to false and the kernel
 * defaulting to the shared PredicateKernel instance.
 */
package fentaro;

public final class Polygon extends PolygonPointLocator {
	private Polygon (Object[] source) {
		super (source, false, PredicateKernel.getInstance ());
	}
	
	private Polygon (Object[] source, boolean lhs) {
		super (source, lhs, PredicateKernel.getInstance ());
	}
	
	public Polygon (Object[] source, GeometryKernel kernel) {
		super (source, false, kernel);
	}
}
