/*
 * Keeps the label data in public fields that callers fill in, except the box, which only
 * setLabelBox or setShape sets; both set the same field. getStyle derives the bounds from the box
 * on every call and returns null while no box is set.
 */
package fentaro;

/**
 * A node label of a layout graph made as a copy or a stand-in: its box, its label model (owner,
 * or model when set under that name), its model parameter (value), preferred placement, anchor
 * and free user data.
 */
public final class PortImpl implements Label2 {
	public LabelModel owner;
	public LabelModel model;
	public Object value;
	public Object placement;
	public Point anchor;
	public Object userData;
	private LabelShape box;

	public PortImpl() {
	}

	public final void setLabelBox(final LabelShape box) {
		this.box = box;
	}

	public final void setShape(final LabelShape box) {
		this.box = box;
	}

	@Override
	public final LabelModel getOwner() {
		// owner wins when it is set; model is read only as a fallback, and when both are null the
		// result is null.
		return owner != null ? owner : model;
	}

	@Override
	public final LabelShape getLabelBox() {
		return box;
	}

	@Override
	public final Bounds3 getStyle() {
		return box != null ? box.getBounds() : null;
	}

	@Override
	public final Object getUserData() {
		return userData;
	}

	@Override
	public final void setUserData(final Object data) {
		this.userData = data;
	}

	@Override
	public final Object getModelParameter() {
		return value;
	}

	@Override
	public final void setModelParameter(final Object parameter) {
		this.value = parameter;
	}
}
