/*
 * Groups several undo steps into one, so that undoing the group undoes every step, the most
 * recently added first.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;

public final class CompositeUndoAction implements Undoable2 {
    public ArrayList<Undoable2> actions = new ArrayList<Undoable2>();

    public final void undo() {
        // The stored list itself is reversed in place before the loop.
        Collections.reverse(actions);
        for (Undoable2 a : actions) {
            a.undo();
        }
    }

    public final void add(Undoable2 a) {
        this.actions.add(a);
    }

    private boolean isEmpty() {
        if (actions.size() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
