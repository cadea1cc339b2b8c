/*
 * Declares four operations that a node label model must implement. The other methods are defaults
 * that only forward to them under other names, so implementing the four is enough, and overriding
 * a default changes only that one name.
 */
package fentaro;

/**
 * Model of a node label: where a label of a given size may be put relative to its node, each
 * place described by a model parameter.
 */
public interface LabelModel
{
	/**
	 * The parameter a new label starts with.
	 */
	Object createDefaultParameter();

	// The label box for the parameter, for a node with the given bounds.
	LabelShape createLabelBox(Size size, Bounds4 node, Object parameter);

	// The places the label may take, as label candidates.
	LinkedNodeList createCandidates(Label2 label, Bounds4 node);

	// The parameter that describes the box best.
	Object computeParameter(LabelShape box, Bounds4 node);

	default Object defaultParameter()
	{
		return createDefaultParameter();
	}

	default LinkedNodeList candidates(final Label2 label, final Bounds4 node)
	{
		return createCandidates(label, node);
	}

	/**
	 * place, placement, getPlacement and getShape all return createLabelBox for the same
	 * arguments.
	 */
	default LabelShape place(final Size size, final Bounds4 node, final Object parameter)
	{
		return createLabelBox(size, node, parameter);
	}

	default LabelShape placement(final Size size, final Bounds4 node, final Object parameter)
	{
		return createLabelBox(size, node, parameter);
	}

	default LabelShape getPlacement(final Size size, final Bounds4 node, final Object parameter)
	{
		return createLabelBox(size, node, parameter);
	}

	default LabelShape getShape(final Size size, final Bounds4 node, final Object parameter)
	{
		return createLabelBox(size, node, parameter);
	}

	default Object createParameter(final LabelShape box, final Bounds4 node)
	{
		return computeParameter(box, node);
	}
}
