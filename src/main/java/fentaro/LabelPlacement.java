/*
 * Records one candidate place of a node label. The fields go to Cell, and the label is also kept
 * here so it can be read without going through Cell.
 */
package fentaro;

/**
 * A place a node label may take: the label box there, the model parameter that stands for it, the
 * label it is for, and whether the place is one of the model's own positions.
 */
final class LabelPlacement extends Cell {
	final Label2 label;

	LabelPlacement(final LabelShape shape, final Object parameter, final Label2 label, final boolean primary) {
		super(shape, parameter, label, primary);
		this.label = label;
	}

	// The label box moved so that the upper left corner of its bounds is (x, y); the parameter is
	// left to the model.
	LabelPlacement(final double x, final double y, final Label2 label, final boolean primary) {
		this(moved(label.getLabelBox(), x, y), null, label, primary);
	}

	private static LabelShape moved(final LabelShape box, final double x, final double y) {
		final LabelShape s = new LabelShape(box);
		final Bounds3 b = s.getBounds();
		// Moves by the bounds, not the anchor. An upright 40x10 box anchored at (30, 62) has
		// bounds at (30, 52), so moving it to (0, 0) translates by (-30, -52) and puts the anchor
		// at (0, 10).
		s.translate(x - b.originX, y - b.originY);
		return s;
	}
}
