package fentaro;

import de.selvira.fentaro.renderer.PresentationObjectRenderer;

/**
 * Modal stage hosting the object insert dialog.
 */
public final class ObjectInsertDialogHost extends PersistentStage {
    private static ObjectInsertDialog createDialog() {
        return new ObjectInsertDialog();
    }

    /**
     * Creates the dialog content for the modal stage.
     */
    @Override
    protected final ResizableWindow createContent() {
        // Each call returns a new dialog, so no state is shared between stages.
        return new ObjectInsertDialog();
    }

    /**
     * Opens the stage in modal mode.
     */
    private void openDialog(PresentationObjectRenderer source, PresentationObjectRenderer target, PresentationObjectRenderer property, EditorView context) {
        // The scene is expected to be an ObjectInsertDialog. showDialog runs non-temporary here.
        ObjectInsertDialog content = (ObjectInsertDialog)getScene();
        content.showDialog(source, target, property, context, false);
        // showAndWait blocks until the stage is closed.
        showAndWait();
    }
}
