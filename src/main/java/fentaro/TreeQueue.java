package fentaro;

import java.util.Comparator;

/**
 * The Class TreeQueue.
 */
abstract class TreeQueue {
  /**
   * The root.
   */
  protected ListNode3 root;
  /**
   * The size.
   */
  protected int size;
  /**
   * The comparator.
   */
  private Comparator comparator;

  /**
   * Instantiates a new tree queue.
   *
   * @param comparator the comparator
   */
  public TreeQueue(Comparator comparator) {
    this.comparator = comparator;
  }

  /**
   * Gets the root.
   *
   * @return the root
   */
  private ListNode3 getRoot() {
    return root;
  }

  /**
   * Clear.
   */
  public final void clear() {
    root = null;
  }

  /**
   * Checks if this tree queue is empty.
   *
   * @return true, if is empty
   */
  public final boolean isEmpty() {
    if (root == null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the minimum element of this tree queue.
   *
   * @return the minimum
   */
  public final Object peekMin() {
    if (!isEmpty()) {
      // The minimum is the end of the next chain from the root.
      return minNode(root).value;
    } else {
      return null;
    }
  }

  /**
   * Removes the minimum element.
   *
   * @return the object
   */
  private Object removeMin() {
    if (!isEmpty()) {
      // Removal goes through delete by value, not by node, so equivalent values cannot be told
      // apart here.
      final Object toReturn = minNode(root).value;
      delete(toReturn);
      return toReturn;
    } else {
      return null;
    }
  }

  /**
   * Checks if the tree queue contains the given object.
   *
   * @param o the object
   * @return true, if a node with an equivalent value exists
   */
  public final boolean contains(Object o) {
    if (findNode(o) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gets the size.
   *
   * @return the size
   */
  private int getSize() {
    return size;
  }

  /**
   * Deletes an object from the tree queue.
   *
   * @param o the object
   */
  public abstract void delete(Object o);

  /**
   * Adds an object to the tree queue.
   *
   * @param o the object
   */
  public abstract void add(Object o);

  /**
   * Compares the objects o1 and o2. Returns a negative number if o1 < o2,
   * 0 if o1 = o2 and a positive number if o1 > o2.
   *
   * @param o1 the first object
   * @param o2 the second object
   * @return the comparison result
   */
  protected final int compare(Object o1, Object o2) {
    // The comparator must be consistent: findNode calls it twice per node and relies on both calls
    // agreeing.
    return comparator.compare(o1, o2);
  }

  /**
   * Finds a node with a given object value. If there exists more than one equivalent objects then
   * the first found node will be returned.
   *
   * @param v the searched value
   * @return the node
   */
  protected final ListNode3 findNode(Object v) {
    // Smaller values lie along next and larger ones along child, so next acts as the left link and
    // child as the right.
    ListNode3 nodePtr = root;
    while (nodePtr != null) {
      if (compare(v, nodePtr.value) < 0) {
        nodePtr = nodePtr.next;
      } else {
        if (compare(v, nodePtr.value) > 0) {
          nodePtr = nodePtr.child;
        } else {
          return nodePtr;
        }

      }
    }
    return nodePtr;
  }

  /**
   * Swap values.
   *
   * @param n1 the first node
   * @param n2 the second node
   */
  protected static void swapValues(ListNode3 n1, ListNode3 n2) {
    Object d = n1.value;
    n1.value = n2.value;
    n2.value = d;
  }

  /**
   * Returns a node containing a minimum object value.
   *
   * @param n the root node
   * @return the list node3
   */
  protected static ListNode3 minNode(ListNode3 n) {
    ListNode3 node = n;
    // n must not be null; following next reaches the smallest value in the subtree.
    while (node.next != null) {
      node = node.next;
    }
    return node;
  }

  /**
   * Returns a successor.
   *
   * @param n the n
   * @return the list node3
   */
  private static ListNode3 successor(ListNode3 n) {
    // With a child subtree, the successor is its smallest node.
    if (n.child != null) {
      return minNode(n.child);
    }

    // Otherwise, climb via prev while arriving from a child link. The first ancestor reached from
    // its next side is the successor, or the result is null after the largest value.
    ListNode3 y = n.prev;
    while (y != null && n == y.child) {
      n = y;
      y = y.prev;
    }
    return y;
  }

  /**
   * Collects the values in order and returns a cursor over them.
   *
   * @return the list listCursor
   */
  private ListCursor toImmutableSet() {
    TreeQueue me = this;
    // A new list is filled, so later tree changes do not alter what the returned cursor walks.
    LinkedNodeList result = new LinkedNodeList();
    if (me.root != null) {
      me.collect(me.root, result);
    }
    return result.cursor();
  }

  /**
   * To list.
   *
   * @return the linked node list
   */
  private LinkedNodeList toList() {
    LinkedNodeList result = new LinkedNodeList();
    if (root != null) {
      collect(root, result);
    }
    return result;
  }

  /**
   * @param n initial node
   * @param l result list
   */
  private void collect(ListNode3 n, LinkedNodeList l) {
    // In-order walk: the next subtree, then the node, then on to child by looping rather than
    // recursing, so recursion depth grows only with next links.
    do {
      if (n.next != null) {
        collect(n.next, l);
      }
      l.add(n.value);
      n = n.child;
    } while (n != null);
  }
}
