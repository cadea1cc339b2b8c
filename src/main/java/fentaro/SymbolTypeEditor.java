/*
 * rebuild fills a new adapter with the allowed types, marks the current one and rebuilds the
 * content. A click goes through onItemSelected, which sets and updates the object's type and then
 * leaves the pane, going back in the host's navigator or hiding the window when there is nothing
 * to go back to. presentationObject and host must be set before rebuild or a click.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/**
 * Lists the presentation object types the presentation's type offers for the object's type and
 * gives the presentation object the one clicked (its symbol). The host holds the transaction.
 */
public final class SymbolTypeEditor extends ItemListPane implements PaneContent {
    public PresentationObject presentationObject;
    public ResizableWindow host;

    @Override
    public final void rebuild() {
        SymbolTypeCellAdapter adapter = new SymbolTypeCellAdapter();
        adapter.itemClickListener = this::onItemSelected;
        for (PresentationObjectType type : presentationObject.getPresentation().getPresentationType()
                .getPresentationObjectTypes(presentationObject.getObject().getObjectType())) {
            adapter.addItem(type, null);
        }
        model = adapter;
        // When the current type is not in the list, indexOfRow gives a negative index and nothing
        // is selected.
        int current = adapter.indexOfRow(presentationObject.getPresentationObjectType());
        if (current >= 0) {
            setCellSelected(current, true);
        }
        rebuildContent();
    }

    /**
     * A click on another type switches the symbol and returns to the dialog.
     */
    private void onItemSelected(int position) {
        // Negative positions and header rows are ignored and leave the pane open.
        if (position < 0) {
            return;
        }
        Object row = getModel2().getRow(position);
        if (!(row instanceof PresentationObjectType)) {
            return;
        }
        PresentationObjectType type = (PresentationObjectType) row;
        // Clicking the type already set skips the update but still leaves the pane.
        if (type != presentationObject.getPresentationObjectType()) {
            presentationObject.setPresentationObjectType(type);
            presentationObject.update();
        }
        if (host.navigator.canGoBack()) {
            host.navigator.goBack();
        } else {
            host.getWindow().hide();
        }
    }

    @Override
    public final String hideSeparators() {
        return presentationObject.getObject().getObjectType().getName(Localizer.getDefaultLocale().getLanguage());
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
