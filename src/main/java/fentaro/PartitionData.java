/*
 * Lets callers ask a node's partition for its grid row.
 */
package fentaro;

/**
 * The partition a node is assigned to; getRow gives its row of the partition grid, null when the
 * node is in no row.
 */
interface PartitionData
{
	PartitionRow getRow();
}
