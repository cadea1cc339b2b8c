/*
 * Holds the per-node simulation state: positions, motion values, size-derived spacing, and links
 * to a parent and a shape. The constructor seeds the motion values in one of three ways, chosen by
 * mode.
 */
package fentaro;

final class Particle {
	public final Node2 node;

	public double x;

	public double y;

	public double dx;

	public double dy;

	public int mass;

	public double radius;

	public double vx;

	public double vy;

	public double fx;

	public double spacing;

	public double damping;

	public final boolean fixed;

	public int generation;

	public byte flags;

	public Particle parent;

	public double jitter;

	public double weight;

	public LinkedNodeList shape;

	Particle(Node2 node, double radius, boolean fixed, double jitter, int degree, ShuffleRandom random,
			LayoutGraph layout, byte mode) {
		this.node = node;
		this.dy = 1.0E-4D;
		this.fixed = fixed;
		this.radius = radius;
		this.damping = 1.0D;
		// Spacing is a quarter of width plus height, so a 40 by 20 node gets 15.
		this.spacing = (layout.getWidth(node) + layout.getHeight(node)) / 4.0D;
		this.jitter = jitter;
		switch (mode) {
		// Mode 0 draws vx, vy and fx uniformly within ±0.45·jitter·√degree; jitter 10 with degree
		// 4 gives ±9.
		case 0: {
			double radius1 = 0.45D * jitter * Math.sqrt(degree);
			this.vx = random.nextDoubleInRange(-radius1, radius1);
			this.vy = random.nextDoubleInRange(-radius1, radius1);
			this.fx = random.nextDoubleInRange(-radius1, radius1);
			return;
		}
		case 1: {
			// Mode 1 starts all three values at zero.
			this.vx = this.vy = this.fx = 0.0D;
			return;
		}
		default: {
			// Any other mode takes vx and vy from the node's current location. fx gets random
			// jitter within ±0.3·jitter, but only for fixed particles.
			this.vx = layout.getLocation(node).x;
			this.vy = layout.getLocation(node).y;
			if (this.fixed) {
				this.fx = random.nextDoubleInRange(-jitter * 0.3D, jitter * 0.3D);
			} else {
				this.fx = 0.0D;
			}

		}
		}
	}
}
