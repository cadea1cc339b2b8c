package fentaro;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

/**
 * A doubly linked list which can contain duplicate elements.  Element
 * removal and containment testing use <code>==</code> or
 * <code>equals()</code>.
 *
 * <p>This class does not synchronize the collection.  Use the
 * <code>synchronizedCollection</code> method of the
 * <code>Collections</code> class to create a synchronized collection.
 *
 */
public class LinkedNodeList implements Collection, List {

    /**
     * The head of the list; the first element, null if the list is empty.
     */
    public ListNode2 head;

    /**
     * The tail of the list; the last element, null if the list is empty.
     */
    public ListNode2 tail;

    /**
     * Indicates the number of elements in the collection.
     */
    int count;

    /**
     * Indicates how many times the list has been changed, for
     * the benefit of iterators.
     */
    int modCount;

    static {
        // Runs once when the class is loaded. The new instance is discarded, so only the effects
        // of the DebugLog constructor matter.
        new DebugLog();
    }

    /**
	 * Constructs an empty <code>LinkedNodeList</code> object.
	 */
    public LinkedNodeList() {
        // The counter starts at Integer.MIN_VALUE. Iterators only compare it for equality, so its
        // starting value and any wrap-around are harmless.
        this.modCount = Integer.MIN_VALUE;
    }

    /**
	 * Creates a <code>LinkedNodeList</code> containing the elements in the
	 * specified collection. The order is that in which they are return by the
	 * collections iterator. The performance of this operator is O(n).
	 *
	 * @param collection
	 *            The initial collection
	 */
    public LinkedNodeList(Collection collection) {
        this(collection.iterator());
    }

    /**
	 * Creates a <code>LinkedNodeList</code> containing the elements
	 * extracted from an iterator. The order is that in which they are return by
	 * the iterator. The performance of this operator is O(n).
	 *
	 * @param iterator
	 *            The values used to initialise the list
	 */
    public LinkedNodeList(Iterator iterator) {
        Object val;
        while (iterator.hasNext()) {
            val = iterator.next();
            addLast(val);
        }
        // Reset after the adds so a freshly built list starts from the same counter value whatever
        // its contents.
        this.modCount = Integer.MIN_VALUE;
    }

    /**
	 * Constructs a list containing all the values of the cursor, starting
	 * from its first position.
	 *  
	 * @param i
	 *            The cursor that contains the values for the initial contents of 
	 *            the new list.
	 */
    public LinkedNodeList(ListCursor i) {
        // The cursor is rewound first, whatever its position, and is left past the last node.
        for (i.moveToFirst(); i.hasCurrent(); i.advance()) this.addLast(i.current());
        this.modCount = Integer.MIN_VALUE;
    }

    /**
	 * Creates a list containing the elements extracted from a
	 * cursor which pass the filter. The order is that in which the cursors
	 * next element appears. The performance of this operator is O(n).
	 *
	 * @param i
	 *            The cursor that contains the values for the initial contents of
	 *            the new list.
	 * @param f
	 *            A filter that selects the elements included in
	 *            the list.
	 */
    public LinkedNodeList(NodeCursor i) {
        this((ListCursor) i);
    }

    public LinkedNodeList(EdgeCursor i) {
        this((ListCursor) i);
    }

    public LinkedNodeList(ListCursor i, PropertyReader f) {
        // The filter and the copy both call current(), so the cursor's value is read twice per
        // accepted element.
        for (i.moveToFirst(); i.hasCurrent(); i.advance()) if (f.getBoolean(i.current())) this.addLast(i.current());
        this.modCount = Integer.MIN_VALUE;
    }

    /**
	 * Creates a <code>LinkedNodeList</code> containing the elements
	 * in the supplied <code>array</code>.  The order is as in the specified
	 * <code>array</code>, with the first element of the array the first
	 * element of the list.
	 *
	 * <p>The time taken is proportional to the size of the array.
	 *
	 * @param array  the elements to be added to the list
	 */
    public LinkedNodeList(Object[] array) {
        // Walking the array backwards with addFirst preserves its order: {a, b, c} adds c, then b,
        // then a, giving [a, b, c].
        for (int i = array.length - 1; i >= 0; i--) {
            this.addFirst(array[i]);
        }
        this.modCount = Integer.MIN_VALUE;
    }

    //--------------- Methods ----------------------------------------------------
    /**
	 * Inserts the given value at the beginning of the list.
	 *
	 * @param val The value to prepend to the list.
	 *
	 * @return The node inserted.
	 */
    public final ListNode2 addFirst(Object val) {
        ListNode2 n = newNode(val);
        if (this.head == null) {
            this.tail = n;
            this.head = n;
        } else {
            this.head.prev = n;
            n.next = this.head;
            this.head = n;
        }
        this.count++;
        this.modCount++;
        return n;
    }

    /**
	 * Inserts the given value at the end of the list.
	 *
	 * @param val
	 *            The value to append to to the list.
	 * @return The node inserted.
	 */
    public final ListNode2 addLast(Object val) {
        ListNode2 n = newNode(val);
        if (this.tail == null) {
            this.head = n;
            this.tail = n;
        } else {
            this.tail.next = n;
            n.prev = this.tail;
            this.tail = n;
        }
        this.count++;
        this.modCount++;
        return n;
    }

    /**
	 * Links v as last node of the list.
	 *
	 * @param v
	 *            the v to add.
	 */
    public final void linkLast(ListNode2 v) {
        // The links of v are cleared before it is attached, but any list it was still linked into
        // is not updated, so v must already be unlinked.
        v.prev = null;
        v.next = null;
        if (tail == null) {
            this.tail = v;
            this.head = v;
        } else {
            this.tail.next = v;
            v.prev = this.tail;
            this.tail = v;
        }
        this.modCount++;
        this.count++;
    }

    /**
	 * Links v as first node of the list.
	 *
	 * @param v
	 *            the v to add.
	 */
    public final void linkFirst(ListNode2 v) {
        v.prev = null;
        v.next = null;
        if (this.head == null) {
            this.tail = v;
            this.head = v;
        } else {
            this.head.prev = v;
            v.next = this.head;
            this.head = v;
        }
        this.modCount++;
        this.count++;
    }

    /**
	 * Ensures that this collection contains the specified value (optional
	 * operation).
	 */
    @Override
    public boolean add(Object o) {
        this.addLast(o);
        return (true);
    }

    /**
	 * Adds all the elements in the specified collection to this collection (optional
	 * operation).
	 */
    @Override
    public boolean addAll(Collection c) {
        boolean result = false;
        // Another LinkedNodeList is walked node by node, skipping its iterator and modification
        // checks. Because add always succeeds, the result is true exactly when c has elements.
        if (c instanceof LinkedNodeList) {
            ListNode2 n = ((LinkedNodeList) c).head;
            int k = ((LinkedNodeList) c).count;
            while (n != null && k-- > 0) {
                if (this.add(n.value)) result = true;
                n = n.next;
            }
        } else {
            Iterator i = c.iterator();
            while (i.hasNext()) {
                if (this.add(i.next())) result = true;
            }
        }
        return (result);
    }

    /**
	 * Adds all the elements from the specified cursor, starting at its
	 * current position.
	 *
	 * @param i The cursor from which values will be added from
	 */
    public final void addAllFrom(ListCursor i) {
        // Copying starts at the cursor's current position, not its first, and leaves the cursor
        // past the last node.
        while (i.hasCurrent()) {
            this.addLast(i.current());
            i.advance();
        }
    }

    /**
	 * Inserts the given value before the given node. If the <code>node</code>
	 * reference is not a node in this list, a <code>NullPointerException</code>
	 * may be thrown.
	 *
	 * <p>
	 * The parameter <code>node</code> can be <code>null</code>, and thus
	 * <code>insertBefore(val, null)</code> adds the value to the end of the
	 * list.
	 *
	 * @param val
	 *            the value to insert into the list.
	 * @param node
	 *            The node before which the <code>val</code> is to be inserted,
	 *            may be <code>null</code>.
	 * @return The node inserted.
	 */
    public final ListNode2 insertBefore(Object val, ListNode2 node) {
        // The head test comes first, so on an empty list a null node matches it and addFirst runs.
        // Elsewhere a null node means append.
        if (node == this.head) return (this.addFirst(val));
        if (node == null) return (this.addLast(val));
        ListNode2 n = newNode(val);
        this.linkBefore(n, node);
        return n;
    }

    /**
	 * Links <code>v</code> in before <code>n</code>.
	 *
	 * @param v
	 *            the v to link in.
	 * @param n
	 *            the position to link before, null for the first position.
	 */
    public final void linkBefore(ListNode2 v, ListNode2 n) {
        // Here null means the first position, unlike insertBefore, where a null node appends.
        if (n == null) {
            linkFirst(v);
            return;
        }
        if (n == this.head) {
            linkFirst(v);
            return;
        }
        // An empty list takes the first branch. Otherwise n must be a node of this list, and since
        // n is not the head its predecessor exists.
        if (this.tail == null) {
            v.prev = null;
            v.next = null;
            this.tail = v;
            this.head = v;
        } else {
            ListNode2 pred = n.prev;
            n.prev = v;
            v.next = n;
            pred.next = v;
            v.prev = pred;
        }
        this.count++;
        this.modCount++;
    }

    /**
	 * Links <code>v</code> in after <code>n</code>.
	 * @param v
	 *            the v to link in.
	 * @param n
	 *            the position to link after, null for the last position.
	 */
    public final void linkAfter(ListNode2 v, ListNode2 n) {
        // Here null means the last position, unlike insertAfter, where a null node prepends.
        if (n == null) {
            linkLast(v);
            return;
        }
        if (n == this.tail) {
            linkLast(v);
            return;
        }
        if (this.head == null) {
            v.prev = null;
            v.next = null;
            this.tail = v;
            this.head = v;
        } else {
            ListNode2 succ = n.next;
            n.next = v;
            v.next = succ;
            succ.prev = v;
            v.prev = n;
        }
        this.count++;
        this.modCount++;
    }

    /**
	 * Inserts the given value after the given node. If the <code>node</code>
	 * reference is not a node in this list, a <code>NullPointerException</code>
	 * may be thrown.  The insertion point can be found with
	 * {@link #nextOf} and {@link #prevOf}, or with a {@link ListCursor}.
	 *
	 * <p>
	 * The parameter <code>node</code> can be <code>null</code>, and thus
	 * <code>insertAfter(val, null)</code> add the value to the head of the
	 * list.
	 *
	 * @param val
	 *            the value to insert into the list.
	 * @param node
	 *            The node after which the <code>val</code> is to be inserted,
	 *            may be <code>null</code>.
	 * @return The node inserted.
	 */
    public final ListNode2 insertAfter(Object val, ListNode2 node) {
        // The tail test comes first, so on an empty list a null node matches it and addLast runs.
        if (node == this.tail) return (this.addLast(val));
        if (node == null) return (this.addFirst(val));
        ListNode2 n = newNode(val);
        this.linkAfter(n, node);
        return (n);
    }

    /**
	 * Returns the number of elements in this collection.
	 */
    @Override
    public int size() {
        return (this.count);
    }

    /**
	 * Returns <tt>true</tt> if this collection contains no elements.
	 */
    @Override
    public boolean isEmpty() {
        if (this.count == 0) {
            return (true);
        }
        return (false);
    }

    /**
	 * Removes all elements from the list.
	 *
	 */
    @Override
    public void clear() {
        // Only the ends are dropped. The old nodes keep their links to each other, so a cursor
        // already on one of them can still walk the old chain. The counter moves only when
        // something was removed.
        if (this.count > 0) {
            this.tail = null;
            this.head = null;
            this.count = 0;
            this.modCount++;
        }
    }

    /**
	 * Returns the value of the first element of the list without unlinking
	 * this from the list.
	 *
	 * @return the current value of the first element.
	 */
    public Object peekFirst() {
        // On an empty list head is null, so this throws NullPointerException rather than returning
        // null.
        return (this.head.value);
    }

    /**
	 * Removes the first element from this list and returns its value.
	 *
	 * @return the value of the removed first element.
	 */
    public Object pollFirst() {
        Object v = this.head.value;
        unlink(this.head);
        return (v);
    }

    /**
	 * Inserts the given value at the front of the list and returns the list node.
	 *
	 * @param value
	 *            The value to prepend to the list.
	 * @return The node added to the list.
	 */
    private ListNode2 prependNode(Object value) {
        return addFirst(value);
    }

    /**
	 * Returns the first value in the list.  The list is unchanged.
	 *
	 * <p>
	 * An error is thrown if the list has no values.
	 */
    private Object firstValue() {
        return (this.head.value);
    }

    /**
	 * Returns the last value in the list.  The list is unchanged.
	 *
	 * <p>
	 * An error is thrown if the list has no values.
	 */
    private Object lastValue() {
        return (this.tail.value);
    }

    /**
	 * Removes the end element from this list and returns the value.
	 *
	 * @return the value of the removed last element.
	 */
    public Object pollLast() {
        return (this.unlink(this.tail));
    }

    /**
	 * Returns the last node contained in the list, or <code>null</code> if
	 * the list is empty.
	 */
    private ListNode2 lastNode() {
        return this.tail;
    }

    /**
	 * Return the value of the list at a given index.
	 *
	 * @param i The index of the object to retrieve
	 * @return The value at position specified if it exists, otherwise
	 * null (no error)
	 */
    public final Object valueAt(int i) {
        // Out-of-range indexes return null, which cannot be told apart from a stored null.
        if (i < 0 || i >= size()) return (null);
        int index = 0;
        ListNode2 n = this.head;
        while (n != null) {
            if (i == index) return (n.value);
            n = n.next;
            index++;
        }
        return (null);
    }

    /**
	 * Find the index of a specified object, determined by testing each value in
	 * the list for equivalence to the supplied value by using a straight equals
	 * test.
	 *
	 * @param val The value to test for ( o1 == val || o1.equals( val ) )
	 * @return the index of the first occurance, or -1 if no match
	 */
    @Override
    public int indexOf(Object val) {
        int index = 0;
        ListNode2 n = this.head;
        while (n != null) {
            // The identity test matches a null val against null entries. Otherwise the stored
            // element's equals is asked, not val's.
            if (n.value == val || (n.value != null && n.value.equals(val))) return (index);
            n = n.next;
            index++;
        }
        return (-1);
    }

    /**
	 * Returns the first node of this list, which may be used as an argument
	 * by <code>nextOf, prevOf</code> and their derivatives.
	 */
    public final ListNode2 firstNode() {
        return this.head;
    }

    /**
	 * Returns the next node in the sequence after the specified <code>node</code>
	 * reference.
	 *
	 * @param n
	 *            A node in the list.
	 * @return the next node in the list, or null (which is not an error)
	 */
    public static ListNode2 nextOf(ListNode2 n) {
        return (n.next);
    }

    /**
	 * Returns the previous node in the sequence that precedes the node
	 * reference to this method.
	 *
	 * @param n
	 *            A node in the list.
	 *
	 * @return the previous node in the list, or null (which is not an error)
	 */
    public static ListNode2 prevOf(ListNode2 n) {
        return (n.prev);
    }

    /**
	 * Returns the next node in the sequence after the specified <code>node</code>
	 * reference.  If there is no next node, then the first node in the list is
	 * returned.
	 *
	 * @param  node A node in the list.
	 * @return the next node in the list
	 */
    public final ListNode2 nextOrFirst(ListNode2 node) {
        if (node.next == null) return this.head;
        return (node.next);
    }

    /**
	 * Returns the previous node in the sequence that precedes the node
	 * reference to this method.  If there is no previous node, then the last
	 * node in the list is returned so that the calls to this method cycle
	 * forever.
	 *
	 * @param  node A node in the list.
	 * @return the previous node in the list
	 */
    public final ListNode2 prevOrLast(ListNode2 node) {
        if (node.prev == null) return this.tail;
        return (node.prev);
    }

    /**
	 * Returns the value of an arbitrary node in the list.
	 *
	 * @param node the node in the list to return the value for.
	 *
	 * @return the value of the node
	 */
    public static Object nodeValue(ListNode2 node) {
        return (node.value);
    }

    /**
	 * Sets the value of an arbitrary node in the list.
	 *
	 * @param node the node to set the value of
	 * @param val The value to set at a node.
	 */
    public static void setNodeValue(ListNode2 node, Object val) {
        node.value = val;
    }

    /**
	 * Removes the first occurrence of the specified element from this collection,
	 * if it is present (optional operation).
	 */
    @Override
    public boolean remove(Object val) {
        ListNode2 result;
        if ((result = this.findNode(val)) != null) {
            this.unlink(result);
            return (true);
        }
        return (false);
    }

    /**
	 * Removes all of this collection's elements that are also contained in the
	 * specified collection (optional operation).
	 */
    @Override
    public boolean removeAll(Collection c) {
        ListNode2 n;
        int before = this.size();
        // Membership tests go through a Set. Any other collection is copied into a HashSet, so
        // each test is a hash lookup. A Set argument keeps its own rules for contains.
        Set s = (c instanceof Set) ? (Set) c : new HashSet(c);
        n = this.head;
        while (n != null) {
            if (s.contains(n.value)) unlink(n);
            // unlink leaves the removed node's next link intact, so the walk continues from it to
            // the old successor.
            n = n.next;
        }
        if (before != this.size()) return (true);
        return (false);
    }

    /**
	 * Retains only the elements in this collection that are contained in the
	 * specified collection (optional operation).
	 */
    @Override
    public boolean retainAll(Collection c) {
        ListNode2 n;
        int before = this.size();
        Set s = (c instanceof Set) ? (Set) c : new HashSet(c);
        n = this.head;
        while (n != null) {
            if (!s.contains(n.value)) unlink(n);
            // As in removeAll, the unlinked node still leads to its old successor.
            n = n.next;
        }
        if (before != this.size()) return (true);
        return (false);
    }

    /**
	 * Unlinks a particular node from the list.  The links of the node itself
	 * are left unchanged.
	 *
	 * @param n The node to unlink.
	 * @return The value extracted.
	 */
    public final Object unlink(ListNode2 n) {
        // n must be in this list. Its own prev and next stay as they were, which lets a walk or
        // cursor step past a node that has just been removed.
        if (n != this.head) {
            n.prev.next = n.next;
        } else {
            this.head = n.next;
        }
        if (n != this.tail) {
            n.next.prev = n.prev;
        } else {
            this.tail = n.prev;
        }
        this.modCount++;
        this.count--;
        return (n.value);
    }

    /**
	 * Removes the node at the current position of the cursor.
	 *
	 * @param index A cursor created by {@link #cursor()}.
	 * @return The value extracted.
	 */
    public final Object removeAt(ListCursor index) {
        // The cursor must be a ListNodeCursor positioned on a node. It stays on the removed node
        // and can still advance to the old successor.
        return (this.unlink(((ListNodeCursor) index).node));
    }

    /**
	 * Returns a new cursor over this list, positioned at the first node.
	 *
	 * @see ListCursor
	 */
    public ListCursor cursor() {
        return new ListNodeCursor(this);
    }

    //----------------- Standard Java Collections Interface ----------------------
    /**
	 * Returns an iterator over this list elements.
	 *
	 * @return An standard Java iterator over this list.
	 */
    @Override
    public Iterator iterator() {
        return new ForwardNodeIterator(this, this.head);
    }
    
    @Override
    public ListIterator listIterator() {
        return new ListNodeIterator(this, 0, this.head);
    }

    /**
	 *  Returns <tt>true</tt> if this collection contains at least one
	 * element <tt>v</tt> such that <tt>e==v</tt> or <tt>e.equals(v)</tt>.
	 */
    @Override
    public boolean contains(Object val) {
        if (findNode(val) != null) return (true);
        return (false);
    }

    /**
	 * Tests for the presence of all elements in the specified collection via
	 * calls to {@link #contains(Object)}.
	 */
    @Override
    public boolean containsAll(Collection c) {
        Iterator i = c.iterator();
        while (i.hasNext()) if (!contains(i.next())) return (false);
        return (true);
    }

    //------------------------------------------------------------------------------
    /**
	 * Locates the first node that contains a value which tests equal
	 * to that supplied.
	 *
	 * @param val
	 *            The value to locate
	 * @return the node found, or <code>null</code> if the value is not in the list.
	 */
    public final ListNode2 findNode(Object val) {
        ListNode2 n = this.head;
        while (n != null) {
            if (n.value == val || (n.value != null && n.value.equals(val))) return (n);
            n = n.next;
        }
        return (null);
    }

    /**
	 * Return a string representation of this list.
	 *
	 * @return The string constructed from all the entries in the list.
	 */
    @Override
    public String toString() {
        StringBuffer v = new StringBuffer(80);
        ListNode2 n;
        v.append('[');
        n = this.head;
        // The tail is appended outside the loop so no separator trails. [1,2,3] prints as
        // "[1,2,3]", and an empty list, with head and tail both null, prints as "[]".
        while (n != this.tail) {
            v.append(n.value);
            v.append(',');
            n = n.next;
        }
        if (this.tail != null) v.append(this.tail.value);
        v.append(']');
        return (v.toString());
    }

    /**
	 * Returns an array containing all of the elements in this list, in order.
	 */
    @Override
    public Object[] toArray() {
        Object[] a = new Object[this.size()];
        int i = 0;
        ListNode2 n = head;
        while (n != null) {
            a[i] = n.value;
            n = n.next;
            i++;
        }
        return (a);
    }

    /**
	 * Returns an array containing all of the elements in this collection.  If
	 * the collection fits in the specified array, it is returned therein.
	 * Otherwise, a new array is allocated with the runtime type of the specified
	 * array and the size of this collection.
	 */
    @Override
    public Object[] toArray(Object a[]) {
        int size = count;
        // A too-small array is replaced by a new one of the same component type and exactly this
        // list's size.
        if (a.length < size) a = (Object[]) Array.newInstance(a.getClass().getComponentType(), size);
        ListNode2 n = this.head;
        int i = 0;
        while (n != null) {
            a[i++] = n.value;
            n = n.next;
        }
        // When the array is longer, one null marks the end: a length-5 array holding 3 elements
        // gets a[3] = null and a[4] left untouched.
        if (a.length > i) a[i] = null;
        return (a);
    }

    /**
	 * Returns a java.util.Vector containing all the values in this list.
	 *
	 * @return A Vector containing all the elements of this list.
	 */
    private Vector toVector() {
        Vector v = new Vector(this.size());
        ListNode2 n = this.head;
        while (n != null) {
            v.addElement(n.value);
            n = n.next;
        }
        return (v);
    }

    /**
	 * Reverses the order of the list in place.
	 */
    public final void reverse() {
        // Each node's links are swapped, so after the swap n.prev holds the old next and the walk
        // still moves forward in the old order.
        ListNode2 n = this.head;
        while (n != null) {
            ListNode2 temp = n.next;
            n.next = n.prev;
            n.prev = temp;
            n = n.prev;
        }
        n = this.head;
        this.head = this.tail;
        this.tail = n;
        this.modCount++;
    }

    /**
	 * Sorts the order of list using {@link Comparisons#sort}.  This operator
	 * incurs the cost of copying the elements into a temporary object array
	 * to pass to the sorting routine; two elements are compared directly.
	 *
	 * @param c Comparator which compares elements in the array.
	 */
    @Override
    public void sort(Comparator c) {
        Object[] a;
        // Two elements with a comparator are swapped in place. A null comparator takes the array
        // path even for two elements.
        if (this.count <= 1) return; else {
            if (count == 2 && c != null) {
                int r = c.compare(this.head.value, this.tail.value);
                if (r > 0) {
                    Object temp = this.head.value;
                    this.head.value = this.tail.value;
                    this.tail.value = temp;
                }
                return;
            }
        }
        a = this.toArray();
        Comparisons.sort(a, c);
        int i = 0;
        ListNode2 n = this.head;
        // Values are moved between nodes while the nodes stay put, so held node references see new
        // values and the modification count is not changed.
        while (n != null) {
            n.value = a[i];
            n = n.next;
            i++;
        }
    }

    /**
	 * Sorts the values in the list using the 'natural ordering' of the object
	 * classes.
	 */
    public final void sortNatural() {
        if (this.count > 1) {
            Object[] a = this.toArray();
            Comparisons.sort(a, null);
            int i = 0;
            ListNode2 n = this.head;
            while (n != null) {
                n.value = a[i];
                n = n.next;
                i++;
            }
        }
    }

    /**
	 * Destructively appends the specified list to the end of this list.
	 * The nodes of the supplied list are moved, not copied, and the
	 * supplied list is left empty.
	 *
	 * @param other The list to concatenate to the end of this list
	 */
    public final void concat(LinkedNodeList other) {
        // The other list is emptied and its counter bumped, so its open iterators fail on next
        // use.
        if (other.count > 0) {
            if (this.head == null) {
                this.head = other.head;
                this.tail = other.tail;
            } else if (other.head != null) {
                this.tail.next = other.head;
                other.head.prev = this.tail;
                this.tail = other.tail;
            }
            this.count += other.count;
            other.tail = null;
            other.head = null;
            other.count = 0;
            other.modCount++;
            this.modCount++;
        }
    }

    /**
	 * Creates a new node holding the given value.
	 *
	 * @return A new instance of a ListNode2 with attached value object.
	 */
    private static ListNode2 newNode(Object value) {
        return (new ListNode2(value));
    }

    //----------------- Standard Java List Interface ----------------------
    /**
	 * Inserts all the elements in the specified collection into this list,
	 * before the element at the indicated position.  The new elements will
	 * appear in the list in the order that they are returned by the specified
	 * collection's iterator.
	 *
	 * @param index The index of the element before which the elements are inserted.
	 * @param c The elements to be inserted into this list.
	 * @return <tt>true</tt> if the specified collection is not empty.
	 * @throws    IndexOutOfBoundsException if the <code>index</code> value is out of range.
	 * @throws    NullPointerException if the specified collection is null.
	 */
    @Override
    public boolean addAll(int index, Collection c) {
        // Elements go before the node at index, each in turn, keeping the order of c. An index
        // equal to the size, including 0 on an empty list, appends the elements.
        if (index == this.count) return (this.addAll(c));
        ListNode2 insertNode = this.nodeAt(index);
        for (Iterator i = c.iterator(); i.hasNext(); ) {
            this.insertBefore(i.next(), insertNode);
        }
        if (!c.isEmpty()) return (true); else return (false);
    }

    /**
	 * Finds the node at a specified index in this list, walking from
	 * whichever end of the list is closer.
	 *
	 * @param index the index of the required node.
	 * @return the node at <code>index</code>.
	 * @exception IndexOutOfBoundsException
	 *                if the index is out of range.
	 * @see #nextOf
	 */
    public final ListNode2 nodeAt(int index) {
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException(Integer.toString(index));
        }
        ListNode2 node = null;
        // The walk starts from the nearer end. With 10 elements, index 6 steps back three times
        // from the tail, while index 5 steps forward five times from the head.
        if (index > this.count / 2) {
            int revIndex = this.count - 1;
            node = this.tail;
            while (revIndex > index) {
                revIndex--;
                node = prevOf(node);
            }
        } else {
            node = this.head;
            while (index > 0) {
                index--;
                node = nextOf(node);
            }
        }
        return (node);
    }

    /**
	 * Returns the index in this list of the last occurrence of the specified
	 * element, or -1 if this list does not contain the element.
	 */
    @Override
    public int lastIndexOf(Object val) {
        int index = this.count - 1;
        ListNode2 n = this.tail;
        while (n != null) {
            if (n.value == val || (n.value != null && n.value.equals(val))) return (index);
            n = n.prev;
            index--;
        }
        return (-1);
    }

    /**
	  * Replaces the element at the specified position in this list with the
	  * specified element (optional operation).
	  */
    @Override
    public Object set(int index, Object o) {
        ListNode2 node = this.nodeAt(index);
        Object retval = node.value;
        node.value = o;
        return retval;
    }

    /**
	 * Removes the element at the specified position in this list (optional operation).
	 * Shifts any subsequent elements to the left (subtracts one from their indices).
	 * Returns the element that was removed from the list.
	 *
	 * <p>
	 * Implementation note: indexing into a linear structure is never a good
	 * idea, but this is done as a matter of compliance only.
	 *
	 * @param index the index of the element to get.
	 * @return the value.
	 * @exception IndexOutOfBoundsException
	 *                if the index is out of range.
	 */
    @Override
    public Object remove(int index) {
        return (this.unlink(this.nodeAt(index)));
    }

    /**
	 * Returns a list iterator over the elements in this list (in proper 
	 * sequence), starting at the specified position in the list.  The 
	 * specified index indicates the first element that would be returned by 
	 * an initial call to the <tt>next</tt> method.
	 *
	 * <p> Implementation note: indexing into a linear structure is never a
	 * good idea, but this is done as a matter of compliance only.
	 *
	 * @param index index of first element to be returned from the
	 *		  list iterator (by a call to the <code>next</code> method).
	 * @return a list iterator of the elements in this list (in proper
	 *	       sequence), starting at the specified position in the list.
	 * @throws    IndexOutOfBoundsException if the index is out of range
	 * @see #listIterator()
	 *
	 */
    @Override
    public ListIterator listIterator(int index) {
        if (index == 0) return (this.listIterator());
        ListNodeIterator li;
        if (index == this.count) {
            // For index == count the iterator is built on the tail and stepped past it with
            // next(), giving nextIndex == count. That step also makes the tail the last returned
            // element for set and remove.
            li = new ListNodeIterator(this, index - 1, this.tail);
            li.next();
        } else li = new ListNodeIterator(this, index, this.nodeAt(index));
        return li;
    }

    /**
	 * Returns the element at the specified position in this list.
	 * <p>
	 * Implementation note: indexing into a linear structure is never a good
	 * idea, but this is done as a matter of compliance only.
	 * @param index the index of the element to get.
	 * @return the value.
	 */
    @Override
    public Object get(int index) {
        return (this.nodeAt(index).value);
    }

    /**
	 * Inserts the specified element at the specified position in this list
	 * (optional operation).  Shifts the element currently at that position
	 * (if any) and any subsequent elements to the right (adds one to their
	 * indices).
	 *
	 * <p>
	 * Implementation note: indexing into a linear structure is never a good
	 * idea, but this is done as a matter of compliance only.
	 *
	 * @param index
	 *            The position in the list to insert the value.
	 * @param object
	 *            The object to insert into the list
	 */
    @Override
    public void add(int index, Object object) {
        // index == count appends. Every other index must name an existing node, and the new value
        // is placed before it.
        if (index == this.count) this.addLast(object); else this.insertBefore(object, this.nodeAt(index));
    }

    /**
	 * Not implemented.
	 *
	 * @throws UnsupportedOperationException As this method is not implemented.
	 */
    @Override
    public List subList(int a, int b) {
        throw new UnsupportedOperationException();
    }

    /**
	 * Compares the specified object with this list for equality.  Returns
	 * <tt>true</tt> if and only if the specified object is also a list with
	 * the same elements in the same order.
	 *
	 * @param o The object to compare against.
	 *
	 * @return <code>true</code> if the lists are equal, <code>false</code>
	 *         otherwise.
	 */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof List)) {
            return (false);
        } else if (o == this) {
            return (true);
        }
        List l = (List) o;
        // Equal sizes are checked first, so n cannot run out before the other list's iterator
        // does.
        if (l.size() != this.count) return (false);
        ListNode2 n = this.head;
        for (Iterator i = l.iterator(); i.hasNext(); ) {
            Object o2 = i.next();
            if (n.value != o2 && (o2 == null || !o2.equals(n.value))) return (false);
            n = n.next;
        }
        return (true);
    }

    /**
	 * Returns the hash code value for this list.
	 *
	 * @return A hash code value.
	 */
    @Override
    public int hashCode() {
        // This matches the List.hashCode formula with null counted as 0: [null, 1] gives (1 * 31 +
        // 0) * 31 + 1 = 962.
        int hash = 1;
        Object a;
        ListNode2 n = this.head;
        while (n != null) {
            if ((a = n.value) == null) {
                hash *= 31;
            } else {
                hash = hash * 31 + a.hashCode();
            }
            n = n.next;
        }
        return (hash);
    }

    //----------------- Second names callers use --------------------------------

    public final Object removeNode(ListNode2 n) {
        return unlink(n);
    }

    public final Object unlinkNode(ListNode2 n) {
        return unlink(n);
    }

    public final Object removeCell(ListNode2 n) {
        return unlink(n);
    }

    public final Object detach(ListNode2 n) {
        return unlink(n);
    }

    public final int positionOf(Object val) {
        return indexOf(val);
    }

    public final Object cellValue(ListNode2 n) {
        return n.value;
    }

    public final Object valueOfNode(ListNode2 n) {
        return n.value;
    }

    public final void linkNode(ListNode2 n) {
        linkLast(n);
    }

    public final void link(ListNode2 n) {
        linkLast(n);
    }

    public final void addNode(ListNode2 n) {
        linkLast(n);
    }

    public final ListNode2 successor(ListNode2 n) {
        return nextOrFirst(n);
    }

    public final ListNode2 predecessor(ListNode2 n) {
        return prevOrLast(n);
    }

    public static ListNode2 nextNode(ListNode2 n) {
        return n.next;
    }

    public static ListNode2 previousNode(ListNode2 n) {
        return n.prev;
    }

    public final ListNode2 cyclicSucc(ListNode2 n) {
        return nextOrFirst(n);
    }

    public final ListNode2 cyclicPred(ListNode2 n) {
        return prevOrLast(n);
    }

    public final ListNode2 getFirstCell() {
        return head;
    }

    public final ListNode2 insertNode(Object val, ListNode2 n) {
        return insertBefore(val, n);
    }

    public final void appendAll(LinkedNodeList other) {
        addAll(other);
    }

    public final ListCursor listCursor() {
        return cursor();
    }

    public final void splice(LinkedNodeList other) {
        concat(other);
    }

    public final ListNode2 nextCell(ListNode2 n) {
        return n.next;
    }

    public final void push(Object val) {
        addFirst(val);
    }

    public final Object removeHead() {
        return pollFirst();
    }

    public final ListNode2 insertValue(Object val) {
        return addFirst(val);
    }

    public final ListNode2 append(Object val) {
        return addLast(val);
    }

    /**
	 * Adds the values of the cursor from its current position on.
	 */
    public final boolean addAll(ListCursor c) {
        boolean changed = c.hasCurrent();
        addAllFrom(c);
        return changed;
    }

    public final List toList() {
        return new java.util.ArrayList(this);
    }
}
