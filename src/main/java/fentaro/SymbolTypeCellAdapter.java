/*
 * Creates cells lazily: a row gets a new cell only when none is cached at its index. Type rows get
 * label-and-icon cells and list rows get untitled headers.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObjectType;

/**
 * Rows of the SymbolTypeEditor: one clickable cell per presentation object type, named in the
 * default language.
 */
public final class SymbolTypeCellAdapter extends SectionedListModel {

    @Override
    public final CellView getOrCreateCell(int i, ItemListPane listView) {
        Object row = getRow(i);
        CellView cell = cells.get(i);
        if (row instanceof PresentationObjectType && cell == null) {
            cell = createCell(i, true, false, CellView.TYPE_LABEL_ICON);
            cell.setTitle(((PresentationObjectType) row).getName(Localizer.getDefaultLocale().getLanguage()));
        }
        // Rows of any other kind get no new cell, so null is returned unless a cell was already
        // cached.
        if (row instanceof NamedItemList && cell == null) {
            cell = createCell(i, false, false, CellView.TYPE_HEADER);
            cell.setTitle(null);
        }
        return cell;
    }
}
