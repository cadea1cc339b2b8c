/*
 * Carries one edge label through the layout. It extends Arc with a second slot for the model
 * parameter, one for the preferred placement and two strategy slots, and its getters prefer these
 * fields over what Arc holds.
 */
package fentaro;

/**
 * An edge label of a layout graph: its box, the placement strategy (label model) that gives its
 * candidate places, its model parameter (value), preferred placement flags, and free user data.
 */
public final class LabelContext extends Arc {
	public LabelPlacementStrategy placement;
	public LabelPlacementStrategy strategy;
	public Object value;
	public byte flags;
	public Object node;

	public LabelContext() {
	}

	public final void setLabel(final LabelShape shape) {
		setLabelBox(shape);
	}

	public final void setShape(final LabelShape shape) {
		setLabelBox(shape);
	}

	// The strategy that gives the candidate places: the one set under either name, else the
	// owner when that is a strategy.
	public final LabelPlacementStrategy getStrategy() {
		// strategy wins over placement when both are set; with neither set, an owner that is not a
		// strategy gives null.
		if (strategy != null) {
			return strategy;
		}
		if (placement != null) {
			return placement;
		}
		return owner instanceof LabelPlacementStrategy ? (LabelPlacementStrategy) owner : null;
	}

	@Override
	public final Object getModelParameter() {
		// A null value falls back to Arc's modelParameter; setModelParameter keeps the two equal.
		return value != null ? value : modelParameter;
	}

	@Override
	public final void setModelParameter(final Object parameter) {
		this.value = parameter;
		this.modelParameter = parameter;
	}

	@Override
	public final byte getPreferredPlacement() {
		// Flags of 0 count as unset and defer to Arc.
		return flags != 0 ? flags : super.getPreferredPlacement();
	}

}
