package fentaro;

import java.util.List;
import java.util.Locale;

/**
 * Rows for PropertyRangeEditor. LocalizableItem rows are section headers, and all other rows are
 * range targets.
 */
public final class RangeListAdapter extends BaseListAdapter {

  /**
   * Sorts each section's items by the default locale's language.
   */
  @Override
  public final void refresh() {
    List<LocalizableItem> sections = getSections();
    Locale locale = Localizer.getDefaultLocale();
    String language = locale.getLanguage();
    for (LocalizableItem section : sections) {
      section.sortItems(new LanguageArg(language));
    }
  }

  @Override
  public final ListRow getOrCreateCell(int row, ListItem listItem) {
    boolean spansTwoLines = false;
    boolean showsDeleteButton = false;
    int editorType = 0;
    Object item = getRow(row);
    ListRow cell = cells.get(row);
    if (item instanceof LocalizableItem) {
      if (cell == null) {
        // Cells are cached by row. A header's title is set only when its cell is first created.
        cell = createCell(row, spansTwoLines, showsDeleteButton, 4);
        cell.setTitle(((LocalizableItem) item).name);
      }
    }
    else {
      if (cell == null) {
        cell = createCell(row, true, false, 5);
      }
    }
    String language;
    // Items localized for "key" use the default locale. All others use LocaleProvider's second
    // language.
    if ((item instanceof InfoHolder) && ((InfoHolder) item).isLocalizedForLocale("key"))
      language = Localizer.getDefaultLocale().getLanguage();
    else
      language = LocaleProvider.getInstance().getLanguage2();
    if (item instanceof InfoHolder) {
      cell.setTitle(((InfoHolder) item).getName(language));
    }

    // Fallback for when no cell was made above. The title falls back to toString.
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
