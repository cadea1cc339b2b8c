/*
 * Undo step that restores an object from its undo snapshot and persists it.
 */
package fentaro;

import de.selvira.fentaro.e3.ManagedObject;

public final class RestoreUndoAction implements Undoable2 {
    private ManagedObject object;
    private ManagedObject undoObject;

    public RestoreUndoAction(ManagedObject object) {
        this.object = object;
        // The snapshot is fetched here, so the action must be built before the object is changed.
        this.undoObject = object.getUndoObject();
    }

    public final void undo() {
        object.copyFrom(undoObject);
        object.update();
    }
}
