/*
 * Builds a list page with fixed name and description rows, followed by one row per presentation
 * type of the view's type, and turns a click on a type row into a new presentation. applyProject
 * must run before rebuild, since rebuild reads view. A click reads the text typed in the name and
 * description rows, creates and updates the presentation, selects it in the scene and hides the
 * scene's window.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.View;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/**
 * Page that adds a presentation to a view: a name, a description and the presentation types of
 * the view's type. A click on a type creates the presentation and shows it in the editor.
 */
public final class CellSelector extends ItemListPane implements PaneContent {
    private View view;
    private ViewSelectionScene scene;

    public final void applyProject(View view, ViewSelectionScene scene) {
        this.view = view;
        this.scene = scene;
        rebuild();
    }

    @Override
    public final void rebuild() {
        // A new adapter replaces model on every rebuild. The name and description rows get a null
        // section, so they sit outside the presentation section.
        PresentationCellAdapter adapter = new PresentationCellAdapter();
        adapter.itemClickListener = this::onItemSelected;
        adapter.addItem("name", null);
        adapter.addItem("description", null);
        String section = Localizer.getString("presentation");
        for (PresentationType type : view.getViewType().getPresentationTypes()) {
            adapter.addItem(type, section);
        }
        model = adapter;
        super.rebuild();
    }

    /**
     * Returns null when the row is not in the model or its cell has no editor; asking for the cell
     * may create it.
     */
    private String editorText(String row) {
        int index = getModel2().indexOfRow(row);
        if (index < 0) return null;
        CellView cell = getModel2().getOrCreateCell(index, this);
        if (cell == null || cell.editor == null) return null;
        return cell.editor.getText();
    }

    /**
     * The name defaults to the type's name; the caller holds the transaction.
     */
    private void onItemSelected(int position) {
        if (position < 0) {
            return;
        }
        // Only presentation-type rows act. A click on the name or description row returns here.
        Object row = getModel2().getRow(position);
        if (!(row instanceof PresentationType)) {
            return;
        }
        PresentationType type = (PresentationType) row;
        String name = editorText("name");
        String description = editorText("description");
        Presentation presentation = Presentation.create(view, type);
        // A missing or whitespace-only name falls back to the type's name in the default locale's
        // language.
        if (name == null || name.trim().length() == 0) {
            name = type.getName(Localizer.getDefaultLocale().getLanguage());
        }
        presentation.setName(name);
        // The description is set whenever it is non-empty, even if it holds only whitespace.
        if (description != null && description.length() > 0) {
            presentation.setInformation(description);
        }
        presentation.update();
        scene.select(presentation);
        scene.getWindow().hide();
    }

    @Override
    public final String hideSeparators() {
        // Gives an empty string until applyProject has supplied a view.
        return view == null ? "" : view.getName();
    }

    @Override
    public final List<? extends Node> getLeftButtons() {
        return new ArrayList<Node>();
    }

    @Override
    public final List<? extends Node> getRightButtons() {
        return new ArrayList<Node>();
    }

    @Override
    public final boolean setupScrollPane() {
        return true;
    }
}
