/*
 * Stores a label as an anchor point plus direction, and offers only the label's current position
 * as a candidate.
 */
package fentaro;

public final class LinearLabelModel implements LabelModel 
{

	@Override
	public final Object createDefaultParameter() {
		return new LinearParameter((byte) 0);
	}

	/**
	 * Creates the label box described by the given parameter.
	 */
	@Override
	public final LabelShape createLabelBox(final Size size, final Bounds4 insets, final Object parameter) 
	{
		// Inverse of computeParameter: steps back height along the direction and adds the inset
		// offset. Example: parameter (10,10) with direction (0,-1) and height 20 gives a box at
		// (10,30).
		final LinearParameter p = (LinearParameter) parameter;
		final double height = size.height;
		return new LabelShape(p.x - height * p.dx + insets.getX(), p.y - height * p.dy + insets.getY(), size.width, height, p.dx, p.dy);
	}

	@Override
	public final LinkedNodeList createCandidates(final Label2 label, final Bounds4 insets) 
	{
		final LinkedNodeList list = new LinkedNodeList();
		list.add(new LabelPlacement(label.getX(), label.getY(), label, false));
		return list;
	}

	@Override
	public final Object computeParameter(final LabelShape label, final Bounds4 insets) 
	{
		// NaN coordinates are rejected before the anchor is derived.
		if (GraphLayoutUtils.hasNaNCoordinate(label)) 
			throw new IllegalArgumentException("Invalid label bounds: " + label);
		
		final double dirX = label.dirX;
		final double dirY = label.dirY;
		final double height = label.height;

		return new LinearParameter(label.x + height * dirX - insets.getX(), label.y + height * dirY - insets.getY(), dirX, dirY);
	}
}
