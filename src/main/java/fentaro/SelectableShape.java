/*
 * Wraps one element of the board's graph (a node, an edge path, an arc on an edge, or a label on a
 * node) behind a kind tag. Each operation branches on kind and reads or writes the element through
 * board.graph, so the object itself holds only references. For the RECT and LINE kinds, target is
 * the attached item and ref is the edge or node it belongs to. Bounds come from the path points,
 * from the item's model shape placed on its owner's layout, or from the node layout.
 */
package fentaro;

final class SelectableShape implements Shape2 {
	/**
	 * Kind codes used by every branch below; POINT is also the fallback in getBounds.
	 */
	static final byte POINT = 0, POLYGON = 1, LINE = 2, RECT = 3;

	Object target;
	Object ref;
	byte kind;
	final Board board;

	SelectableShape(final Board document, final Object target, final Object ref, final byte kind) {
		super();
		this.board = document;
		this.target = target;
		this.ref = ref;
		this.kind = kind;
	}

	public final boolean isLinearOrRect() {
		boolean result;

		// Returns true only for the two kinds whose target hangs off a ref owner.
		if (this.kind != LINE && this.kind != RECT) {
			result = false;
		}
		else {
			result = true;
		}
		return result;
	}

	private void translate(final double dx, final double dy) {
		Point point;
		PointPath source;
		LinkedNodeList path;
		PointIterator nodes;

		// Builds a new point list and passes it to setPath, instead of editing the existing path
		// points in place.
		if (this.kind == POLYGON) {
			source = this.board.graph.getEdgePath((Edge) this.target);
			path = new LinkedNodeList();
			nodes = source.pointIterator();
			while (nodes.hasNext()) {
				point = nodes.currentPoint();
				path.add(new Point(point.x + dx, point.y + dy));
				nodes.advance();
			}
			this.board.graph.setPath((Edge) this.target, path);
		}
		else
			if (this.kind == POINT) {
				point = this.board.graph.getNodePosition((Node2) this.target);
				this.board.graph.setNodePosition((Node2) this.target, new Point(point.x + dx, point.y + dy));
			}
	}

	@Override
	public final Bounds3 getBounds() {
		Point point;
		Bounds3 bounds;
		Bounds4 measured;
		PointIterator points;
		Edge edge;
		Arc arc;
		Label2 text;
		Node2 node;
		double minX, minY, maxX, maxY;

		if (this.kind == POLYGON) {
			// Starting from the extreme values lets the first point set all four bounds. For
			// points (1,2) and (4,7) the result is Bounds3(1,2,3,5); an empty path leaves the
			// width and height negative.
			minX = Double.MAX_VALUE;
			minY = Double.MAX_VALUE;
			maxX = -Double.MAX_VALUE;
			maxY = -Double.MAX_VALUE;
			points = this.board.graph.getPath((Edge) this.target).pointIterator();
			while (points.hasNext()) {
				point = points.currentPoint();
				minX = Math.min(minX, point.x);
				minY = Math.min(minY, point.y);
				maxX = Math.max(maxX, point.x);
				maxY = Math.max(maxY, point.y);
				points.advance();
			}
			bounds = new Bounds3(minX, minY, maxX - minX, maxY - minY);
		}
		else
			if (this.kind == RECT) {
				edge = (Edge) this.ref;
				arc = (Arc) this.target;
				// The arc's shape depends on the edge layout and on both end-node layouts, so its
				// bounds change whenever any of those move.
				bounds = arc.getModel().getShape(
						arc.size(),
						this.board.graph.getEdgeLayout((Object) edge),
						this.board.graph.getNodeLayout((Object) edge.source),
						this.board.graph.getNodeLayout((Object) edge.target),
						arc.getModelParameter()).getBounds();
			}
			else
				if (this.kind == LINE) {
					node = (Node2) this.ref;
					text = (Label2) this.target;
					bounds = text.getModel()
							.getShape(
									text.getSize(),
									this.board.graph.getNodeLayout((Object) node),
									text.getModelParameter()).getBounds();
				}
				else {
					// Copies the node layout's coordinates and size into a Bounds3.
					measured = this.board.graph.getNodeLayout(this.target);
					bounds = new Bounds3(measured.getX(), measured.getY(), measured.getWidth(), measured.getHeight());
				}
		return bounds;
	}

	public final boolean intersects(final Bounds3 range) {
		EdgeIterator path;
		boolean result;

		// Tests each path segment and stops at the first hit. A range that sits inside the path's
		// bounding box but touches no segment yields false.
		if (this.kind == POLYGON) {
			result = false;
			path = this.board.graph.getPath((Edge) this.target).segments();
			while (path.hasNext()) {
				if (path.segment().intersectsRect(range)) {
					result = true;
					break;
				}
				path.advance();
			}
		}
		else
			if (Bounds3.intersects(range, getBounds())) {
				result = true;
			}
			else {
				result = false;
			}

		return result;
	}
}
