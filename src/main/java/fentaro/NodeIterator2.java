/*
 * Read-only Iterator over a LayerList that walks positions from zero up to the list's size and
 * returns the content of the node at each position.
 */
package fentaro;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class NodeIterator2 implements Iterator {

    final private LayerList items;
    private int index;

    NodeIterator2(LayerList list) {
        items = list;
        index = 0;
    }

    @Override
    public final boolean hasNext() {
        // The size is read on every call, so a list that grows or shrinks changes where the
        // iteration ends.
        if (index < items.size())
            return true;
        return false;
    }

    @Override
    public final Object next() {
        if (!hasNext())
            throw new NoSuchElementException();

        // Post-increment fetches the current position first, then advances.
        return items.getNode(index++).getContent();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

}
