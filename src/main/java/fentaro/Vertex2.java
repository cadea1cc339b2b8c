/*
 * Holds one node's position, summed force and movement factors for a force-directed layout, and
 * reports every move to its LayoutMetrics owner. getForce hands out the live force vector rather
 * than a copy, so callers add to it directly. A step clears that vector with refreshEnergy and
 * applies it with moveByVelocity. Every move goes through moveTo, so the owner sees both the old
 * and the new coordinates. Clones share the owner, graph node and parent with the original.
 */
package fentaro;

/**
 * Layout state of one node in the organic layouter. The coordinates are read through getMass,
 * getSpeed and getWeight (x, y, z). mass is the node's heat (extra movement along its force),
 * originX its inertia (1: the node does not move), displacement its current step factor.
 */
public final class Vertex2 implements LayoutNode2 {
    final Node2 node;
    final LayoutMetrics owner;
    final MutableVector3 position;
    final MutableVector3 velocity;
    double mass;
    double originX;
    double radius;
    /**
     * Returned by getStiffness; it starts at 1 and this class only changes it when copying it into
     * a clone.
     */
    double weight;
    double displacement;
    /**
     * Set by pin and never cleared here; a pinned node keeps its place in moveByVelocity even when
     * originX is below 1.
     */
    boolean pinned;
    boolean hidden;
    /**
     * Only carried over into clones in this class.
     */
    LayoutNode2 parent;

    /**
     * Places the node at z 0 with stiffness 1 and step factor 0.5. mass, originX, pinned and
     * hidden keep their Java defaults (0 and false), so a new vertex moves freely. This first
     * position is not reported to the owner.
     */
    Vertex2(final LayoutMetrics owner, final Node2 node, final double x, final double y, final double radius) {
        this.owner = owner;
        this.node = node;
        this.position = new DefaultVector3(x, y, 0);
        this.velocity = new DefaultVector3();
        this.radius = radius;
        this.weight = 1;
        this.displacement = 0.5;
    }

    public final void setMass(final double mass) {
        this.mass = mass;
    }

    public final void pin() {
        this.pinned = true;
    }

    /** Clears the force summed in the last step. */
    public final void refreshEnergy() {
        // Resets the vector in place, so anyone holding the vector from getForce sees zero too.
        this.velocity.setZero();
    }

    /**
     * Moves the node along its summed force, by the step factor times a tenth of the mean edge
     * length per unit of force, at most the mean edge length.
     */
    public final void moveByVelocity(final double step) {
        // Recorded before the checks, so getDisplacement reports the last step even for a vertex
        // that did not move.
        this.displacement = step;
        if (this.originX >= 1 || this.pinned || this.velocity.isZero()) {
            return;
        }
        final double unit = this.owner.mean * 0.1;
        // originX damps the move: 0.5 halves it, and 1 stops it through the early return. Example
        // with mean 50, step 0.5 and originX 0: f is 0.5 * 1 * 5 = 2.5, so a force of length 10
        // moves the node 25.
        double f = step * (1 - this.originX) * unit;
        final double len = this.velocity.length() * f;
        // A force of length 40 would give 100, so f is cut to 2.5 * 50 / 100 = 1.25 and the move
        // is exactly the mean, 50.
        if (len > this.owner.mean) {
            f = f * this.owner.mean / len;
        }
        // Routed through moveTo so the owner is told of the move.
        this.moveTo(this.position.getX() + this.velocity.getX() * f, this.position.getY() + this.velocity.getY() * f,
                this.position.getZ() + this.velocity.getZ() * f);
    }

    public final void moveTo(final double x, final double y, final double z) {
        final double ox = this.position.getX();
        final double oy = this.position.getY();
        final double oz = this.position.getZ();
        // The old coordinates are read before set because position is changed in place, and the
        // owner needs both old and new values.
        this.position.set(x, y, z);
        this.owner.notifyChange(this, ox, oy, oz, x, y, z);
    }

    public final void moveX(final double x) {
        this.moveTo(x, this.position.getY(), this.position.getZ());
    }

    public final void moveY(final double y) {
        this.moveTo(this.position.getX(), y, this.position.getZ());
    }

    /** Keeps the owner's coordinate sum right when z is set directly. */
    public final void shiftSumZ(final double oldZ, final double newZ) {
        this.owner.sumZ += newZ - oldZ;
    }

    /** Takes the radius from the node's size in the graph again. */
    public final void updateRadius() {
        this.radius = LayoutMetrics.radiusOf(this.owner.graph, this.node);
    }

    @Override
    public final Vector3 getPosition() {
        return this.position;
    }

    @Override
    public final double getMass() {
        // getMass, getSpeed and getWeight return x, y and z; they do not read the mass, velocity
        // or weight fields.
        return this.position.getX();
    }

    @Override
    public final double getSpeed() {
        return this.position.getY();
    }

    @Override
    public final double getWeight() {
        return this.position.getZ();
    }

    @Override
    public final double getKineticEnergy() {
        // Half the squared force length; a force of (3, 4, 0) gives 12.5.
        final double l = this.velocity.length();
        return 0.5 * l * l;
    }

    @Override
    public final double getPotential() {
        // getPotential and getTemperature both read mass; getCharge, getDamping and getInertia all
        // read originX.
        return this.mass;
    }

    @Override
    public final double getDisplacement() {
        return this.displacement;
    }

    @Override
    public final Vector3 getForce() {
        return this.velocity;
    }

    @Override
    public final double getCharge() {
        return this.originX;
    }

    @Override
    public final double getRadius() {
        return this.radius;
    }

    @Override
    public final double getMaxSpeed() {
        // The same mean edge length that caps a single move in moveByVelocity.
        return this.owner.mean;
    }

    @Override
    public final double getTemperature() {
        return this.mass;
    }

    @Override
    public final double getDamping() {
        return this.originX;
    }

    @Override
    public final Node2 getGraphNode() {
        return this.node;
    }

    @Override
    public final boolean isPinned() {
        return this.pinned;
    }

    @Override
    public final LayoutNode2 getClone() {
        // The constructor puts z at 0, so z is copied afterwards. These direct sets, unlike
        // moveTo, do not notify the owner.
        final Vertex2 copy = new Vertex2(this.owner, this.node, this.position.getX(), this.position.getY(), this.radius);
        copy.position.setZ(this.position.getZ());
        // The copy keeps its own vector object, so later changes to either force do not reach the
        // other.
        copy.velocity.add(this.velocity);
        copy.mass = this.mass;
        copy.originX = this.originX;
        copy.weight = this.weight;
        copy.displacement = this.displacement;
        copy.pinned = this.pinned;
        copy.hidden = this.hidden;
        copy.parent = this.parent;
        return copy;
    }

    @Override
    public final double getInertia() {
        return this.originX;
    }

    @Override
    public final double getStiffness() {
        return this.weight;
    }

    @Override
    public final boolean isFixed() {
        // The same test that makes moveByVelocity return without moving.
        return this.originX >= 1;
    }

    @Override
    public final boolean isHidden() {
        return this.hidden;
    }
}
