/*
 * Opens a projects list for a presentation. It remembers the selector, wraps the presentation in
 * an ElementEditor owned by this scene, and pushes a ProjectsListController built from that
 * editor's project.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;

/**
 * Scene that lists the projects a presentation can be copied into, and a new project. The chosen
 * result goes to the selector.
 */
public final class ModelSelectionScene extends ResizableWindow {
    public ViewSelectionScene selector;

    public final void applyProject(Presentation presentation, ViewSelectionScene selector) {
        this.selector = selector;
        ElementEditor element = new ElementEditor();
        // The editor's owner and element are set before getProject is read from it on the next
        // lines.
        element.owner = this;
        element.element = presentation;
        ProjectsListController list = new ProjectsListController();
        list.setProject(element.getProject(), element);
        pushView(list, false);
    }
}
