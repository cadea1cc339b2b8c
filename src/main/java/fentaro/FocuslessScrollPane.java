/*
 * Scroll pane that records the list pane owning it and ignores focus requests.
 */
package fentaro;

import javafx.scene.control.ScrollPane;

final class FocuslessScrollPane extends ScrollPane
{
    final ItemListPane owner;

	FocuslessScrollPane(ItemListPane iListPane) {
        owner = iListPane;
    }

    // Ignores focus requests.
    @Override
    public final void requestFocus() {
    }
}
