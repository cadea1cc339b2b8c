/*
 * Wraps another force and rescales its vector while keeping its direction. The new length is range
 * * curve.map(length / range) * strength * weight. The constructor takes either a Curve, which
 * uses DEFAULT_MODE, or a mode, which uses CURVE_DEFAULT. A range of 0 or below becomes 1, so the
 * division by range never divides by zero. strength and weight are public and start at 1.
 */
package fentaro;

/**
 * Weighs a force for the organic layouter: scales it by strength times weight, after mapping its
 * size by a curve in units of the range. The mode tags what the force is for; MODE_LIMITED caps
 * the result at the range.
 */
public final class ObstacleShape implements Force {
    /**
     * CURVE_DEFAULT and CURVE_STEEP are built with the same argument, 0.
     */
    public static final Curve CURVE_DEFAULT = new Curve(0);
    public static final Curve CURVE_STEEP = new Curve(0);
    public static final Curve CURVE_FLAT = new Curve(1);
    public static final Curve CURVE_SMOOTH = new Curve(2);
    public static final Object DEFAULT_MODE = "default";
    public static final Object REPULSION_MODE = "repulsion";
    public static final Object MODE_FIXED = "fixed";
    public static final Object MODE_LIMITED = "limited";
    public static final Object KIND_CENTER = "center";
    public static final Object KIND_REPULSION = "repulsion";
    public static final Object CAGE = "cage";
    public static final Object CONTAINED = "contained";
    public static final Object GLOBAL = "global";
    public static final Object ASPECT_RATIO = "aspectRatio";

    private final Force force;
    private Curve curve;
    private Object mode;
    private final double range;
    /**
     * Either factor at 0 makes apply return a zero vector without asking the wrapped force.
     */
    public double strength;
    public double weight;

    /**
     * @param kind a Curve, or the mode of the shape
     */
    public ObstacleShape(final Force force, final Object kind, final double range) {
        this.force = force;
        this.curve = kind instanceof Curve ? (Curve) kind : CURVE_DEFAULT;
        this.mode = kind instanceof Curve ? DEFAULT_MODE : kind;
        this.range = range > 0 ? range : 1;
        this.strength = 1;
        this.weight = 1;
    }

    public final Force getForce() {
        return this.force;
    }

    public final Curve getCurve() {
        return this.curve;
    }

    public final void setCurve(final Curve curve) {
        this.curve = curve;
    }

    public final void setMode(final Object mode) {
        this.mode = mode;
    }

    @Override
    public final Vector3 apply(final LayoutNode2 node, final SolverContext context, final MutableVector3 result) {
        final double factor = this.strength * this.weight;
        if (factor == 0) {
            result.setZero();
            return result;
        }
        final Vector3 v = this.force.apply(node, context, result);
        final double size = v.length();
        // A zero vector has no direction to keep, so it is returned as the wrapped force gave it.
        if (size == 0) {
            return v;
        }
        double mapped = this.range * this.curve.map(size / this.range) * factor;
        // Mode is compared by reference, so only the MODE_LIMITED constant itself turns on the
        // cap. The cap only lowers values above range.
        if (this.mode == MODE_LIMITED && mapped > this.range) {
            mapped = this.range;
        }
        // Scales each component by mapped / size. For example, v = (3, 4, 0) has size 5, and with
        // mapped 10 the result is (6, 8, 0).
        result.set(v.getX() * mapped / size, v.getY() * mapped / size, v.getZ() * mapped / size);
        return result;
    }
}
