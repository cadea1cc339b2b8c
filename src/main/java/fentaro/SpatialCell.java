/*
 * Axis-aligned rectangle given by its center and size, holding the nodes assigned to it; each edge
 * is the center plus or minus half the size, e.g. center 10 and width 20 span 0 to 20.
 */
package fentaro;

public class
		SpatialCell {
	protected final double y;
	protected final double x;
	protected final double width;
	protected final double height;
	/**
	 * Subclasses add to and remove from this list directly.
	 */
	protected NodeList nodes = new NodeList();

	public SpatialCell(double x, double y, double width, double height) {
		this.width = width;
		this.y = y;
		this.x = x;
		this.height = height;
	}

	public void addNode(Node2 node) {
		nodes.add(node);
	}

	public void removeNode(Node2 node) {
		nodes.remove(node);
	}

	public final NodeList getNodes() {
		return nodes;
	}

	public final double getMaxX() {
		return x + width / 2;
	}

	public final double getMaxY() {
		return y + height / 2;
	}

	public final double getMinX() {
		return x - width / 2;
	}

	public final double getMinY() {
		return y - height / 2;
	}

	public final double getY() {
		return y;
	}

	public final double getX() {
		return x;
	}

	public final double getWidth() {
		return width;
	}

	private double getHeight() { return this.height; }

	public final int getNodeCount() {
		return nodes.size();
	}
}
