/*
 * Lets the user choose which object types and presentation types may serve as ranges of a property
 * type. initialize must run first: it stores the property type and window and fills a
 * RangeListAdapter with the model type's non-abstract object types under "types" and presentation
 * types under "presentations", leaving out types an E3Range of the property already points to. It
 * then sorts the list and rebuilds the content. A click removes the property's ranges that are not
 * E3Range, then deletes or creates the E3Range for the clicked type.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PropertyType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.scene.control.Button;

public final class PropertyRangeEditor extends ItemListPane implements PaneContent {

  private PropertyType propertyType;
  private ResizableWindow navigator;

  @Override
  public final String hideSeparators() {
    Locale locale = Localizer.getDefaultLocale();
    String language = locale.getLanguage();
    return propertyType.getName(language);
  }

  @Override
  public final List<Button> getLeftButtons() {
    return new ArrayList<Button>();
  }

  @Override
  public final List<Button> getRightButtons() {
    return new ArrayList<Button>();
  }

  @Override
  public final boolean setupScrollPane() {
    return true;
  }

  public final void initialize(PropertyType propertyType, ResizableWindow navigator) {
    this.propertyType = propertyType;
    this.navigator = navigator;

    RangeListAdapter listAdapter = new RangeListAdapter();
    listAdapter.itemClickListener = this::onRangeToggled;

    super.model = listAdapter;
    ModelType modelType = propertyType.getObjectType().getModelType();
    // Only offer types that are not yet part of the property's ranges
    for (ObjectType t : modelType.getObjectTypes()) {
      // A null abstract flag counts as concrete, so the type is offered.
      if (t.getAbbstract() != null && t.getAbbstract())
        continue;
      boolean isRanged = false;
      for (TypedProperty r : propertyType.getRanges()) {
        if (r instanceof E3Range) {
          E3Range range = (E3Range) r;
          // Types are compared by identity, not by equals.
          if (range.getE3TypeRange() == t) {
            isRanged = true;
            break;
          }
        }
      }
      if (!isRanged)
        listAdapter.addItem(t, Localizer.getString("types"));
    }
    for (PresentationType t : modelType.getPresentationTypes()) {
      if (t.getAbbstract() != null && t.getAbbstract())
        continue;
      boolean isRanged = false;
      for (TypedProperty r : propertyType.getRanges()) {
        if (r instanceof E3Range) {
          E3Range range = (E3Range) r;
          if (range.getE3TypeRange() == t) {
            isRanged = true;
            break;
          }
        }
      }
      if (!isRanged)
        listAdapter.addItem(t, Localizer.getString("presentations"));
    }
    listAdapter.refresh();
    rebuildContent();
  }

  private void onRangeToggled(int pos) {
    Object item = getModel2().getRow(pos);
    // The loop walks a copy, so no change deleteCascade makes to the ranges list can disturb the
    // iteration.
    for (TypedProperty r : new ArrayList<>(propertyType.getRanges())) {
      if (r instanceof E3Range)
        continue;
      r.deleteCascade();
    }
    // isReadOnly(pos) decides the direction: true deletes the E3Range pointing at the row's type,
    // false creates one; a read-only row with no matching range changes nothing.
    if (isReadOnly(pos)) {
      for (E3Range r : propertyType.getE3Ranges()) {
        if (r.getE3TypeRange() == item) {
          r.deleteCascade();
          setCellSelected(pos, false);
          return;
        }
      }
    }
    if (!isReadOnly(pos)) {
      if (item instanceof LocalizedBaseObject) {
        LocalizedBaseObject target = (LocalizedBaseObject) item;
        E3Range range = new E3Range();
        range.setPropertyType(propertyType);
        range.setE3TypeRange(target);
        // update stores the new range, and the cell is then marked selected; the cast on the next
        // line needs the window to be a NavigationScreen.
        range.update();
        setCellSelected(pos, true);
        ((NavigationScreen) navigator).navigator.refresh();
      }
    }
  }
}
