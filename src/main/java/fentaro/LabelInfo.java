/*
 * Computes node label boxes for nine fixed places and maps a given box back to the nearest allowed
 * place. All three methods walk the places as single bits from SOUTH up to CENTER, so the lowest
 * allowed bit is both the default and the winner of ties. Mask bits above CENTER are never looked
 * at. createCandidates and computeParameter both build their boxes through createLabelBox, so a
 * change to the geometry there moves candidates and parameter lookup alike.
 */
package fentaro;

/**
 * Node label model with fixed places: the eight places around the node (the four sides and the
 * four corners) and its center. The mask given to the constructor ORs the places allowed, in the
 * order of preference: SOUTH, the lowest bit, is the default of every mask that allows it, e.g.
 * 255 (all eight outside places). The offset is the gap between label box and node border; a
 * negative offset lets the label overlap the border. The model parameter is the Integer of one
 * place.
 */
public final class LabelInfo implements LabelModel
{
	public static final int SOUTH = 1;
	public static final int NORTH = 2;
	public static final int EAST = 4;
	public static final int WEST = 8;
	public static final int SOUTH_EAST = 16;
	public static final int SOUTH_WEST = 32;
	public static final int NORTH_EAST = 64;
	public static final int NORTH_WEST = 128;
	public static final int CENTER = 256;

	private final int mask;
	private final double offset;

	public LabelInfo(final int mask, final double offset)
	{
		this.mask = mask;
		this.offset = offset;
	}

	@Override
	public final Object createDefaultParameter()
	{
		// Nine steps: 1, 2, 4, ... 256. For example, mask 12 (EAST|WEST) returns EAST.
		for (int place = SOUTH; place <= CENTER; place <<= 1)
		{
			if ((mask & place) != 0)
			{
				return Integer.valueOf(place);
			}
		}
		// An empty mask allows nothing; the label then stands in the center.
		return Integer.valueOf(CENTER);
	}

	@Override
	public final LabelShape createLabelBox(final Size size, final Bounds4 node, final Object parameter)
	{
		// A parameter that is not an Integer uses the default place. An Integer that is not a
		// single place, e.g. 3, falls to the default branch below and lands south.
		final int place = parameter instanceof Integer ? ((Integer) parameter).intValue() : ((Integer) createDefaultParameter()).intValue();
		final double w = size.width;
		final double h = size.height;
		final double left = node.getX();
		final double top = node.getY();
		final double right = left + node.getWidth();
		final double bottom = top + node.getHeight();
		final double cx = left + node.getWidth() / 2;
		final double cy = top + node.getHeight() / 2;
		double x;
		double y;
		// (x, y) is the center of the label box. Example: a 40x10 label SOUTH of the node
		// (0, 0, 100, 50) with offset 2 gets the center (50, 57).
		switch (place)
		{
		case NORTH:
			x = cx;
			y = top - offset - h / 2;
			break;
		case EAST:
			x = right + offset + w / 2;
			y = cy;
			break;
		case WEST:
			x = left - offset - w / 2;
			y = cy;
			break;
		case SOUTH_EAST:
			x = right + offset + w / 2;
			y = bottom + offset + h / 2;
			break;
		case SOUTH_WEST:
			x = left - offset - w / 2;
			y = bottom + offset + h / 2;
			break;
		case NORTH_EAST:
			x = right + offset + w / 2;
			y = top - offset - h / 2;
			break;
		case NORTH_WEST:
			x = left - offset - w / 2;
			y = top - offset - h / 2;
			break;
		case CENTER:
			x = cx;
			y = cy;
			break;
		// SOUTH has no case of its own and is handled here, together with unknown values.
		default:
			x = cx;
			y = bottom + offset + h / 2;
			break;
		}
		// The box is always upright and is built at the origin first; setCenter then moves its
		// anchor so that its center is (x, y).
		final LabelShape box = new LabelShape(0, 0, w, h);
		box.setCenter(x, y);
		return box;
	}

	@Override
	public final LinkedNodeList createCandidates(final Label2 label, final Bounds4 node)
	{
		// An empty mask gives an empty list. Each candidate uses the size of the label's current
		// box and is flagged as a model position.
		final LinkedNodeList list = new LinkedNodeList();
		final Size size = label.getLabelBox().getSize();
		for (int place = SOUTH; place <= CENTER; place <<= 1)
		{
			if ((mask & place) != 0)
			{
				final Integer parameter = Integer.valueOf(place);
				list.add(new LabelPlacement(createLabelBox(size, node, parameter), parameter, label, true));
			}
		}
		return list;
	}

	// The allowed place whose box center lies nearest to the center of the given box.
	@Override
	public final Object computeParameter(final LabelShape box, final Bounds4 node)
	{
		final Point center = box.getCenter();
		// Only width and height are reused, so every compared box is upright with that size even
		// if the given box is turned.
		final Size size = new Size(box.width, box.height);
		// Starting from the default means an empty mask still returns CENTER.
		Object best = createDefaultParameter();
		double bestDistance = Double.MAX_VALUE;
		for (int place = SOUTH; place <= CENTER; place <<= 1)
		{
			if ((mask & place) == 0)
			{
				continue;
			}
			final Integer parameter = Integer.valueOf(place);
			final double distance = Point.distance(center, createLabelBox(size, node, parameter).getCenter());
			// Strict less keeps the lower bit on ties: with mask SOUTH|NORTH, a box centered on
			// the node is equally far from both places and gets SOUTH.
			if (distance < bestDistance)
			{
				bestDistance = distance;
				best = parameter;
			}
		}
		return best;
	}
}
