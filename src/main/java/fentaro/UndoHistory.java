package fentaro;

/**
 * An undo/redo history. The entries are kept in a list that starts with a
 * sentinel entry, which is never returned by undo(). A cursor marks the
 * current entry; undo and redo only move the cursor, and adding an entry
 * first removes all entries that were undone.
 */
public final class UndoHistory {

  /**
   * The first node is the sentinel. A cursor on the sentinel means nothing is left to undo.
   */
  private LinkedNodeList entries = new LinkedNodeList();
  private ListNode2 cursor;
  private ListNode2 sentinel;

  private int limit = Integer.MAX_VALUE;

  /**
   * Constructs a new empty history without a practical size limit.
   */
  public UndoHistory() {
    reset();
  }

  /**
   * Returns the maximum number of Undoable entries that will be stored by this UndoHistory.
   *
   * @return the maximum size of the history
   * @see #setLimit
   */
  private int getLimit() {
    return limit;
  }

  /**
   * Sets the maximum number of Undoable entries that will be stored by this UndoHistory
   * and trims the history to that size.
   *
   * @param limitValue the maximum size of the history
   * @see #getLimit
   */
  private void setLimit( int limitValue ) {
    limit = limitValue;
    trim( limit );
  }

  /**
   * Appends a new Undoable after the current cursor position and moves the cursor to it.
   * All undone operations are removed first. Afterwards the history is trimmed to the limit.
   *
   * @param entry the Undoable to add.
   */
  private void push( Undoable entry ) {
    // Remove the entries after the cursor, i.e. the undone operations.
    for (ListNode2 q = entries.tail; q != cursor; q = q.prev) {
      entries.unlinkNode( q );
    }
    entries.insertAfter( entry, cursor );
    cursor = cursor.next;
    trim( limit );
  }

  /**
   * Returns true if undo() can be called successfully
   *
   * @return true if undo() can be called successfully
   * @see #undo
   */
  private boolean canUndo() {
    return cursor != sentinel;
  }

  /**
   * Removes the entries from the end of the history back to the given entry, which itself
   * stays. If the entry under the cursor would be removed, the history is reset() instead.
   *
   * @param entry the entry to stop at
   * @see #reset()
   */
  private void removeEntry( Undoable entry ) {
    // If entry is absent, everything after the sentinel is removed.
    ListNode2 lp = entries.tail;
    while (lp != sentinel && lp.value != entry) {
      entries.unlinkNode( lp );
      if (lp == cursor) {
        reset();
        return;
      }
      lp = lp.prev;
    }
  }

  /**
   * Clears the history. The value under the cursor, if any, becomes the value
   * of the new sentinel entry.
   */
  private void reset() {
    entries.clear();
    Object currentObject = cursor != null ? cursor.value : null;
    // The sentinel keeps the current value, so current() returns the same object after a reset.
    cursor = sentinel = entries.addFirst( currentObject );
  }

  /**
   * Returns the entry under the cursor and moves the cursor back.
   *
   * @return the undoable, if the history was not empty, otherwise null.
   */
  private Undoable undo() {
    if (canUndo()) {
      Object undoable = cursor.value;
      cursor = cursor.prev;
      return (Undoable) undoable;
    }
    return null;
  }

  /**
   * Returns true if there is an entry after the cursor to be redone.
   */
  private boolean canRedo() {
    return cursor.next != null;
  }

  /**
   * Moves the cursor forward and returns the entry there. If there is no operation to be
   * redone, it returns null.
   */
  private Undoable redo() {
    if (canRedo()) {
      cursor = cursor.next;
      return (Undoable) cursor.value;
    }
    return null;
  }

  /**
   * Returns the element under the cursor.
   *
   * @return the element under the cursor.
   */
  private Object current() {
    return cursor.value;
  }

  private boolean isCurrent( Object undoHierarchy ) {
    return cursor.value == undoHierarchy;
  }

  // Removes the oldest entries first, then undone entries, until at most maxEntries remain.
  private void trim( int maxEntries ) {
    // A limit of zero or less empties the history.
    if (maxEntries <= 0) {
      reset();
      return;
    }
    // The sentinel is not counted. The oldest entries go first, and each dropped value moves into
    // the sentinel. Example: limit 2 turns [s, A, B, C] with the cursor on C into [s(A), B, C].
    while (entries.size() - 1 > maxEntries) {
      if (entries.head.next != cursor) {
        ListNode2 n = entries.head.next;
        Object p = entries.unlinkNode( n );
        sentinel.value = p;
      } else {
        break;
      }
    }
    if (entries.size() - 1 > maxEntries) {
      if (entries.head.next == cursor) {
        ListNode2 n = entries.head.next;
        Object p = entries.unlinkNode( n );
        sentinel.value = p;
        // The sentinel now holds the cursor's old value, so current() is unchanged.
        cursor = sentinel;
      }
    }
    // Only undone entries remain to drop. Reaching the cursor resets the history.
    while (entries.size() - 1 > maxEntries) {
      ListNode2 n = entries.tail;
      if (n == cursor) {
        reset();
        return;
      }
      entries.unlinkNode( n );
    }
  }
}
// EOF
