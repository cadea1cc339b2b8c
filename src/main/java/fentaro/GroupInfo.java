/*
 * Records the partition cells a node is bound to, as GroupMember entries kept in the order they
 * were added. add sets multi as soon as a second entry arrives. row() and cell() read the earliest
 * entry and return null while there is none.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The grid cells a node is bound to. A node spanning several cells is multi and keeps all its
 * cells as GroupMembers; a node in one cell answers row() and cell(). groupIndex numbers the
 * group the node belongs to.
 */
public class GroupInfo {
	public final Collection members = new ArrayList();
	public boolean multi;
	public int groupIndex;

	public GroupInfo() {
	}

	/**
	 * Adds its single entry without setting multi, which stays false as add would leave it for one
	 * cell.
	 */
	public GroupInfo(PartitionRow row, PartitionCell cell) {
		this.members.add(new GroupMember(row, cell));
	}

	/**
	 * Starts with no members, so row() and cell() return null until add is called.
	 */
	public GroupInfo(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	/** Adds a cell; with more than one cell the node is multi. */
	public final void add(PartitionRow row, PartitionCell cell) {
		this.members.add(new GroupMember(row, cell));
		this.multi = this.members.size() > 1;
	}

	private GroupMember first() {
		return this.members.isEmpty() ? null : (GroupMember) this.members.iterator().next();
	}

	public final PartitionRow row() {
		GroupMember m = this.first();
		return m == null ? null : m.row;
	}

	public final PartitionCell cell() {
		GroupMember m = this.first();
		return m == null ? null : m.cell;
	}
}
