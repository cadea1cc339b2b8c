/*
 * Pulls a vertex toward its visible getClone parent when it is farther away than half of the
 * parent's getMaxSpeed. The output overwrites the result vector.
 */
package fentaro;

final class SpringForceModel implements Force {

    @Override
    public final Vector3 apply(LayoutNode2 vertex, SolverContext context, MutableVector3 result) {
        LayoutNode2 parent = vertex.getClone();
        if (parent == null || parent.isHidden())
            return result;
        Vector3 position = vertex.getPosition();
        Vector3 parentPosition = parent.getPosition();
        double dx = parentPosition.getX() - position.getX();
        double dy = parentPosition.getY() - position.getY();
        double dz = parentPosition.getZ() - position.getZ();
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // error is how far the vertex is beyond the rest distance m1. The factor error /
        // (m1·length) gives a pull of magnitude error / m1, so a length of 30 with max speed 20
        // gives 20 / 10 = 2.
        double error = length - parent.getMaxSpeed() * 0.5;
        if (error < 0.001)
            return result;
        double m1 = parent.getMaxSpeed() * 0.5;
        if (m1 == 0.0)
            m1 = 0.001;
        double factor = error / (m1 * length);
        // When the parent's radius exceeds its max speed, the pull grows by sqrt(radius /
        // maxSpeed).
        if (parent.getRadius() > parent.getMaxSpeed()) {
            factor *= Math.sqrt(parent.getRadius() / (m1 * 2.0));
        }
        result.set(dx * factor, dy * factor, dz * factor);
        return result;
    }
}
