/*
 * Polygon point locator over a given array of points; the public constructor builds it open with
 * the given kernel, and the private ones use PredicateKernel's instance.
 */
package fentaro;

public final class ObjectArrayView extends PolygonPointLocator {

    private ObjectArrayView(Object[] basepoints) {
        super(basepoints, false, PredicateKernel.getInstance());
    }

    private ObjectArrayView(Object[] basepoints, boolean closed) {
        super(basepoints, closed, PredicateKernel.getInstance());
    }

    public ObjectArrayView(Object[] basepoints, GeometryKernel kr) {
        super(basepoints, false, kr);
    }
}
