/*
 * Holds the editor's current view, its root view and the editor, and forwards a presentation or
 * project picked in its pages to that editor. An editor must be set, through the three-argument
 * select or setPending, before any pick has an effect. Until then the single-argument selects do
 * nothing. Pages are pushed into this scene, while a ModelSelectionScene replaces the whole scene
 * of the window.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.View;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Scene of the ViewSelectionDialog. It knows the view the editor shows and passes the
 * presentation or project chosen in its pages back to the editor.
 */
public final class ViewSelectionScene extends ResizableWindow implements PresentationSelectable {
    public View origin;
    public View rootView;
    public PresentationEditor editor;

    public final void select(View origin, View rootView, PresentationEditor editor) {
        this.origin = origin;
        this.rootView = rootView;
        this.editor = editor;
    }

    /**
     * Shows a page in this scene; without push it replaces every page.
     */
    public final void navigateTo(Node page, boolean push) {
        pushView(page, push);
    }

    /**
     * Puts another scene into this dialog's window.
     */
    public final void navigateTo(ModelSelectionScene scene, boolean push) {
        ((Stage) getWindow()).setScene(scene);
    }

    /**
     * Shows the presentation in the editor.
     */
    public final void select(Presentation presentation) {
        // A missing editor or a null presentation is ignored without any message.
        if (editor != null && presentation != null) {
            editor.showPresentation(presentation);
        }
    }

    /**
     * Opens the project in place of the editor's one.
     */
    public final void select(Project project) {
        if (editor != null && project != null) {
            // The reload itself is left to the editor's delayed call; this scene's stored views
            // are not changed.
            editor.reloadProjectDelayed(project);
        }
    }

    @Override
    public final void selectPresentation(Presentation presentation) {
        select(presentation);
    }

    @Override
    public final void setPending(PresentationEditor editor) {
        // Replaces only the editor; origin and rootView stay as the three-argument select set
        // them.
        this.editor = editor;
    }
}
