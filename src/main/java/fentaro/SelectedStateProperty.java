/*
 * Boolean property for a cell's selected state that copies each change into the cell's selected
 * CSS pseudo-class and reports the cell as its bean.
 */
package fentaro;

import javafx.beans.property.ReadOnlyBooleanWrapper;

final class SelectedStateProperty extends ReadOnlyBooleanWrapper {

    final CellView cell;

    SelectedStateProperty(CellView cell) {
        this.cell = cell;
    }

    @Override
    protected final void invalidated() {
        cell.pseudoClassStateChanged(CellView.SELECTED_PSEUDO_CLASS, get());
    }

    @Override
    public final Object getBean() {
        return cell;
    }

    @Override
    public final String getName() {
        return "selected";
    }
}
