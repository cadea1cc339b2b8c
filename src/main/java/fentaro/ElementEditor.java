/*
 * Pairs a selection scene with the element it edits and finds that element's project.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.Project;

/**
 * The presentation a ModelSelectionScene copies, with the scene that shows the choice.
 */
public final class ElementEditor {
    public ModelSelectionScene owner;
    public Object element;

    /**
     * The project that holds the element, or null.
     */
    public final Project getProject() {
        // Only a Presentation leads to a project, by way of its view, model and model type; any
        // other element, or null, gives null.
        if (element instanceof Presentation) {
            return ((Presentation) element).getView().getModel().getModelType().getProject();
        }
        return null;
    }
}
