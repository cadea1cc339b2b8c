/*
 * Adds height fields to a column; setSize comes from PartitionCell and leaves height untouched.
 */
package fentaro;

/**
 * A row of a partition grid: the members of PartitionCell, with height naming the size.
 */
public class PartitionRow extends PartitionCell
{
	public double height;
	public double layoutHeight;

	public PartitionRow()
	{
	}

	public PartitionRow(final int index)
	{
		super(index);
	}
}
