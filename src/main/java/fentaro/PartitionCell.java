/*
 * Plain mutable record for one lane of a partition grid; the setters only write fields, and
 * several are aliases, with the inset and padding setters sharing leading and trailing and both
 * minimum setters sharing minimum.
 */
package fentaro;

/**
 * A column of a partition grid (swimlanes): its index, its place and size along the axis, the
 * insets before and after its content, its minimum size and weight, and the values the layout
 * computes for it. PartitionRow is the same for a row.
 */
public class PartitionCell implements Comparable
{
	/**
	 * 0 when the no-argument constructor is used.
	 */
	public int index;
	// nesting level of the lane
	public int level;
	public boolean flag;
	public double position;
	// Size of the column; size, length and width all hold it, setSize sets them together.
	public double size;
	public double length;
	public double width;
	public double leading;
	public double trailing;
	public double minimum;
	/**
	 * Defaults to 1; the other numeric fields start at 0.
	 */
	public double weight = 1d;
	public double start;
	public double end;
	public double baseStart;
	public double baseEnd;
	public double savedPosition;
	public double savedSize;
	public double layoutPosition;
	public double layoutWidth;

	public PartitionCell()
	{
	}

	public PartitionCell(final int index)
	{
		this.index = index;
	}

	/**
	 * Writing size directly leaves length and width unchanged, so this setter is the way to keep
	 * all three equal.
	 */
	public final void setSize(final double size)
	{
		this.size = size;
		this.length = size;
		this.width = size;
	}

	public final void setLeadingInset(final double inset)
	{
		this.leading = inset;
	}

	public final void setTrailingInset(final double inset)
	{
		this.trailing = inset;
	}

	public final void setLeading(final double inset)
	{
		this.leading = inset;
	}

	public final void setTrailing(final double inset)
	{
		this.trailing = inset;
	}

	public final void setPaddingBefore(final double inset)
	{
		this.leading = inset;
	}

	public final void setPaddingAfter(final double inset)
	{
		this.trailing = inset;
	}

	public final void setMinimumSize(final double minimum)
	{
		this.minimum = minimum;
	}

	public final void setMinimum(final double minimum)
	{
		this.minimum = minimum;
	}

	public final void setWeight(final double weight)
	{
		this.weight = weight;
	}
	// Cells sort by index.
	@Override
	public int compareTo(final Object other)
	{
		// Integer.compare avoids the overflow a subtraction of indices could hit; rows compare
		// with cells by index alone, and any other argument type throws ClassCastException.
		return Integer.compare(this.index, ((PartitionCell) other).index);
	}
}
