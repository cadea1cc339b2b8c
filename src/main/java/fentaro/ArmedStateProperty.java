/*
 * Boolean property for a cell's armed state that copies each change into the cell's armed CSS
 * pseudo-class and reports the cell as its bean.
 */
package fentaro;

import javafx.beans.property.ReadOnlyBooleanWrapper;

final class ArmedStateProperty extends ReadOnlyBooleanWrapper {

    final CellView cell;

    ArmedStateProperty(CellView cell) {
        this.cell = cell;
    }

    @Override
    protected final void invalidated() {
        cell.pseudoClassStateChanged(CellView.ARMED_PSEUDO_CLASS, get());
    }

    @Override
    public final Object getBean() {
        return cell;
    }

    @Override
    public final String getName() {
        return "armed";
    }
}
