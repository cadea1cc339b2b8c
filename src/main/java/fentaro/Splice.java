/*
 * A chain of LinkNode objects between two sentinels, where no link has a fixed left or right.
 * Walking the chain means asking each link for the neighbour other than the one just come from,
 * through getOther. So reversing rewires only the two end links and the sentinels, and whole
 * chains move by splicing at a sentinel. The moving methods leave the other list empty; clear and
 * finish only reset the sentinels.
 */
package fentaro;

import java.util.Iterator;

/**
 * Symmetric list of links: the links between the sentinels head and tail point either way, so a
 * whole list can be spliced into another without turning it round. The outer side of each
 * sentinel is null.
 */
final class Splice {
    final LinkNode head;
    final LinkNode tail;

    Splice() {
        this.head = new LinkNode(null, null);
        this.tail = new LinkNode(null, null);
        // An empty list has the sentinels pointing at each other; their outer sides stay null.
        this.head.right = this.tail;
        this.tail.left = this.head;
    }

    final boolean isEmpty() {
        // head's outer side is null, so getOther(null) gives its inner neighbour.
        return this.head.getOther(null) == this.tail;
    }

    /** True when the list has two distinct ends, i.e. at least two links. */
    final boolean isLinked() {
        // With one link, firstLink and secondLink are the same node, so this is false.
        return !this.isEmpty() && this.firstLink() != this.secondLink();
    }

    /** The link next to head. */
    final LinkNode firstLink() {
        return this.head.getOther(null);
    }

    /** The link next to tail. */
    final LinkNode secondLink() {
        return this.tail.getOther(null);
    }

    final Arc firstArc() {
        return this.firstLink().owner;
    }

    final Arc secondArc() {
        return this.secondLink().owner;
    }

    final LinkNode firstNode() {
        return this.firstLink();
    }

    final LinkNode lastNode() {
        return this.secondLink();
    }

    final Arc lastArc() {
        return this.secondArc();
    }

    /** Appends a new link holding arc. */
    final void add(final Arc arc) {
        this.tail.insertBeside(null, new LinkNode(arc, null));
    }

    /** Forgets all links; the links themselves are left as they are. */
    final void clear() {
        this.finish();
    }

    /** Moves the links of other, in their order, behind the last link; other is left empty. */
    final void appendAll(final Splice other) {
        this.tail.splice(null, other);
    }

    /** Moves the links of other, in their order, before the first link; other is left empty. */
    final void prependAll(final Splice other) {
        // Splicing at head turns a chain round, so other is reversed first to keep its order;
        // prependReversed skips this step.
        other.reverse();
        this.head.splice(null, other);
    }

    /** Moves the links of other, last first, behind the last link; other is left empty. */
    final void appendReversed(final Splice other) {
        // Reversing and then splicing at tail, which keeps order, gives the links last first.
        other.reverse();
        this.tail.splice(null, other);
    }

    /** Moves the links of other, last first, before the first link; other is left empty. */
    final void prependReversed(final Splice other) {
        this.head.splice(null, other);
    }

    final LinkNode firstEnd() {
        return this.firstLink();
    }

    final LinkNode secondEnd() {
        return this.secondLink();
    }

    /** Points the first link's outer side at node instead of head. */
    final void setFirst(final LinkNode node) {
        // Only the link's side is changed; head still names the old first link.
        this.firstLink().replaceNeighbor(this.head, node);
    }

    /** Points the last link's outer side at node instead of tail. */
    final void setSecond(final LinkNode node) {
        this.secondLink().replaceNeighbor(this.tail, node);
    }

    /** After the links were spliced elsewhere: this list is empty again. */
    final void finish() {
        // Only the sentinels are reset; links that still name head or tail keep doing so.
        this.head.right = this.tail;
        this.tail.left = this.head;
    }

    /** Turns the list round: the last link becomes the first. */
    final void reverse() {
        if (this.isEmpty()) {
            return;
        }
        final LinkNode first = this.firstLink();
        final LinkNode last = this.secondLink();
        // A single link already touches both sentinels, so only the sentinels' own sides are
        // swapped below.
        if (first != last) {
            // Each end link trades one sentinel for the other: head-A-B-C-tail becomes
            // head-C-B-A-tail with only A and C rewired, since the middle links have no direction.
            first.replaceNeighbor(this.head, this.tail);
            last.replaceNeighbor(this.tail, this.head);
        }
        this.head.right = last;
        this.tail.left = first;
    }

    /** The link holding the arc, or null. */
    final LinkNode find(final Arc arc) {
        LinkNode previous = this.head;
        LinkNode current = this.head.getOther(null);
        while (current != this.tail) {
            if (current.owner == arc) {
                return current;
            }
            // getOther(previous) steps away from where the walk came from, which keeps the order
            // without fixed directions.
            final LinkNode next = current.getOther(previous);
            previous = current;
            current = next;
        }
        return null;
    }

    final Iterator iterator() {
        return new ListEdgeIterator(this);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("[");
        for (Iterator it = this.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append(']').toString();
    }
}
