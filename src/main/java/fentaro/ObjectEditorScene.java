/*
 * Shows one object's ObjectDialog inside a resizable window and forwards requests to show another
 * presentation to a PresentationEditor. The calls go in order: setup creates and binds the dialog,
 * then selectPresentation(editor, false) puts it on screen. Clicks in the dialog come back through
 * selectPresentation(Presentation). Until setup or setPending has supplied an editor, such
 * requests are ignored.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

/**
 * Scene of the ObjectEditorDialog: the ObjectDialog of one object as its first view. A click on
 * another presentation of the object shows that presentation in the editor.
 */
public final class ObjectEditorScene extends ResizableWindow implements PresentationSelectable {
    /**
     * The root view: the dialog of the object set up last.
     */
    public ObjectDialog editor;
    private PresentationEditor presentationEditor;

    /**
     * Binds a new ObjectDialog to the object; selectPresentation(editor, false) then shows it.
     */
    public final void setup(de.selvira.fentaro.e3.Object object, Presentation presentation, PresentationObject presentationObject, PresentationEditor presentationEditor) {
        this.presentationEditor = presentationEditor;
        // Each setup replaces the previous dialog, and nothing here keeps a reference to the old
        // one.
        this.editor = new ObjectDialog();
        // The scene passes itself to the dialog, which lets the dialog call back into
        // selectPresentation.
        this.editor.bind(object, presentation, presentationObject, this);
    }

    /**
     * Shows the dialog as the top view; without push it replaces every view.
     */
    public final void selectPresentation(ObjectDialog dialog, boolean push) {
        pushView(dialog, push);
    }

    @Override
    public final void selectPresentation(Presentation presentation) {
        if (presentationEditor != null) {
            // The request is dropped silently when no PresentationEditor has been given yet.
            presentationEditor.showPresentation(presentation);
        }
    }

    @Override
    public final void setPending(PresentationEditor editor) {
        // Overwrites any editor set by setup. The last call of either one wins.
        this.presentationEditor = editor;
    }
}
