/*
 * A record with public fields that is itself the label box (box refers to this). The four-argument
 * constructor also builds the shape and origin from the box. The no-argument one leaves layout
 * null and origin at its default.
 */
package fentaro;

/**
 * Layout of one edge label: its box (x, y, width, height), its oriented shape, a reference point
 * (origin) and its placement bits: the low three bits of flags, placement, side and kind select
 * the preferred side.
 */
public class EdgeLabelLayout extends Rectangle3
{
	public byte flags;
	public byte placement;
	public byte side;
	public byte kind;
	public byte position;
	public byte alignment;
	public LabelShape layout;
	// the box itself, under the name some callers use
	public final Rectangle3 box = this;
	/**
	 * Each instance gets its own origin rectangle, but only the four-argument constructor moves it
	 * to (x, y).
	 */
	public Rectangle3 origin = new Rectangle3();

	public EdgeLabelLayout()
	{
	}

	public EdgeLabelLayout(final double x, final double y, final double width, final double height)
	{
		super(x, y, width, height);
		// The shape is placed at y + height, not y. A box at (2,5) sized 4 by 3 gives a LabelShape
		// at (2,8) sized 4 by 3.
		this.layout = new LabelShape(x, y + height, width, height);
		this.origin.setLocation(x, y);
	}
}
