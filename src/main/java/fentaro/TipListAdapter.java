/*
 * Supplies the list cells for a tip page and caches one cell per row index. Numeric rows get a
 * cell with an image, NamedItemList rows get a title cell, and any other row gets a plain fallback
 * cell. Cached cells are reused instead of being rebuilt.
 */
package fentaro;

import javafx.scene.image.Image;

public class TipListAdapter extends SectionedListModel {

  /**
   *
   * Creates or reuses the cell for the row at the given index.
   *
   * @param index
   *          the index of the row
   * @param listItem
   *          the tip page showing the list
   * @return the cell for the row
   */
  @Override
  public final CellView getOrCreateCell(int index,
                                       ItemListPane listItem) {
    Object item = this.getRow(index);
    CellView cell = this.cells.get(index);
    if (item instanceof Number) {
      if (cell == null) {
        cell = this.createCell(index,
                               true,
                               false,
                               7);
        String imageName;
        // The image path comes from a localized string keyed by prefix, page index, the word image
        // and the row value; for example, prefix projectTip on page 1 with row 0 uses key
        // projectTip1image0.
        imageName = Localizer.getString(((TipPage) listItem).keyPrefix +
                                               ((TipPage) listItem).index +
                                               "image" +
                                               item.toString());
        ClassLoader loader = TipListAdapter.class.getClassLoader();
        cell.setLeftImage(new Image(loader.getResourceAsStream(imageName)), false);
      }
    } else if (item instanceof NamedItemList) {
      // title
      if (cell == null) {
        cell = this.createCell(index,
                               true,
                               false,
                               5);
        String title = ((NamedItemList) item).name;

        cell.setTitle(title);

        // A null or empty title collapses the row to zero height.
        if (title == null || title.length() == 0) {
          cell.setPrefHeight(0);
        }
      }
    }
    // Reached when the row matches neither type and no cell is cached; a non-null item is shown by
    // its toString text.
    if (cell == null) {
      System.out.println("TipListAdapter.getView creating empty cell");
      cell = this.createCell(index,
                             true,
                             false,
                             0);
      if (item != null) {
        cell.setTitle(item.toString());
      }
    } else {
      // Every cell returned from the cache or from the typed branches has its background binding
      // removed before it is handed out.
      cell.backgroundProperty().unbind();
    }
    return cell;
  }
}
