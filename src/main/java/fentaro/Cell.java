/*
 * Keeps the data of one candidate label place. The size methods and outline all read shape's
 * current bounds, so they follow any change to shape. value() returns profit, not the value field.
 */
package fentaro;

/**
 * A place a label may take in the labeling: the label box there, the model parameter that stands
 * for it, the label it is for (an edge label Arc or a node Label2), and whether the place is one
 * of the model's own positions. The solver rates each cell with a profit between 0 and 1.
 */
class Cell {
	LabelShape shape;
	// model parameter of the place
	Object value;
	// the label, an Arc or a Label2
	Object owner;
	/**
	 * content starts out equal to owner.
	 */
	Object content;
	// the edge label, when the cell is for one
	Arc arc;
	boolean primary;
	// rating of the place, 1 is best
	double profit = 1.0;

	Cell(final LabelShape shape, final Object value, final Object owner, final boolean primary) {
		this.shape = shape;
		this.value = value;
		this.owner = owner;
		this.content = owner;
		// arc is set only for edge labels; for a node label owner is kept but arc is null.
		this.arc = owner instanceof Arc ? (Arc) owner : null;
		this.primary = primary;
	}

	final Bounds3 getBounds() {
		return shape.getBounds();
	}

	final double getHeight() {
		return getBounds().height;
	}

	final double getWidth() {
		return getBounds().width;
	}

	// the outline the cell takes: the bounds of its label box
	final Bounds3 outline() {
		return getBounds();
	}

	final double value() {
		return profit;
	}

	@Override
	public String toString() {
		// The text shows the model parameter, not the profit.
		return "Cell[" + getBounds() + ", " + value + "]";
	}
}
