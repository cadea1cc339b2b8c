/*
 * Lists the property types of a presentation object's object type together with five fixed style
 * rows, and opens a property type editor when a row is clicked. bind stores the presentation
 * object and the window and then calls rebuild. rebuild installs a fresh
 * PresentationPropertyListAdapter as the model, wires its clicks to onItemSelected and fills it
 * before handing over to the superclass rebuild. Clicking a property type row edits that type;
 * clicking a string row first creates a new property type on the object type and then edits it.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PropertyType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.scene.control.Button;

public final class PresentationObjectEditor extends ItemListPane implements PaneContent {

  public static final String FOREGROUND_KEY = "foreground";
  public static final String STROKE_WIDTH_KEY = "stroke_width";
  public static final String BACKGROUND_KEY = "background";
  public static final String GLOSSY_KEY = "glossy";
  public static final String GRADIENT_KEY = "gradient";

  public PresentationObjectType presentationObject;
  public ResizableWindow navigator;

  /**
   * Supplies the pane's title text: the object type's name in the default locale's language.
   */
  @Override
  public final String hideSeparators() {
    Locale locale = Localizer.getDefaultLocale();
    String language = locale.getLanguage();
    return presentationObject.getObjectType().getName(language);
  }

  @Override
  public final List<Button> getLeftButtons() {
    return new ArrayList<Button>();
  }

  @Override
  public final List<Button> getRightButtons() {
    return new ArrayList<Button>();
  }

  /**
   * Must run before rebuild, which dereferences presentationObject and navigator.
   */
  private void bind(PresentationObjectType presentationObject, ResizableWindow navigator) {
    this.presentationObject = presentationObject;
    this.navigator = navigator;
    this.rebuild();
  }

  @Override
  public final void rebuild() {
    // A new adapter on every rebuild drops the rows and cached cells of the previous build.
    PresentationPropertyListAdapter listAdapter = new PresentationPropertyListAdapter();
    listAdapter.itemClickListener = this::onItemSelected;

    super.model = listAdapter;

    String customPropertyTypeString = Localizer.getString("custom_propertytype");
    // Property types that have presentation property types, or are localized for "key", are left
    // out of the list.
    for (PropertyType propertyType : presentationObject.getObjectType().getAllPropertyTypes()) {
      if (propertyType.getPresentationPropertyTypes().size() > 0 || propertyType.isLocalizedForLocale("key"))
        continue;
      listAdapter.addItem(propertyType, customPropertyTypeString);
    }
    // Sorts the property types by name before the "new" entry and the style keys are added, so the
    // sort does not move them among the names.
    listAdapter.refresh();
    listAdapter.addItem(Localizer.getString("neww"), customPropertyTypeString);

    // These keys are matched by PresentationPropertyListAdapter.getOrCreateCell, which builds a
    // color picker, text field or checkbox for each.
    getModel2().addItem(FOREGROUND_KEY, Localizer.getString("colors"));
    getModel2().addItem(STROKE_WIDTH_KEY, Localizer.getString("colors"));
    getModel2().addItem(BACKGROUND_KEY, Localizer.getString("colors"));
    getModel2().addItem(GLOSSY_KEY, Localizer.getString("colors"));
    getModel2().addItem(GRADIENT_KEY, Localizer.getString("colors"));

    super.rebuild();
  }

  @Override
  public final boolean setupScrollPane() {
    return true;
  }

  /**
   * btn is the clicked row index; the cell stays selected around the showDialog call and is
   * deselected after it returns.
   */
  private void onItemSelected(int btn) {
    Object target = getModel2().getRow(btn);
    if (target instanceof PropertyType) {
      PropertyTypeEditor fragment = new PropertyTypeEditor();
      fragment.initialize((PropertyType) target, this.navigator);

      setCellSelected(btn, true);
      this.navigator.showDialog(fragment, true);
      setCellSelected(btn, false);
    }
    else if (target instanceof String) {
      // The "new" entry creates a fresh property type
      PropertyType propertyType = PropertyType.create(presentationObject.getObjectType());
      // The new type is added to the list before its editor opens, so it already shows as a row.
      getModel2().addItem(propertyType, Localizer.getString("custom_propertytype"));

      PropertyTypeEditor fragment = new PropertyTypeEditor();
      fragment.initialize(propertyType, this.navigator);

      setCellSelected(btn, true);
      this.navigator.showDialog(fragment, true);
      setCellSelected(btn, false);
    }
  }

  private PresentationObjectType getPresentationObject() {
    return presentationObject;
  }
}
