/*
 * Stage whose content is a newly built ObjectEditorScene on each createContent call.
 */
package fentaro;

/**
 * Stage of the object dialog the editor opens for a presentation object.
 */
public final class ObjectEditorDialog extends PersistentStage {

    @Override
    protected final ResizableWindow createContent() {
        return new ObjectEditorScene();
    }
}
