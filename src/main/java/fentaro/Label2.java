/*
 * Describes a layout label through a few core methods (owner model, oriented box, style bounds,
 * user data, model parameter); every default method forwards to one of them, so implementers
 * provide only those and the aliases stay consistent.
 */
package fentaro;

/**
 * A node or edge label as the layout sees it: its model (owner), its oriented box and free user
 * data. The other getters are views of these.
 */
public interface Label2 extends Placeable
{
	LabelModel getOwner();

	LabelShape getLabelBox();

	Bounds3 getStyle();

	Object getUserData();

	void setUserData(Object data);

	// The parameter of the model that describes where the box stands.
	Object getModelParameter();

	void setModelParameter(Object parameter);

	default Object getParameter()
	{
		return getModelParameter();
	}

	default void setParameter(final Object parameter)
	{
		setModelParameter(parameter);
	}

	default LabelModel getModel()
	{
		return getOwner();
	}

	default LabelModel model()
	{
		return getOwner();
	}

	default LabelModel getLabelModel()
	{
		return getOwner();
	}

	default LabelShape getShape()
	{
		return getLabelBox();
	}

	default LabelShape shape()
	{
		return getLabelBox();
	}

	default LabelShape getLabelShape()
	{
		return getLabelBox();
	}

	default LabelShape getLayout()
	{
		return getLabelBox();
	}

	default LabelShape getOrientedBox()
	{
		return getLabelBox();
	}

	default LabelShape orientedBox()
	{
		return getLabelBox();
	}

	/**
	 * Size, center and anchor are read from the box at each call, so they follow later moves.
	 */
	default Size getSize()
	{
		return getLabelBox().getSize();
	}

	default Size size()
	{
		return getSize();
	}

	default Point getCenter()
	{
		return getLabelBox().getCenter();
	}

	default Point getAnchor()
	{
		return getLabelBox().getAnchor();
	}

	// Upper left corner of the bounds of the box.
	default double getX()
	{
		return getLabelBox().getBounds().originX;
	}

	default double getY()
	{
		return getLabelBox().getBounds().originY;
	}

	// Moves the box so that the upper left corner of its bounds is p.
	default void setPosition(final Point p)
	{
		Bounds3 b = getLabelBox().getBounds();
		// Translates by the difference: bounds at (4, 6) and p at (10, 10) move the box by (6, 4);
		// the bounds are read once, before the move.
		getLabelBox().translate(p.x - b.originX, p.y - b.originY);
	}

	// Clockwise angle of the up vector against the upright direction, in radians.
	default double getAngle()
	{
		LabelShape s = getLabelBox();
		// An up vector (0, -1) gives atan2(0, 1) = 0, and (1, 0) gives π/2.
		return Math.atan2(s.dirX, -s.dirY);
	}

	default Object value()
	{
		return getUserData();
	}

	default Object getContent()
	{
		return getUserData();
	}

	/**
	 * getData and getValue cast the user data to Integer, so other types throw ClassCastException,
	 * while null comes back as null.
	 */
	default Integer getData()
	{
		return (Integer) getUserData();
	}

	default Integer getValue()
	{
		return (Integer) getUserData();
	}
}
