/*
 * Sorted insertion takes two calls: findCell walks from the head to the last cell not greater than
 * the new value, and insert puts the value after that cell. removeRange drops a run of cells.
 */
package fentaro;

/**
 * A list of Comparable values kept in ascending order by the caller: new values go in right after
 * a cell found with findCell.
 */
public class SortedList extends LinkedNodeList {

	public SortedList() {
		super();
	}

	/** The last cell whose value is not greater than target, or null if there is none. */
	public final ListNode2 findCell(Comparable target) {
		ListNode2 found = null;
		for (ListNode2 cell = head; cell != null; cell = cell.next()) {
			// The walk stops at the first greater value, so a new value goes after its equals;
			// with 1, 3, 3, 5 and target 3 the second 3 is returned.
			if (target.compareTo(cell.value) < 0) {
				break;
			}
			found = cell;
		}
		return found;
	}

	/** Inserts value right after cell and returns its new cell. */
	public final ListNode2 insert(ListNode2 cell, Object value) {
		return insertAfter(value, cell);
	}

	/** Removes the cells from first up to and including last; without last only first goes. */
	public final void removeRange(ListNode2 first, ListNode2 last) {
		ListNode2 cell = first;
		while (cell != null) {
			ListNode2 next = cell.next();
			// If last is never reached, the walk runs to the end of the list and removes
			// everything from first on.
			boolean end = last == null || cell == last;
			removeNode(cell);
			if (end) {
				break;
			}
			cell = next;
		}
	}
}
