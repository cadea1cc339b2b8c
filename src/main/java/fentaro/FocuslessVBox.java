/*
 * Vertical box that records its owning list pane and ignores focus requests.
 */
package fentaro;

import javafx.scene.layout.VBox;

final class FocuslessVBox extends VBox
{
    final ItemListPane owner;

	FocuslessVBox(ItemListPane iListPane) {
        owner = iListPane;
    }

    // Ignores focus requests.
    @Override
    public final void requestFocus() {
    }
}
