/*
 * Pairs one partition row with one column cell; both are fixed at construction.
 */
package fentaro;

/**
 * One cell of the partition grid a node is bound to: a row and a column cell.
 */
public class GroupMember {
	public final PartitionRow row;
	public final PartitionCell cell;

	public GroupMember(PartitionRow row, PartitionCell cell) {
		this.row = row;
		this.cell = cell;
	}
}
