package fentaro;

/**
 * Moves a node further along the direction of its velocity, scaled by the square root of its
 * mass and by the configured strength.
 */
final class DistanceForce implements NodeForceApplier {
    private double strength = 100.0d;

    private double getStrength() {
        return this.strength;
    }

    private void setStrength(final double strength) {
        this.strength = strength;
    }

    @Override
    public final void applyForce(final Vertex2 data, final MutableVector3 vec) {
        if (data.mass == 0) {
            return;
        }
        // With originX at 1 the step factor (1 - originX) would be zero, so the move is skipped.
        if (data.originX == 1) {
            return;
        }
        // Step length is (1 - originX) * sqrt(mass) * strength. Mass 4, originX 0.5 and strength
        // 100 give 100.
        final double mass = Math.sqrt(data.mass);
        if (mass == 0) {
            return;
        }
        final Vector3 v = data.velocity;
        if (v.isZero()) {
            return;
        }
        vec.set(v.getX(), v.getY(), v.getZ());
        // Normalizing keeps only the direction of the velocity, so the step does not grow with
        // speed.
        vec.normalize();
        vec.scale((1 - data.originX) * mass * this.strength);
        data.moveTo(vec.getX() + data.position.getX(), vec.getY() + data.position.getY(), vec.getZ() + data.position.getZ());
    }
}
