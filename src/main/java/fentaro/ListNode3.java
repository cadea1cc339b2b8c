package fentaro;

/**<p>
 * An element with a sibling link, a child link and a back link.</p>
 */

final class ListNode3 {
	/**the element that links to this one as sibling or child.*/
	@Nullable ListNode3 prev;
	
	/**the next sibling of this element.*/
	ListNode3 next;
	
	/**the first child of this element.*/
	ListNode3 child;
	
	/**the wrapped object.*/
	Object value;
	
	/**a flag byte.*/
	byte flag;
	
	public ListNode3(Object value) {
		this.value = value;
	}
	
	/**link me with sibling and vice versa.*/
	final void setNext(final ListNode3 next2) {
		// Only the new sibling's prev is set; the previous sibling's prev still points here.
		next = next2;
		if (next2 != null) next2.prev = this;
	}
	
	/**link me with child and vice versa.*/
	final void setChild(final ListNode3 child2) {
		// Only the new child's prev is set; the previous child's prev still points here.
		child = child2;
		if (child2 != null) child2.prev = this;
	}
	
	@SuppressWarnings("unused")
	private ListNode3 getNext() {
		return next;
	}
	
	@SuppressWarnings("unused")
	private ListNode3 getChild() {
		return child;
	}
	
	@Override
	public final String toString() {
		// Throws if value is null.
		return value.toString() + " / " + flag;
	}
}
