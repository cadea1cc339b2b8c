/*
 * Builds and registers the force set of an organic layout stage. The constructor wraps five forces
 * in ObstacleShape objects, each with its own curve and strength. These are edge attraction as the
 * secondary force, node repulsion as the primary force, and spring, damping and gravity, where
 * gravity starts at strength 0. registerForces hands them to the layouter after the superclass's
 * own registration. The count accessors and applyPreset change the exponents of the primary and
 * secondary forces and the gravity strength.
 */
package fentaro;

public class ForceConfig extends AbstractLayoutStage {
    ObstacleShape secondaryForce;
    public ObstacleShape primaryForce;
    public ObstacleShape springForce;
    ObstacleShape dampingForce;
    ObstacleShape gravityForce;

 public ForceConfig() {
     // createSecondaryKind and createPrimaryKind can be overridden and are called from this
     // constructor, so an override runs before a subclass's own fields are initialized.
     this.secondaryForce= new ObstacleShape(
         this.createSecondaryKind(), ObstacleShape.CURVE_DEFAULT, 50);
     this.secondaryForce.setCurve(ObstacleShape.CURVE_STEEP);
     this.secondaryForce.strength=1;
     this.primaryForce= new ObstacleShape(
            this.createPrimaryKind(), ObstacleShape.CURVE_DEFAULT, 50);
        this.primaryForce.setCurve(ObstacleShape.CURVE_STEEP);
        this.primaryForce.strength = 1;
        // The spring force uses a smooth curve and strength 0.3; the damping force below uses a
        // flat curve and strength 0.01.
        this.springForce = new ObstacleShape(new SpringKind(), ObstacleShape.CURVE_DEFAULT, 200);
        this.springForce.setCurve(ObstacleShape.CURVE_SMOOTH);
        this.springForce.strength = 0.3;
        this.gravityForce = new ObstacleShape(new PassThroughForce(), ObstacleShape.CURVE_DEFAULT, 10000);
        this.gravityForce.setCurve(ObstacleShape.CURVE_STEEP);
        // Gravity starts disabled; setGravityStrength or applyPreset can turn it on.
        this.gravityForce.strength = 0;

        this.dampingForce = new ObstacleShape(new DampingKind(), ObstacleShape.CURVE_DEFAULT, 1);
        this.dampingForce.setCurve(ObstacleShape.CURVE_FLAT);
        this.dampingForce.strength = 0.01;
    }

    private static SpringKind createSpringKind() {
        return new SpringKind();
    }

    Force createSecondaryKind() {
        return new EdgeAttractionForce();
    }

    Force createPrimaryKind() {
        return new NodeRepulsionForce();
    }

    private static Force createGravityKind() {
        return new PassThroughForce();
    }

    @Override
    public void registerForces(final OrganicLayouter layouter) {
        // The superclass registers its forces first, and these five follow in the order secondary,
        // primary, damping, spring, gravity.
        super.registerForces(layouter);
        layouter.addForce(this.secondaryForce);
        layouter.addForce(this.primaryForce);
        layouter.addForce(this.dampingForce);
        layouter.addForce(this.springForce);
        layouter.addForce(this.gravityForce);
	}

    private double getPrimaryStrength() {
        return this.primaryForce.strength;
    }

    /**
     * Sets the primary strength to 2, not the 1 given by the constructor.
     */
    private void resetPrimaryStrength() {
        this.primaryForce.strength = 2;
    }

    private Curve getPrimaryCurve() {
        return this.primaryForce.getCurve();
    }

    private void setPrimaryCurve(final Curve curve) {
        this.primaryForce.setCurve(curve);
    }

    private double getSecondaryStrength() {
        return this.secondaryForce.strength;
    }

    private Curve getSecondaryCurve() {
        return this.secondaryForce.getCurve();
    }

    private void setSecondaryCurve(final Curve curve) {
        this.secondaryForce.setCurve(curve);
    }

    private void setSecondaryStrength(final double v) {
        this.secondaryForce.strength = v;
    }

    private double getDampingStrength() {
        return this.dampingForce.strength;
    }

    private Curve getDampingCurve() {
        return this.dampingForce.getCurve();
    }

    private void setDampingCurve(final Curve curve) {
        this.dampingForce.setCurve(curve);
    }

    private void setDampingStrength(final double v) {
        this.dampingForce.strength = v;
    }

    private double getSpringStrength() {
        return this.springForce.strength;
    }

    private double getGravityStrength() {
        return this.gravityForce.strength;
    }

    private Curve getSpringCurve() {
        return this.springForce.getCurve();
    }

    private void setSpringCurve(final Curve curve) {
        this.springForce.setCurve(curve);
    }

    public final void setGravityStrength(final double v) {
        this.gravityForce.strength = v;
    }

    public final void setSpringStrength(final double v) {
        this.springForce.strength = v;
    }

    /**
     * The count accessors cast the wrapped force to NodeRepulsionForce or EdgeAttractionForce, so
     * they throw ClassCastException if createPrimaryKind or createSecondaryKind is overridden to
     * return another type.
     */
    public void setPrimaryCount(final int count) {
        ((NodeRepulsionForce) this.primaryForce.getForce()).exponent = count;
    }

    public void setSecondaryCount(final int count) {
        ((EdgeAttractionForce) this.secondaryForce.getForce()).exponent = count;
    }

    public int getPrimaryCount() {
        return ((NodeRepulsionForce) this.primaryForce.getForce()).exponent;
    }

    public int getSecondaryCount() {
        return ((EdgeAttractionForce) this.secondaryForce.getForce()).exponent;
    }

    /**
     * Maps a position to a gravity strength and to secondary and primary exponents, checked in
     * ascending bands. Example: 0.75 gives gravity 0.1 with both counts 3, and 0.45 gives the same
     * counts 2 and 2 as 0.3. Negative values fall into the band below 0.2. Values of 1 or more,
     * and NaN, which fails every comparison, reach the last branch with gravity 2.
     */
    private void applyPreset(final double pos) {
        if (pos == 0) {
            this.setGravityStrength(0);
            this.setSecondaryCount(1);
            this.setPrimaryCount(1);
        } else if (pos < 0.2) {
            this.setGravityStrength(0);
            this.setSecondaryCount(2);
            this.setPrimaryCount(1);
        } else if (pos < 0.4) {
            this.setGravityStrength(0);
            this.setSecondaryCount(2);
            this.setPrimaryCount(2);
        } else if (pos < 0.5) {
            this.setGravityStrength(0);
            this.setSecondaryCount(2);
            this.setPrimaryCount(2);
        } else if (pos < 0.6) {
            this.setGravityStrength(0);
            this.setSecondaryCount(3);
            this.setPrimaryCount(2);
        } else if (pos < 0.7) {
            this.setGravityStrength(0);
            this.setSecondaryCount(3);
            this.setPrimaryCount(3);
        } else if (pos < 0.8) {
            this.setGravityStrength(0.1);
            this.setSecondaryCount(3);
            this.setPrimaryCount(3);
        } else if (pos < 0.9) {
            this.setGravityStrength(0.3);
            this.setSecondaryCount(3);
            this.setPrimaryCount(3);
        } else if (pos < 1) {
            this.setGravityStrength(0.6);
            this.setSecondaryCount(3);
            this.setPrimaryCount(3);
        } else {
            this.setGravityStrength(2);
            this.setSecondaryCount(3);
            this.setPrimaryCount(3);
        }
    }
}
