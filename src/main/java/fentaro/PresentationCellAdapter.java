/*
 * Maps each row of a presentation's list to a cell: the strings name and description, compared
 * case-insensitively, become editor cells with localized titles, NamedItemList rows become headers
 * titled with their name, and LocalizedBaseObject rows become label-and-icon cells whose title is
 * refreshed in the default locale's language on every call.
 */
package fentaro;

public final class PresentationCellAdapter extends SectionedListModel {

    @Override
    public final CellView getOrCreateCell(int i, ItemListPane listView) {
        Object row = getRow(i);
        CellView cell = cells.get(i);
        if (row instanceof String) {
            if (((String)row).equalsIgnoreCase("name")) {
                if (cell == null) {
                    cell = createCell(i, false, false, CellView.TYPE_EDITOR);
                    cell.setTitle(Localizer.getString("name"));
                }
            }
            else if (((String)row).equalsIgnoreCase("description") && cell == null) {
                cell = createCell(i, false, false, CellView.TYPE_EDITOR);
                cell.setTitle(Localizer.getString("description"));
            }
        }
        else if (row instanceof NamedItemList) {
            if (cell == null) {
                cell = createCell(i, false, false, CellView.TYPE_HEADER);
                cell.setTitle(((NamedItemList)row).name);
            }
        }
        else if (row instanceof LocalizedBaseObject) {
            if (cell == null) {
                cell = createCell(i, true, false, CellView.TYPE_LABEL_ICON);
            }
            cell.setTitle(((LocalizedBaseObject)row).getName(Localizer.getDefaultLocale().getLanguage()));
        }
        // Any row still without a cell, such as another string or null, gets a logged fallback
        // cell titled with toString, left untitled for null.
        if (cell == null) {
            System.out.println("CreatePresentationListViewAdapter.getView creating empty cell");
            cell = createCell(i, true, false, CellView.TYPE_TITLE_DETAIL_IMAGE);
            if (row != null) {
                cell.setTitle(row.toString());
            }
        }
        return cell;
    }
}
