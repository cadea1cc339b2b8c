/*
 * Shows a PropertyType as an editable list and turns row clicks into changes to its ranges.
 * initialize stores the type and the hosting window, then rebuild creates a fresh
 * PropertyTypeListViewAdapter with rows for name, description, section, min and max, one row per
 * built-in range class, one per E3Range the type has, and a final new row, and checks the rows
 * matching the type's current ranges. Row clicks reach toggleItem, which deletes the matching
 * range when isReadOnly holds for the row, and otherwise opens a PropertyRangeEditor or replaces
 * any built-in range with a fresh one.
 */
package fentaro;

import de.selvira.fentaro.e3.BooleanRange;
import de.selvira.fentaro.e3.ColorRange;
import de.selvira.fentaro.e3.DateRange;
import de.selvira.fentaro.e3.DoubleRange;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.IntRange;
import de.selvira.fentaro.e3.LinkRange;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;

public final class PropertyTypeEditor extends ItemListPane implements PaneContent {

	/**
	 * Set by initialize; hideSeparators, rebuild and the click handlers use it without a null
	 * check, so initialize must run first.
	 */
	private PropertyType propertyType;

	private ResizableWindow window;

	@Override
	public final String hideSeparators() {
		// Returns the type's name in the language of Localizer's default locale.
		return propertyType.getName(Localizer.getDefaultLocale().getLanguage());
	}

	@Override
	public final List<Button> getLeftButtons() {
		List<Button> result = new ArrayList<>();
		// Before initialize no trash button is offered; the button deletes the type through
		// deleteCascade and then refreshes window.navigator.
		if (propertyType != null) {
			result.add(AppToolBar.createIconButton("images/buttons/UIBarButtonTrash.png", e -> {
				propertyType.deleteCascade();
				window.navigator.refresh();
			}));
		}
		return result;
	}

	private void deleteType() {
		propertyType.deleteCascade();
		window.navigator.refresh();
	}

	@Override
	public final List<Button> getRightButtons() {
		return new ArrayList<>();
	}

	public final void initialize(PropertyType propertyType, ResizableWindow window) {
		this.propertyType = propertyType;
		this.window = window;
		rebuild();
	}

	@Override
	public final void rebuild() {
		// A new adapter is built on every call, so rows and sections follow the type's current
		// state.
		PropertyTypeListViewAdapter adapter = new PropertyTypeListViewAdapter();
		adapter.itemClickListener = this::toggleItem;
		adapter.propertyType = propertyType;
		adapter.addItem(PropertyTypeListViewAdapter.NAME_KEY, null);
		adapter.addItem(PropertyTypeListViewAdapter.DESCRIPTION_KEY, null);
		adapter.addItem(PropertyTypeListViewAdapter.SECTION_KEY, null);
		adapter.addItem(PropertyTypeListViewAdapter.MIN_KEY, null);
		adapter.addItem(PropertyTypeListViewAdapter.MAX_KEY, null);
		// All range rows share this one localized label, while the five field rows above get null.
		String range = Localizer.getString("range");
		adapter.addItem(LinkRange.class, range);
		adapter.addItem(StringRange.class, range);
		adapter.addItem(DateRange.class, range);
		adapter.addItem(IntRange.class, range);
		adapter.addItem(DoubleRange.class, range);
		adapter.addItem(BooleanRange.class, range);
		adapter.addItem(ColorRange.class, range);
		TypedProperty propertyRange;
		// Only E3Range instances get a row of their own; built-in ranges are shown through their
		// class rows above.
		for (Iterator it = propertyType.getRanges().iterator(); it.hasNext();) {
			if ((propertyRange = (TypedProperty) it.next()) instanceof E3Range) {
				adapter.addItem(propertyRange, range);
			}
		}
		adapter.addItem(PropertyTypeListViewAdapter.NEW_KEY, range);
		model = adapter;
		int row;
		// Checks rows after all items are added: an E3Range is found by itself, any other range by
		// its exact class, and a negative index leaves nothing checked.
		for (Iterator it = propertyType.getRanges().iterator(); it.hasNext();) {
			if ((propertyRange = (TypedProperty) it.next()) instanceof E3Range) {
				if ((row = getAdapter().indexOfRow(propertyRange)) >= 0) {
					this.setCellSelected(row, true);
				}
			} else {
				if ((row = getAdapter().indexOfRow(propertyRange.getClass())) >= 0) {
					this.setCellSelected(row, true);
				}
			}
		}
		super.rebuild();
	}
	
	@Override
	public final boolean setupScrollPane() { return  true; }

	/**
	 * checks first if checked
	 * when false uncheck other
	 * check this
	 * and save
	 */
	private void toggleItem(int row) {
		Object item = getAdapter().getRow(row);
		// When isReadOnly holds, the click removes the range the row stands for; if no range of a
		// clicked class exists, nothing returns here and the second test, false again, does
		// nothing.
		if (isReadOnly(row)) {
			System.out.println("item is checked");
			if (item instanceof E3Range) {
				System.out.println("item instanceof E3Range");
				// The E3Range's cell is detached by hand from a Pane or Group parent; other parent
				// types keep the cell.
				CellView cellView = getAdapter().getOrCreateCell(row, this);
				if (cellView.getParent() instanceof Pane) {
					((Pane) cellView.getParent()).getChildren().remove(cellView);
				} else if (cellView.getParent() instanceof Group) {
					((Group) cellView.getParent()).getChildren().remove(cellView);
				}
				PropertyTypeListViewAdapter adapter = getAdapter();
				// remove the item from every group and drop groups left empty
				List<NamedItemList> emptyGroups = new ArrayList<>();
				for (NamedItemList group : adapter.sections) {
					if (group.items.contains(item)) {
						group.items.remove(item);
						if (group.items.isEmpty()) {
							emptyGroups.add(group);
						}
					}
				}
				for (NamedItemList group : emptyGroups) {
					adapter.sections.remove(group);
				}
				((E3Range) item).deleteCascade();
				return;
			} else {
				for (Iterator it = propertyType.getRanges().iterator(); it.hasNext();) {
					TypedProperty range;
					// Exact class comparison: only the first range whose runtime class equals the
					// clicked class is deleted, and its row unchecked.
					if ((range = (TypedProperty) it.next()).getClass() == item) {
						System.out.println("range get class = item");
						range.deleteCascade();
						this.setCellSelected(row, false);
						return;
					}
				}
			}
		}
		if (!isReadOnly(row)) {
			if (item instanceof String
					&& PropertyTypeListViewAdapter.NEW_KEY.equals((String) item)) {
				System.out.println("new pressed");
				// A new custom range is built in a PropertyRangeEditor pushed onto the window;
				// this list is not changed here.
				PropertyRangeEditor newRangeEditor = new PropertyRangeEditor();
				newRangeEditor.initialize(propertyType, window);
				window.pushView(newRangeEditor, true);
			} else if (LinkRange.class == item) {
				// Each built-in branch first deletes every non-E3Range range, so clicking a class
				// replaces any built-in range while E3Range ranges are kept.
				deleteCustomRanges();
				LinkRange range = new LinkRange();
				range.setPropertyType(propertyType);
				range.update();
				this.setCellSelected(row, true);
			} else if (StringRange.class == item) {
				deleteCustomRanges();
				StringRange range = new StringRange();
				range.setPropertyType(propertyType);
				// A fresh string range allows lengths from 0 to Long.MAX_VALUE.
				range.setMinLength(0L);
				range.setMaxLength(Long.MAX_VALUE);
				range.update();
				this.setCellSelected(row, true);
			} else if (DateRange.class == item) {
				deleteCustomRanges();
				DateRange range = new DateRange();
				range.setPropertyType(propertyType);
				range.update();
				this.setCellSelected(row, true);
			} else if (IntRange.class == item) {
				deleteCustomRanges();
				IntRange range = new IntRange();
				range.setPropertyType(propertyType);
				// A fresh integer range spans the whole long range, Long.MIN_VALUE to
				// Long.MAX_VALUE.
				range.setMinValue(Long.MIN_VALUE);
				range.setMaxValue(Long.MAX_VALUE);
				range.update();
				this.setCellSelected(row, true);
			} else if (DoubleRange.class == item) {
				deleteCustomRanges();
				DoubleRange range = new DoubleRange();
				range.setPropertyType(propertyType);
				// -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE is the
				// smallest positive value, so it cannot be the lower bound.
				range.setMinValue(-Double.MAX_VALUE);
				range.setMaxValue(Double.MAX_VALUE);
				range.update();
				this.setCellSelected(row, true);
			} else if (BooleanRange.class == item) {
				deleteCustomRanges();
				BooleanRange range = new BooleanRange();
				range.setPropertyType(propertyType);
				range.update();
				this.setCellSelected(row, true);
			} else if (ColorRange.class == item) {
				deleteCustomRanges();
				ColorRange range = new ColorRange();
				range.setPropertyType(propertyType);
				range.update();
				this.setCellSelected(row, true);
			}
		}
	}

	private void deleteCustomRanges() {
		TypedProperty range;
		int row;
		// Iterates a copy of getRanges so the loop is unaffected if deleteCascade changes that
		// collection; each non-E3Range range is deleted and its class row, if found, unchecked.
		for (Iterator it = new ArrayList<TypedProperty>(propertyType.getRanges()).iterator(); it.hasNext();) {
			if (!((range = (TypedProperty) it.next()) instanceof E3Range)) {
				range.deleteCascade();
				if ((row = getAdapter().indexOfRow(range.getClass())) >= 0) {
					this.setCellSelected(row, false);
				}
			}
		}
	}

	/**
	 * Throws ClassCastException if the model is not a PropertyTypeListViewAdapter.
	 */
	private PropertyTypeListViewAdapter getAdapter() {
		return (PropertyTypeListViewAdapter) getModel2();
	}

	private void checkExistingRanges() {
		int row;
		TypedProperty propertyRange;
		for (Iterator it = propertyType.getRanges().iterator(); it.hasNext();) {
			if ((propertyRange = (TypedProperty) it.next()) instanceof E3Range) {
				if ((row = getAdapter().indexOfRow(propertyRange)) >= 0) {
					setCellSelected(row, true);
				}
			} else {
				if ((row = getAdapter().indexOfRow(propertyRange.getClass())) >= 0) {
					this.setCellSelected(row, true);
				}
			}
		}
	}
}
