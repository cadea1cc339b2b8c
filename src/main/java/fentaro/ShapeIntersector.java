package fentaro;

/**
 * Where a ray first crosses the border of a node's shape.
 */
public interface ShapeIntersector {
    /**
     * @param bounds the node's box
     * @param x start of the ray, relative to the box centre
     * @param y start of the ray, relative to the box centre
     * @param directionX direction of the ray
     * @param directionY direction of the ray
     * @return the first crossing of the ray with the border, relative to the box centre, or null
     */
    Point intersect(Bounds4 bounds, double x, double y, double directionX, double directionY);
}
