package fentaro;

/**
 * this class represents a horizontal or vertical edge
 * required for subdividing complex edges into manageable groups of parallel,
 * straight stretches.
 */
final class EdgeBox {

	static final double MIN_SIZE = 4;

	final Segment2D segment;
	final double length;
	final Bounds2 bounds;

	// directional switch and fixed flag
	final boolean horizontal;
	final boolean fixed;

	// node created for this box, if any
	Node2 node;

	EdgeBox(final Segment2D s) {
		this(s, false, null);
	}

	/**
	 * Only segment is normalized. Length, the default bounds and horizontal are taken from s as
	 * passed, and horizontal requires exactly equal y values.
	 */
	EdgeBox(final Segment2D s, final boolean fixed, final Bounds2 exposeNode) {
		// normalize
		this.segment = normalize(s);

		// length of the segment
		length = s.start.distance(s.end);

		// supplied bounds
		bounds = exposeNode != null ? exposeNode : new Rectangle3(s.start.x, s.start.y,s.end.x - s.start.x, s.end.y - s.start.y);

		// horizontal lines have equal y's
		horizontal = s.start.y == s.end.y;
		this.fixed = fixed;
	}

	private boolean getHorizontal() {
		return horizontal;
	}

	private Segment2D getSegment() {
		return segment;
	}

	private Bounds2 getBounds() {
		return bounds;
	}

	private double getLength() {
		return length;
	}

	/**
	 * Returns the cross-axis coordinate: y for a horizontal box, x otherwise.
	 */
	final double getStart() {
		if (horizontal) return segment.start.y;
		else return segment.start.x;
	}

	private boolean getFixed() {
		return fixed;
	}

	/**
	 * Creates the node only once. Each side shorter than MIN_SIZE is padded to it while staying
	 * centred. Example: a horizontal segment gets height 4 and cy moved up by 2.
	 */
	final void createNode(final LayoutGraph graph) {
		if (node != null) return;

		double width = Math.abs(segment.end.x - segment.start.x), height = Math.abs(segment.end.y - segment.start.y),
				cx = Math.min(this.segment.start.x, this.segment.end
						.x), cy = Math.min(this.segment.start.y, this.segment.end.y);

		if (width < EdgeBox.MIN_SIZE) {
			final double dx = (EdgeBox.MIN_SIZE - width) / 2;
			width = EdgeBox.MIN_SIZE;
			cx -= dx;
		}

		if (height < EdgeBox.MIN_SIZE) {
			final double dy = (EdgeBox.MIN_SIZE - height) / 2;
			height = EdgeBox.MIN_SIZE;
			cy -= dy;
		}

		node = graph.createNode();
		graph.setSize(node, width, height);
		graph.setLocation(node, cx, cy);
	}

	private Node2 getNode() {
		return node;
	}

	/**
	 * Returns the same instance when already ordered by x, then y.
	 */
	private static Segment2D normalize(final Segment2D s) {
		if (s.start.x < s.end.x) return s;
		else if (s.start.x > s.end.x) return new Segment2D(s.end, s.start);
		else if (s.start.y <= s.end.y) return s;
		else return new Segment2D(s.end, s.start);
	}
}
