/*
 * Supplies the cells for PropertyTypeEditor's list, choosing each cell by the kind of row object.
 * A String key gives a text row bound to a field of propertyType, or, for the new key, a row with
 * a right arrow; a NamedItemList gives a cell titled with its name; an E3Range is titled from its
 * E3 type range; a range Class gets a localized title. Cells found in cells by position are
 * reused, while editor texts are reloaded from propertyType on every call, so propertyType must be
 * set before any cell is requested.
 */
package fentaro;

import de.selvira.fentaro.e3.BooleanRange;
import de.selvira.fentaro.e3.ColorRange;
import de.selvira.fentaro.e3.DateRange;
import de.selvira.fentaro.e3.DoubleRange;
import de.selvira.fentaro.e3.DurationRange;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.IntRange;
import de.selvira.fentaro.e3.LinkRange;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringRange;

import javafx.scene.control.TextField;

public final class PropertyTypeListViewAdapter extends SectionedListModel {

	public static final String SECTION_KEY = "section";
	public static final String DESCRIPTION_KEY = "description";
	public static final String NAME_KEY = "name";
	public static final String MIN_KEY = "min";
	public static final String MAX_KEY = "max";
	public static final String NEW_KEY = "new";

	/**
	 * The type the text cells show and edit; PropertyTypeEditor assigns it before adding items.
	 */
	PropertyType propertyType;

	/**
	 * Returns the cell for the item at the given position, creating it on first use.
	 *
	 * @param position The position of the cell in the current model.
	 * @param listItem The list the cell belongs to.
	 * @return the cell
	 */
	@Override
	public final CellView getOrCreateCell(int position, ItemListPane listItem) {
		final Object item = getRow(position);
		// Null when no cell exists yet for this position; only then are a cell and its handler
		// created.
		CellView cell = cells.get(position);

		if (item instanceof String) {
			// Key matches ignore case, so "Name" selects the same row as NAME_KEY; NEW_KEY below
			// is matched exactly.
			if (((String) item).equalsIgnoreCase(NAME_KEY)) {
				if (cell == null) {
					cell = createCell(position, false, false, 1);
					// The handler writes the text back only when the event comes from a TextField;
					// other sources are ignored.
					cell.actionHandler = e -> {
						Object s;
						if ((s = e.getSource()) instanceof TextField) {
							propertyType.setName(((TextField)s).getText());
						}
					};
					cell.setTitle(Localizer.getString("name"));
				}
				// Refreshed on every call, so a reused cell shows the type's current name.
				cell.setEditorText(propertyType.getName());
			} else if (((String) item).equalsIgnoreCase(DESCRIPTION_KEY)) {
				if (cell == null) {
					cell = createCell(position, false, false, 1);
					cell.actionHandler = e -> {
						Object s;
						if ((s = e.getSource()) instanceof TextField) {
							propertyType.setInformation(((TextField)s).getText());
						}
					};
					cell.setTitle(Localizer.getString("description"));
				}
				cell.setEditorText(propertyType.getInformation());
			} else if (((String) item).equalsIgnoreCase(SECTION_KEY)) {
				if (cell == null) {
					cell = createCell(position, false, false, 1);
					cell.actionHandler = e -> {
						Object s;
						if ((s = e.getSource()) instanceof TextField) {
							propertyType.setGroup(((TextField)s).getText());
						}
					};
					cell.setTitle(Localizer.getString("propertytype_section"));
				}
				cell.setEditorText(propertyType.getGroup());
			} else if (((String) item).equalsIgnoreCase(MIN_KEY)) {
				if (cell == null) {
					cell = createCell(position, false, false, 1);
					cell.actionHandler = e -> {
						Object s;
						if ((s = e.getSource()) instanceof TextField) {
							String n = ((TextField)s).getText();
							// Text that is not a long, such as "12a" or an empty field, throws
							// NumberFormatException and leaves the stored minimum unchanged, so
							// clearing the field cannot reset it to null.
							try {
								propertyType.setMin(Long.parseLong(n));
							} catch (NumberFormatException exception) {
								// invalid input is ignored
							}
						}
					};
					cell.setTitle(Localizer.getString("propertytype_min"));
				}
				// A null minimum passes null to the editor instead of calling toString on it.
				if (propertyType.getMin() != null) {
					cell.setEditorText(propertyType.getMin().toString());
				} else {
					cell.setEditorText(null);
				}
			} else if (((String) item).equalsIgnoreCase(MAX_KEY)) {
				if (cell == null) {
					cell = createCell(position, false, false, 1);
					cell.actionHandler = e -> {
						Object s;
						if ((s = e.getSource()) instanceof TextField) {
							String n = ((TextField)s).getText();
							try {
								propertyType.setMax(Long.parseLong(n));
							} catch (NumberFormatException exception) {
								// invalid input is ignored
							}
						}
					};
					cell.setTitle(Localizer.getString("propertytype_max"));
				}
				if (propertyType.getMax() != null) {
					cell.setEditorText(propertyType.getMax().toString());
				} else {
					cell.setEditorText(null);
				}
			} else if (NEW_KEY.equals(item)) {
				// Unlike the other keys, this cell is created on every call without checking cells
				// first.
				cell = createCell(position, true, false, 5);
				cell.setRightArrowVisible(true);
				cell.setTitle(Localizer.getString("neww"));
			}
		} else if (item instanceof NamedItemList) {
			if (cell == null) {
				cell = createCell(position, false, false, 4);
				cell.setTitle(((NamedItemList)item).name);
			}
		} else if (item instanceof E3Range) {
			if (cell == null) {
				cell = createCell(position, true, false, 5);
			}
			LocalizedBaseObject e3TypeRange;
			// The title is set only when both the E3 type range and its name in the default
			// language exist; otherwise the cell keeps its earlier title.
			if ((e3TypeRange = ((E3Range) item).getE3TypeRange()) != null) {
				if (e3TypeRange.getName(Localizer.getDefaultLocale().getLanguage()) != null) {
					cell.setTitle(e3TypeRange.getName(Localizer.getDefaultLocale().getLanguage()));
				}
			}
		} else if (item instanceof Class) {
			if (cell == null) {
				cell = createCell(position, true, false, 5);
			}
			// Known range classes use their simple name as the Localizer key, DurationRange
			// included; any other class shows its raw simple name.
			if (item == BooleanRange.class) {
				cell.setTitle(Localizer.getString("BooleanRange"));
			} else if (item == DateRange.class) {
				cell.setTitle(Localizer.getString("DateRange"));
			} else if (item == DurationRange.class) {
				cell.setTitle(Localizer.getString("DurationRange"));
			} else if (item == StringRange.class) {
				cell.setTitle(Localizer.getString("StringRange"));
			} else if (item == IntRange.class) {
				cell.setTitle(Localizer.getString("IntRange"));
			} else if (item == DoubleRange.class) {
				cell.setTitle(Localizer.getString("DoubleRange"));
			} else if (item == LinkRange.class) {
				cell.setTitle(Localizer.getString("LinkRange"));
			} else if (item == ColorRange.class) {
				cell.setTitle(Localizer.getString("ColorRange"));
			} else {
				cell.setTitle(((Class) item).getSimpleName());
			}
		}
		// Fallback for rows no branch handled, such as an unknown String key: a plain cell titled
		// with the item's toString, or untitled when the item is null.
		if (cell == null) {
			System.out.println("PropertyTypeListViewAdapter.getView creating empty cell");
			cell = createCell(position, true, false, 0);
			if (item != null) {
				cell.setTitle(item.toString());
			}
		}
		return cell;
	}

	private void setPropertyType(PropertyType propertyType) {
		this.propertyType = propertyType;
	}
}
