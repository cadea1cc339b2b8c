/*
 * Builds cells for the language list: Locale rows become label-and-icon cells titled with the
 * language named in its own language, such as Deutsch for German, and NamedItemList rows become
 * untitled headers.
 */
package fentaro;

import java.util.Locale;

public final class LanguageCellAdapter extends SectionedListModel {

    @Override
    public final CellView getOrCreateCell(int i, ItemListPane listView) {
        Object row = getRow(i);
        CellView cell = cells.get(i);
        if (row instanceof Locale && cell == null) {
            cell = createCell(i, true, false, CellView.TYPE_LABEL_ICON);
            Locale locale = (Locale)row;
            cell.setTitle(locale.getDisplayLanguage(locale));
        }
        if (row instanceof NamedItemList && cell == null) {
            cell = createCell(i, false, false, CellView.TYPE_HEADER);
            cell.setTitle(null);
        }
        return cell;
    }
}
