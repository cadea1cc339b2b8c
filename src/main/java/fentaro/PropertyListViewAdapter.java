/*
 * Adapts a sectioned list into a property editor for one object: each row element becomes a cell
 * whose editor shows the current value and whose handler writes user edits back. String keys edit
 * either the object's own name and description or the PresentationObject of the ObjectDialog
 * hosting the list, while PropertyType rows pick an editor from the type's ranges and call the
 * static fill helpers, which copy stored property values into the cell. Handlers are attached only
 * when a position first gets a cell, but titles and values are refilled on every request. The
 * model field is the shared state that every name, description and PropertyType handler writes to.
 */
package fentaro;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.BooleanRange;
import de.selvira.fentaro.e3.ColorProperty;
import de.selvira.fentaro.e3.ColorRange;
import de.selvira.fentaro.e3.DateProperty;
import de.selvira.fentaro.e3.DateRange;
import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.DoubleRange;
import de.selvira.fentaro.e3.DurationProperty;
import de.selvira.fentaro.e3.DurationRange;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.IntRange;
import de.selvira.fentaro.e3.LinkProperty;
import de.selvira.fentaro.e3.LinkRange;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;
import de.selvira.fentaro.e3.StringRange;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

public class PropertyListViewAdapter extends SectionedListModel {
    /**
     * The object whose properties the cells show and edit. Handlers read this field when their
     * event fires rather than when the cell is built, so assigning a new object redirects the
     * handlers of cells that already exist.
     */
    public de.selvira.fentaro.e3.Object model;

    private de.selvira.fentaro.e3.Object getModel() {
        return model;
    }

    private void setModel(de.selvira.fentaro.e3.Object object) {
        model = object;
    }

    /**
     * Sorts the items inside each section by name for the default locale's language; it reorders
     * existing items but does not reload any values.
     */
    @Override
    public final void refresh() {
        List<NamedItemList> sections = getSections();
        String language = Localizer.getDefaultLocale().getLanguage();

        for (NamedItemList section : sections) {
            section.sortItems(new NameComparator(language));
        }
    }

    /**
     * Returns the view for a row, choosing the editor from the row element: a String key, a
     * section header, a PropertyType with or without a unit, a Presentation or a
     * PresentationObjectType. When cells holds no view for the position, a cell is built and its
     * handler attached; the displayed value is then refreshed from the model on each call.
     */
    @Override
    public CellView getOrCreateCell(int position, ItemListPane listItem) {
        Object element = getRow(position); // item element
        // Null here means this position has no view yet; in most branches only that case attaches
        // handlers.
        CellView cell = cells.get(position); // view
        if (element instanceof String) {
            if (((String) element).equalsIgnoreCase("name")) {
                if (cell == null) {
                    cell = createCell(position, false, false, 1);
                    // The lambda reads the model field at event time, so an edit goes to whichever
                    // object is current when the user commits.
                    cell.actionHandler = event -> model.setName(((TextField) event.getSource()).getText());
                    cell.setTitle(Localizer.getString("name"));
                }

                cell.setEditorText(model.getName());
            } else if (((String) element).equalsIgnoreCase("description")) {
                if (cell == null) {
                    cell = createCell(position, false, false, 1);
                    cell.actionHandler = event -> model.setInformation(((TextField) event.getSource()).getText());
                    cell.setTitle(Localizer.getString("description"));
                }

                cell.setEditorText(model.getInformation());
            } else if (((String) element).equalsIgnoreCase("background")) {
                if (cell == null) {
                    // Kind 8 is the kind every color cell in this method uses, and its event
                    // source is cast to ColorPicker.
                    cell = createCell(position, false, false, 8);
                    cell.actionHandler = event -> {
                        // listItem is captured from the call that created the cell, so later edits
                        // go to that dialog's current PresentationObject even if this method is
                        // later called with a different list.
                        ObjectDialog objectDialog = (ObjectDialog) listItem;
                        PresentationObject presentationObject = objectDialog.presentationObject;

                        Color newValue = ((ColorPicker) event.getSource()).getValue();

                        // A cleared picker yields null, which removes the fill instead of
                        // converting a color.
                        if (newValue == null) {
                            presentationObject.setFill(null);
                        } else {
                            presentationObject.setFill(ColorConverter.toArgb(newValue));
                        }
                    };
                }

                // The display side reads the PresentationObject again on every call, so the swatch
                // follows the current fill even when the cell is reused.
                ObjectDialog objectDialog = (ObjectDialog) listItem;
                PresentationObject presentationObject = objectDialog.presentationObject;

                cell.setTitle(Localizer.getString((String) element));
                cell.setColorValue(presentationObject.getFill());
            } else if (((String) element).equalsIgnoreCase("foreground")) {
                if (cell == null) {
                    // Mirrors the background branch but reads and writes the stroke color instead
                    // of the fill.
                    cell = createCell(position, false, false, 8);
                    cell.actionHandler = event -> {
                        ObjectDialog objectDialog = (ObjectDialog) listItem;
                        PresentationObject presentationObject = objectDialog.presentationObject;

                        Color newValue = ((ColorPicker) event.getSource()).getValue();

                        if (newValue == null) {
                            presentationObject.setStroke(null);
                        } else {
                            presentationObject.setStroke(ColorConverter.toArgb(newValue));
                        }
                    };
                }

                ObjectDialog objectDialog = (ObjectDialog) listItem;
                PresentationObject presentationObject = objectDialog.presentationObject;

                cell.setTitle(Localizer.getString((String) element));
                cell.setColorValue(presentationObject.getStroke());
            } else if (((String) element).equalsIgnoreCase("glossy")) {
                // Resolved before the cell check because the checkbox handler below captures this
                // PresentationObject, the one current when the cell was first built.
                ObjectDialog objectDialog = (ObjectDialog) listItem;
                PresentationObject presentationObject = objectDialog.presentationObject;

                if (cell == null) {
                    cell = createCell(position, false, false, 3);
                    // Only a user action fires the checkbox's action event; the setSelected calls
                    // further down refresh the box without writing back to the object.
                    cell.checkBox.setOnAction(event -> presentationObject.setGlossy(((CheckBox) event.getSource()).isSelected()));
                }

                cell.setTitle(Localizer.getString((String) element));

                // getGlossy returns a Boolean that may be null; an unset value is shown as
                // unchecked rather than being unboxed.
                if (presentationObject.getGlossy() != null) {
                    cell.checkBox.setSelected(presentationObject.getGlossy());
                } else {
                    cell.checkBox.setSelected(false);
                }
            } else if (((String) element).equalsIgnoreCase("gradient")) {
                ObjectDialog objectDialog = (ObjectDialog) listItem;
                PresentationObject presentationObject = objectDialog.presentationObject;

                if (cell == null) {
                    cell = createCell(position, false, false, 3);
                    // Same pattern as glossy: the handler writes to the PresentationObject
                    // captured at creation, and a null gradient is shown as unchecked.
                    cell.checkBox.setOnAction(event -> presentationObject.setGradient(((CheckBox) event.getSource()).isSelected()));
                }

                cell.setTitle(Localizer.getString((String) element));

                if (presentationObject.getGradient() != null) {
                    cell.checkBox.setSelected(presentationObject.getGradient());
                } else {
                    cell.checkBox.setSelected(false);
                }
            } else if (((String) element).equalsIgnoreCase("stroke_width")) {
                ObjectDialog objectDialog = (ObjectDialog) listItem;
                PresentationObject presentationObject = objectDialog.presentationObject;

                if (cell == null) {
                    cell = createCell(position, false, false, 1);
                    // Empty text clears the stroke width to null; other text must be a plain
                    // integer, so "3" stores 3, while "3.5", "abc" or "3000000000" (past int
                    // range) throw, the catch discards the error and the stored width stays as it
                    // was.
                    cell.actionHandler = event -> {
                        try {
                            String text = ((TextField) event.getSource()).getText();
                            if (text == null || text.length() == 0) {
                                presentationObject.setStrokeWidth(null);
                                return;
                            }

                            int strokeWidth = Integer.parseInt(text);
                            presentationObject.setStrokeWidth(strokeWidth);
                        } catch (Throwable e) {
                        }
                    };
                }

                cell.setTitle(Localizer.getString((String) element));

                if (presentationObject.getStrokeWidth() != null) {
                    // The integer is turned into its decimal text, so a width of 2 shows as "2",
                    // and a null width empties the editor.
                    cell.setEditorText("" + presentationObject.getStrokeWidth());
                } else {
                    cell.setEditorText("");
                }
            }
        } else if (element instanceof NamedItemList) {
            if (cell == null) {
                // Section header rows get their title once, when the cell is built, and are not
                // refilled afterwards.
                cell = createCell(position, false, false, 4);
                cell.setTitle(((NamedItemList) element).name);
            }
        } else if (element instanceof PropertyType && ((PropertyType) element).hasValueWithUnit()) {
            // PropertyType mit Wert + Maß-Einheit

            if (cell == null) {
                // Every unit-bearing type first gets a kind 1 cell with its first flag set, before
                // its ranges are examined.
                cell = createCell(position, true, false, 1);
            }

            // There is no break in this loop, so every range of the type is visited and each
            // matching range replaces the handler and display that an earlier one set; handlers
            // here are also reassigned on every call, not only when the cell is built.
            for (TypedProperty range : ((PropertyType) element).getRanges()) {
                if (range instanceof StringRange) {
                    cell.actionHandler = event -> model.setStringValue((PropertyType) element, ((TextField) event.getSource()).getText());
                    cell.setRightArrowVisible(true);
                    fillStringCell(cell, (PropertyType) element, model);
                } else if (range instanceof IntRange) {
                    // Empty text stores null; otherwise the text must parse as an int, so "42"
                    // stores 42 and "4.2" throws and is ignored, leaving the stored value
                    // unchanged.
                    cell.actionHandler = event -> {
                        try {
                            String text = ((TextField) event.getSource()).getText();
                            if (text == null || text.length() == 0) {
                                model.setIntValue((PropertyType) element, null);
                                return;
                            }

                            int value = Integer.parseInt(text);
                            model.setIntValue((PropertyType) element, value);
                        } catch (Throwable e) {
                        }
                    };
                    cell.setRightArrowVisible(true);
                    fillIntCell(cell, (PropertyType) element, model);
                } else if (range instanceof DoubleRange) {
                    cell.actionHandler = event -> {
                        try {
                            String text = ((TextField) event.getSource()).getText();
                            if (text == null || text.length() == 0) {
                                model.setDoubleValue((PropertyType) element, null);
                                return;
                            }

                            // Parsing uses the same locale as the display in fillDoubleCell, so in
                            // a locale with a comma separator "3,5" stores 3.5; text that does not
                            // start with a number throws and is ignored.
                            NumberFormat format = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
                            Number doubleValue = format.parse(text);
                            model.setDoubleValue((PropertyType) element, doubleValue.doubleValue());
                        } catch (Throwable e) {
                        }
                    };
                    cell.setRightArrowVisible(true);
                    fillDoubleCell(cell, (PropertyType) element, model);
                } else if (range instanceof de.selvira.fentaro.e3.E3Range) {
                    // Joins the localized names of all linked values with ", ", skipping values
                    // without a name, so "Oak", no name, "Pine" gives "Oak, Pine".
                    StringBuilder buffer = new StringBuilder();
                    for (E3Property property : model.getE3Properties((PropertyType) element)) {
                        Object value = property.getValue();
                        if (value instanceof LocalizedObject2) {
                            String localeName = localeNameOf((LocalizedObject2) value);
                            String name = ((LocalizedObject2) value).getName(localeName);
                            if (name != null) {
                                if (buffer.length() > 0) {
                                    buffer.append(", ");
                                }
                                buffer.append(name);
                            }
                        }
                    }
                    cell.setSubtitle(buffer.toString());
                } else if (range instanceof ColorRange) {
                    // A color range hides the right arrow that the string and number ranges show.
                    cell.setRightArrowVisible(false);
                    cell.actionHandler = event -> {
                        Color value = ((ColorPicker) event.getSource()).getValue();
                        if (value == null) {
                            model.setColorValue((PropertyType) element, null);
                            return;
                        }

                        model.setColorValue((PropertyType) element, ColorConverter.toArgb(value));
                    };
                    fillColorCell(cell, (PropertyType) element, model);
                } else if (range instanceof DateRange) {
                    if (cell == null) {
                        cell = createCell(position, true, false, 9);
                        cell.setRightArrowVisible(false);
                        cell.actionHandler = event -> {
                            LocalDate value = ((DatePicker) event.getSource()).getValue();
                            if (value == null) {
                                model.setDateValue((PropertyType) element, null);
                                return;
                            }

                            // The chosen day is stored as midnight in the system time zone;
                            // fillDateCell converts back through the same zone, so the picker
                            // shows the same calendar day again.
                            Date date = Date.from(value.atStartOfDay(ZoneId.systemDefault()).toInstant());
                            model.setDateValue((PropertyType) element, date);
                        };
                    }
                    fillDateCell(cell, (PropertyType) element, model);
                }
            }
        } else if (element instanceof PropertyType) {
            // Unlike the unit branch, the first range that matches builds and fills the cell and
            // then breaks, so the order of getRanges decides the editor when a type has several
            // ranges.
            for (TypedProperty range : ((PropertyType) element).getRanges()) {
                if (range instanceof BooleanRange) {
                    if (cell == null) {
                        cell = createCell(position, false, false, 3);
                        cell.checkBox.setOnAction(event -> model.setBooleanValue((PropertyType) element, ((CheckBox) event.getSource()).isSelected()));
                    }

                    fillBooleanCell(cell, (PropertyType) element, model);
                    break;
                } else if (range instanceof StringRange) {
                    if (cell == null) {
                        cell = createCell(position, false, false, 1);
                        cell.actionHandler = event -> model.setStringValue((PropertyType) element, ((TextField) event.getSource()).getText());
                    }

                    fillStringCell(cell, (PropertyType) element, model);
                    break;
                } else if (range instanceof LinkRange) {
                    if (cell == null) {
                        // Link cells are the only kind built with the second flag set, and they
                        // show a right arrow next to the text editor.
                        cell = createCell(position, false, true, 1);
                        cell.setRightArrowVisible(true);
                        cell.actionHandler = event -> model.setLinkValue((PropertyType) element, ((TextField) event.getSource()).getText());
                    }

                    fillLinkCell(cell, (PropertyType) element, model);
                    break;
                } else if (range instanceof de.selvira.fentaro.e3.E3Range) {
                    if (cell == null) {
                        // Both branches build the same cell; a range that names a property type
                        // range shows an edit control, any other shows a navigation arrow.
                        if (((E3Range) range).getPropertyTypeRange() != null) {
                            cell = createCell(position, true, false, 0);
                            cell.setRightEditVisible(true);
                        } else {
                            cell = createCell(position, true, false, 0);
                            cell.setRightArrowVisible(true);
                        }
                    }

                    fillE3Cell(cell, (PropertyType) element, model);
                    break;
                } else if (range instanceof DateRange) {
                    if (cell == null) {
                        cell = createCell(position, true, false, 9);
                        cell.setRightArrowVisible(false);
                        cell.actionHandler = event -> {
                            LocalDate value = ((DatePicker) event.getSource()).getValue();
                            if (value == null) {
                                model.setDateValue((PropertyType) element, null);
                                return;
                            }

                            Date date = Date.from(value.atStartOfDay(ZoneId.systemDefault()).toInstant());
                            model.setDateValue((PropertyType) element, date);
                        };
                    }
                    fillDateCell(cell, (PropertyType) element, model);
                    break;
                } else if (range instanceof DurationRange) {
                    {
                        cell = createCell(position, true, false, 1);
                        cell.actionHandler = event -> {
                            try {
                                String text = ((TextField) event.getSource()).getText();

                                // The text is parsed with the default time format, the same format
                                // fillDurationCell uses for display, so the shown text can be
                                // edited and read back; text that does not match throws and is
                                // ignored.
                                DateFormat dateFormat = DateFormat.getTimeInstance();
                                model.setDurationValue((PropertyType) element, dateFormat.parse(text));
                            } catch (Throwable e) {
                            }
                        };
                    }
                    fillDurationCell(cell, (PropertyType) element, model);
                    break;
                } else if (range instanceof IntRange) {
                    if (cell == null) {
                        cell = createCell(position, false, false, 1);
                        cell.actionHandler = event -> {
                            try {
                                String text = ((TextField) event.getSource()).getText();
                                if (text == null || text.length() == 0) {
                                    model.setIntValue((PropertyType) element, null);
                                    return;
                                }

                                // Integer.parseInt accepts an optional sign and digits only, so
                                // "-7" stores -7, while "1 000" or a value beyond int range throws
                                // and leaves the model unchanged.
                                int value = Integer.parseInt(text);
                                model.setIntValue((PropertyType) element, value);
                            } catch (Throwable e) {
                            }
                        };
                    }

                    fillIntCell(cell, (PropertyType) element, model);
                    break;
                } else if (range instanceof DoubleRange) {
                    if (cell == null) {
                        cell = createCell(position, false, false, 1);
                        cell.actionHandler = event -> {
                            try {
                                String text = ((TextField) event.getSource()).getText();
                                if (text == null || text.length() == 0) {
                                    model.setDoubleValue((PropertyType) element, null);
                                    return;
                                }

                                // The format is rebuilt for each edit from the current default
                                // locale, matching the display formatting.
                                NumberFormat format = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
                                Number doubleValue = format.parse(text);
                                model.setDoubleValue((PropertyType) element, doubleValue.doubleValue());
                            } catch (Throwable e) {
                            }
                        };
                    }

                    fillDoubleCell(cell, (PropertyType) element, model);
                    break;
                } else if (range instanceof ColorRange) {
                    if (cell == null) {
                        cell = createCell(position, false, false, 8);
                        cell.actionHandler = event -> {
                            Color value = ((ColorPicker) event.getSource()).getValue();
                            if (value == null) {
                                model.setColorValue((PropertyType) element, null);
                                return;
                            }

                            // Colors are stored in the ARGB form produced by ColorConverter; a
                            // cleared picker stores null.
                            model.setColorValue((PropertyType) element, ColorConverter.toArgb(value));
                        };
                    }

                    fillColorCell(cell, (PropertyType) element, model);
                    break;
                }
            }

            // Reached when no range of the type matched any case above: the row then shows only
            // the type's name and has no editor.
            if (cell == null) {
                cell = createCell(position, false, false, 0);
                cell.setTitle(((PropertyType) element).getName());
            }
        } else if (element instanceof Presentation) {
            if (cell == null) {
                // Presentation rows show an edit control and have their title refilled on every
                // call.
                cell = createCell(position, true, false, 5);
                cell.setRightEditVisible(true);
            }

            cell.setTitle(((Presentation) element).getName());
        } else if (element instanceof PresentationObjectType) {
            if (cell == null) {
                cell = createCell(position, true, false, 0);
                cell.setRightArrowVisible(true);
            }

            // The title is the fixed localized word for type, and the subtitle carries the actual
            // type name in the default locale's language.
            cell.setTitle(Localizer.getString("type"));
            cell.setSubtitle(((PresentationObjectType) element).getName(Localizer.getDefaultLocale().getLanguage()));
        }

        // Reached by String keys not matched above and by element types with no branch; a null
        // element gets a cell with no title.
        if (cell == null) {
            // fallback for elements not covered above
            System.out.println("PropertyListViewAdapter.getView creating empty cell");
            cell = createCell(position, true, false, 0);
            if (element != null) {
                cell.setTitle(element.toString());
            }
        }

        return cell;
    }

    /**
     * Fills a number cell from the object's stored properties for this type; a null value and a
     * missing property both leave the editor empty.
     */
    private static void fillDoubleCell(CellView cell, PropertyType element, de.selvira.fentaro.e3.Object item) {
        cell.setTitle(element.getName(Localizer.getDefaultLocale().getLanguage()));

        // The first DoubleProperty wins. If there is none, the editor is left empty.
        cell.setEditorText("");
        for (ObjectProperty property : item.getProperties(element)) {
            if (property instanceof DoubleProperty) {
                Double value = ((DoubleProperty) property).getValue();
                if (value == null) {
                    cell.setEditorText("");
                    return;
                }

                // A default number instance shows at most three fraction digits and uses grouping,
                // so 1234.56789 appears as "1,234.568" in an English locale and is read back as
                // 1234.568 when edited.
                cell.setEditorText(NumberFormat.getNumberInstance(Localizer.getDefaultLocale()).format(value));
                return;
            }
        }
    }


    /**
     * Takes the first IntProperty; unlike fillDoubleCell, the editor is not cleared first, so a
     * missing property leaves whatever text the reused cell already held.
     */
    private static void fillIntCell(CellView cell, PropertyType element, de.selvira.fentaro.e3.Object item) {
        cell.setTitle(element.getName(Localizer.getDefaultLocale().getLanguage()));

        for (ObjectProperty property : item.getProperties(element)) {
            if (property instanceof IntProperty) {
                Integer value = ((IntProperty) property).getValue();
                if (value == null) {
                    cell.setEditorText("");
                    return;
                }

                cell.setEditorText(value.toString());
                return;
            }
        }
    }

    private static void fillColorCell(CellView cell, PropertyType element, de.selvira.fentaro.e3.Object item) {
        cell.setTitle(element.getName(Localizer.getDefaultLocale().getLanguage()));

        for (ObjectProperty property : item.getProperties(element)) {
            if (property instanceof ColorProperty) {
                // The stored value, null included, goes straight to the cell, and later
                // ColorProperty entries are ignored.
                cell.setColorValue(((ColorProperty) property).getValue());
                return;
            }
        }
    }

    /**
     * Shows the first duration property as time-of-day text from the default time format; a null
     * value passes null to the editor rather than an empty string.
     */
    private static void fillDurationCell(CellView cell, PropertyType element, de.selvira.fentaro.e3.Object item) {
        cell.setTitle(element.getName(Localizer.getDefaultLocale().getLanguage()));

        for (ObjectProperty property : item.getProperties(element)) {
            if (property instanceof de.selvira.fentaro.e3.DurationProperty) {
                DateFormat dateFormat = DateFormat.getTimeInstance();
                Date value = ((de.selvira.fentaro.e3.DurationProperty) property).getValue();

                if (value == null) {
                    cell.setEditorText(null);
                    return;
                }
                cell.setEditorText(dateFormat.format(value));
                return;
            }
        }
    }

    /**
     * Sets the date picker from the first DateProperty, converting the stored instant to a
     * calendar day in the system time zone; a null value clears the picker.
     */
    private static void fillDateCell(CellView cell, PropertyType element, de.selvira.fentaro.e3.Object item) {
        cell.setTitle(element.getName(Localizer.getDefaultLocale().getLanguage()));

        for (ObjectProperty property : item.getProperties(element)) {
            if (property instanceof DateProperty) {
                Date value = ((DateProperty) property).getValue();
                if (value != null) {
                    LocalDate localDate = value.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    cell.datePicker.setValue(localDate);
                } else {
                    cell.datePicker.setValue(null);
                }
                return;
            }
        }
    }

    /**
     * Builds a subtitle from every linked value and an icon from the last linked value that is a
     * LocalizedObject2; the icon stays null when none of them is.
     */
    private static void fillE3Cell(CellView cell, PropertyType element, de.selvira.fentaro.e3.Object item) {
        cell.setTitle(element.getName(Localizer.getDefaultLocale().getLanguage()));
        String value = "";
        Bitmap icon = null;

        for (E3Property property : item.getE3Properties(element)) {
            Object data = property.getValue();
            if (data instanceof LocalizedObject2) {
                String localeName = localeNameOf((LocalizedObject2) data);
                String objName = ((LocalizedObject2) data).getName(localeName);
                if (objName != null) {
                    if (value.length() > 0) {
                        value = value + ", ";
                    }
                    value = value + objName;
                }
                icon = EntityHelper.createDefaultIcon((LocalizedObject2) data);

            } else if (data instanceof E3Property) {
                // The comma is added before the object name is checked, so a nameless entry still
                // adds a separator.
                if (value.length() > 0) {
                    value = value + ", ";
                }
                String localeName = localeNameOf((LocalizedObject2) ((E3Property) data).getObject());
                String objectName = ((E3Property) data).getObject().getName(localeName);
                if (objectName != null) {
                    value = value + objectName;
                }
                Object innerData = ((E3Property) data).getValue();
                if (innerData instanceof LocalizedObject2) {
                    // The slash is written only when an object name was added, so a nameless
                    // object shows just its value name.
                    if (objectName != null && objectName.length() > 0) {
                        value = value + " / ";
                    }
                    String valueName = ((LocalizedObject2) innerData).getName(localeNameOf((LocalizedObject2) innerData));
                    if (valueName != null) {
                        value = value + valueName;
                    }
                }
            }
        }

        cell.setLeftImageHolder(icon);
        cell.setSubtitle(value);
    }

    /**
     * Copies the text of the first LinkProperty into the editor; with none, the reused cell's text
     * is kept.
     */
    private static void fillLinkCell(CellView cell, PropertyType element, de.selvira.fentaro.e3.Object item) {
        cell.setTitle(element.getName(Localizer.getDefaultLocale().getLanguage()));

        for (ObjectProperty property : item.getProperties(element)) {
            if (property instanceof LinkProperty) {
                cell.setEditorText(((LinkProperty) property).getValue());
                return;
            }
        }
    }

    private static void fillBooleanCell(CellView cell, PropertyType element, de.selvira.fentaro.e3.Object item) {
        cell.setTitle(element.getName(Localizer.getDefaultLocale().getLanguage()));
        CheckBox checkBox = cell.checkBox;
        // Cleared first so that a type with no stored BooleanProperty shows as unchecked; the loop
        // has no return, so when several exist the last one decides.
        checkBox.setSelected(false);

        for (ObjectProperty property : item.getProperties(element)) {
            if (property instanceof BooleanProperty) {
                checkBox.setSelected(((BooleanProperty) property).getValue());
            }
        }
    }

    /**
     * Copies the first StringProperty's text into the editor; with no string property the editor
     * keeps its previous text.
     */
    private static void fillStringCell(CellView cell, PropertyType element, de.selvira.fentaro.e3.Object item) {
        cell.setTitle(element.getName(Localizer.getDefaultLocale().getLanguage()));

        for (ObjectProperty property : item.getProperties(element)) {
            if (property instanceof StringProperty) {
                cell.setEditorText(((StringProperty) property).getValue());
                return;
            }
        }
    }

    /**
     * Picks the language used for an InfoHolder's name. If the holder reports localization for the
     * tested key, the default locale's language is used. Otherwise the language comes from
     * DatabaseSession.getLanguage().
     */
    private static String localeNameOf(LocalizedObject2 data) {
        if (data.isLocalizedForLocale("key")) {
            return Localizer.getDefaultLocale().getLanguage();
        } else {
            return DatabaseSession.getInstance().getLanguage();
        }
    }
}
