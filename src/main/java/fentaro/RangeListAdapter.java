/*
 * Supplies the cells for PropertyRangeEditor's list of candidate range types. refresh sorts each
 * section by name in the default locale's language. getOrCreateCell reuses the cached cell for a
 * row, otherwise creates a header cell or a two-line item cell, and then retitles localized items
 * on every call.
 */
package fentaro;

import java.util.List;
import java.util.Locale;

public final class RangeListAdapter extends SectionedListModel {

  @Override
  public final void refresh() {
    List<NamedItemList> sections = getSections();
    Locale locale = Localizer.getDefaultLocale();
    String language = locale.getLanguage();
    for (NamedItemList section : sections) {
      section.sortItems(new NameComparator(language));
    }
  }

  @Override
  public final CellView getOrCreateCell(int row, ItemListPane listItem) {
    boolean spansTwoLines = false;
    boolean showsDeleteButton = false;
    int editorType = 0;
    Object item = getRow(row);
    CellView cell = cells.get(row);
    if (item instanceof NamedItemList) {
      if (cell == null) {
        cell = createCell(row, spansTwoLines, showsDeleteButton, 4);
        // Header titles are set only on creation, so a reused header keeps the title it was made
        // with.
        cell.setTitle(((NamedItemList) item).name);
      }
    }
    else {
      if (cell == null) {
        cell = createCell(row, true, false, 5);
      }
    }
    String language;
    // Items localized for "key" use the default locale. All others use DatabaseSession's
    // language.
    if ((item instanceof LocalizedObject2) && ((LocalizedObject2) item).isLocalizedForLocale("key"))
      language = Localizer.getDefaultLocale().getLanguage();
    else
      language = DatabaseSession.getInstance().getLanguage();
    // Rows that are not LocalizedObject2 keep whatever title their cell already has.
    if (item instanceof LocalizedObject2) {
      cell.setTitle(((LocalizedObject2) item).getName(language));
    }

    // Reached only when createCell returned null above; the retry uses editor type 0 and titles
    // the cell with the item's toString.
    if (cell == null) {
      System.out.println("E3RangeListViewAdapter.getView creating empty cell");
      spansTwoLines = true;
      showsDeleteButton = false;
      editorType = 0;
      cell = createCell(row, spansTwoLines, showsDeleteButton, editorType);
      if (item != null)
        cell.setTitle(item.toString());
    }
    return cell;
  }
}
