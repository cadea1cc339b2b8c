/*
 * Builds the cells for the presentation object editor's list: section headers, color pickers,
 * checkboxes, a stroke width text field, arrow rows for other strings and edit rows for property
 * types. refresh sorts every section by localized name. getOrCreateCell reuses the cell cached in
 * cells for a row and creates a typed cell only when none exists; on every call it reloads the
 * title and the current value from the editor's PresentationObjectType. Editor handlers write
 * changes straight back to that object.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObjectType;

import java.util.List;
import java.util.Locale;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

public final class PresentationPropertyListAdapter extends SectionedListModel {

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
    // Defaults used for header cells; the typed branches below pass their own arguments to
    // createCell.
    boolean spansTwoLines = false;
    boolean showsDeleteButton = false;
    int editorType = 0;
    Object item = getRow(row);
    CellView cell = cells.get(row);
    if (item instanceof NamedItemList) {
      if (cell == null) {
        cell = createCell(row, spansTwoLines, showsDeleteButton, 4);
      }
      cell.setTitle(((NamedItemList) item).name);
    }
    else if (item instanceof String) {
      String string = (String) item;
      // Keys are matched case-insensitively; "background" and "foreground" are the values of
      // BACKGROUND_KEY and FOREGROUND_KEY.
      if (string.equalsIgnoreCase("background")) {
        // The cast requires the pane passed in to be a PresentationObjectEditor; any other pane
        // throws ClassCastException here.
        PresentationObjectType pot = ((PresentationObjectEditor) listItem).presentationObject;
        if (cell == null) {
          cell = createCell(row, false, false, 8);
          // The handler is attached only when the cell is first made and keeps the pot read at
          // that moment.
          cell.actionHandler = event -> {
            ColorPicker cp = (ColorPicker) event.getSource();
            Color color = cp.getValue();
            // Clearing the picker removes the fill; any chosen color is stored as an ARGB value
            // through ColorConverter.
            if (color == null)
              pot.setFill(null);
            else
              pot.setFill(ColorConverter.toArgb(color));
          };
        }
        cell.setTitle(Localizer.getString(string));
        // Reloaded on every call so a reused cell shows the model's current fill.
        cell.setColorValue(pot.getFill());
      }
      else if (string.equalsIgnoreCase("foreground")) {
        PresentationObjectType pot = ((PresentationObjectEditor) listItem).presentationObject;
        if (cell == null) {
          cell = createCell(row, false, false, 8);
          cell.actionHandler = event -> {
            ColorPicker cp = (ColorPicker) event.getSource();
            Color color = cp.getValue();
            if (color == null)
              pot.setStroke(null);
            else
              pot.setStroke(ColorConverter.toArgb(color));
          };
        }
        cell.setTitle(Localizer.getString(string));
        cell.setColorValue(pot.getStroke());
      }
      else if (string.equalsIgnoreCase(PresentationObjectEditor.GLOSSY_KEY)) {
        PresentationObjectType pot = ((PresentationObjectEditor) listItem).presentationObject;
        if (cell == null) {
          cell = createCell(row, false, false, 3);
          cell.checkBox.setOnAction(event -> {
            CheckBox cb = (CheckBox) event.getSource();
            pot.setGlossy(cb.isSelected());
          });
        }
        cell.setTitle(Localizer.getString(string));
        // A null glossy flag shows as unchecked.
        if (pot.getGlossy() != null)
          cell.checkBox.setSelected(pot.getGlossy() != null && pot.getGlossy());
        else
          cell.checkBox.setSelected(false);
      }
      else if (string.equalsIgnoreCase(PresentationObjectEditor.GRADIENT_KEY)) {
        PresentationObjectType pot = ((PresentationObjectEditor) listItem).presentationObject;
        if (cell == null) {
          cell = createCell(row, false, false, 3);
          cell.checkBox.setOnAction(event -> {
            CheckBox cb = (CheckBox) event.getSource();
            pot.setGradient(cb.isSelected());
          });
        }
        cell.setTitle(Localizer.getString(string));
        if (pot.getGradient() != null)
          cell.checkBox.setSelected((pot.getGradient() != null) && pot.getGradient());
        else
          cell.checkBox.setSelected(false);
      }
      else if (string.equalsIgnoreCase(PresentationObjectEditor.STROKE_WIDTH_KEY)) {
        PresentationObjectType pot = ((PresentationObjectEditor) listItem).presentationObject;
        if (cell == null) {
          cell = createCell(row, false, false, 1);
          // Empty text clears the stroke width; "3" stores 3, while "3px" makes parseInt throw and
          // the catch leaves the old width in place.
          cell.actionHandler = event -> {
            try {
              String string2 = ((TextField) event.getSource()).getText();
              if (string2 == null || string2.length() == 0)
                pot.setStrokeWidth(null);
              else
                pot.setStrokeWidth(Integer.parseInt(string2));
            }
            catch (Throwable t) {
              // invalid input leaves the stroke width unchanged
            }
          };
        }
        cell.setTitle(Localizer.getString(string));
        // A null width shows as an empty field rather than "null".
        if (pot.getStrokeWidth() != null)
          cell.setEditorText(pot.getStrokeWidth() + "");
        else
          cell.setEditorText("");
      }
      else {
        // Any other string, such as the "new" entry, gets a two-line cell with a right arrow.
        if(cell == null) {
          cell = createCell(row, true, false, 5);
          cell.setRightArrowVisible(true);
        }
        cell.setTitle((String) item);
      }
    }
    else {
      // Every remaining row is cast to LocalizedObject2; a row of another type throws
      // ClassCastException here.
      if(cell == null) {
        cell = createCell(row, true, false, 5);
        cell.setRightEditVisible(true);
      }
      String language;
      // Names localized for "key" are read in the default locale's language, all others in the
      // database session's language.
      if (((LocalizedObject2) item).isLocalizedForLocale("key"))
        language = Localizer.getDefaultLocale().getLanguage();
      else
        language = DatabaseSession.getInstance().getLanguage();

      cell.setTitle(((LocalizedObject2) item).getName(language));
    }
    return cell;
  }
}
