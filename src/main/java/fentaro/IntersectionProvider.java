/*
 * Answers, for an edge, the intersector that matches the shape code of its source node (when built
 * with source true) or of its target node.
 */
package fentaro;

/**
 * provides the shape intersector for the source or target node of an edge.
 */
public final class IntersectionProvider extends BooleanPredicate {
    public static final Object SHAPE_KEY = "demo.layout.withoutview.IntersectionCalculator.SHAPE_DPKEY";

    public static final int SHAPE_NONE = 0;

    public static final int SHAPE_ELLIPSE = 1;

    public static final int SHAPE_RECTANGLE = 2;

    private final PropertyReader r;

    private final boolean mode;

    private final RectangleIntersector ri;

    private final EllipseIntersector ei;

    /**
     * Both intersectors are built once here and handed out to every caller of get.
     */
    public IntersectionProvider(final PropertyReader r, final boolean source) {
        this.r = r;
        this.mode = source;
        ri = new RectangleIntersector();
        ei = new EllipseIntersector();
    }

    /**
     * get the intersector value
     */
    @Override
    public final Object get(final Object o) {
        Edge e = (Edge) o;
        final Node2 v = mode ? e.source : e.target;
        // Code 1 gives the ellipse intersector and 2 the rectangle one; any other code, or a null
        // reader, gives null.
        switch (shapeOf(v)) {
            case SHAPE_ELLIPSE:
                return ei;
            case SHAPE_RECTANGLE:
                return ri;
            default:
                return null;
        }
    }

    private int shapeOf(final Node2 v) {
        if (r == null) {
            return SHAPE_NONE;
        }
        return r.getInt(v);
    }
}
