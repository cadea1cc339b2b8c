/*
 * Action handler for a cell's date picker: prints each event to standard output, then passes it on
 * to the cell's actionHandler if one is set at that moment.
 */
package fentaro;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CellDateActionHandler implements EventHandler<ActionEvent> {

    final CellView cell;

    CellDateActionHandler(CellView cell) {
        this.cell = cell;
    }

    @Override
    public final void handle(ActionEvent actionEvent) {
        System.out.println("onEditorAction "+actionEvent);
        if (cell.actionHandler != null) {
            cell.actionHandler.handle(actionEvent);
        }
    }
}
