/*
 * Window whose content is a new ViewSelectionScene, made on each createContent call.
 */
package fentaro;

/**
 * Stage of the dialogs that add a presentation to the project or copy one into another project.
 */
public final class ViewSelectionDialog extends PersistentStage {

    @Override
    protected final ResizableWindow createContent() {
        return new ViewSelectionScene();
    }
}
