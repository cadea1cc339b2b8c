/*
 * Grid pane that records the list pane owning it and ignores focus requests.
 */
package fentaro;

import javafx.scene.layout.GridPane;

final class FocuslessGridPane extends GridPane
{
    final ItemListPane owner;

	FocuslessGridPane(ItemListPane iListPane) {
        owner = iListPane;
    }

    // Ignores focus requests.
    @Override
    public final void requestFocus() {
    }
}
