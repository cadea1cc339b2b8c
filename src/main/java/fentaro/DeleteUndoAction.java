/*
 * Undo step that, when run, sets the deleted flag on the object it was given.
 */
package fentaro;

import de.selvira.fentaro.e3.ManagedObject;

public final class DeleteUndoAction implements Undoable2 {
    private ManagedObject object;

    public DeleteUndoAction(ManagedObject object) {
        this.object = object;
    }

    public final void undo() {
        object.setDeleted(true);
    }
}
