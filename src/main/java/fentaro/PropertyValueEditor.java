/*
 * Edits the values of one property type on an owner object: rows are the candidate objects,
 * presentations, views and object types given by the property type's E3Range ranges, and rows the
 * owner already points to are marked selected. bind stores owner, presentation, property type and
 * window and then calls rebuild, which installs a fresh ItemRowFactory with a toggle listener and
 * a disclosure listener and fills it through populateRanges. Toggling a selected row deletes the
 * matching E3Property; toggling another row may first clear the existing values, then links the
 * row's value or, for an object type row, creates a new object, links it and opens an ObjectDialog
 * on it. Disclosure opens a presentation or an object.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.View;
import de.selvira.fentaro.e3.ViewType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.scene.control.Button;

public final class PropertyValueEditor extends ItemListPane implements PaneContent {

  de.selvira.fentaro.e3.Object owner;
  Presentation presentation;
  PropertyType propertyType;
  ResizableWindow navigator;

  /**
   * Replaced on every rebuild; all handlers read rows from the current instance.
   */
  private ItemRowFactory listAdapter;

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

  private void bind(de.selvira.fentaro.e3.Object owner, Presentation presentation, PropertyType propertyType, ResizableWindow navigator) {
    this.owner = owner;
    this.presentation = presentation;
    this.propertyType = propertyType;
    this.navigator = navigator;
    this.rebuild();
  }

  @Override
  public final void rebuild() {
    listAdapter = new ItemRowFactory();
    listAdapter.itemClickListener = this::onItemToggled;
    listAdapter.disclosureListener = this::onItemSelected;

    super.model = listAdapter;

    // Refresh top-level content
    populateRanges(propertyType, presentation, owner);

    super.rebuild();
  }

  @Override
  public final boolean setupScrollPane() {
    return true;
  }

  /**
   * Works in three passes: candidate values from each E3Range, a sort, then object type rows used
   * to create new objects, and finally selection marks for the owner's existing values.
   */
  private void populateRanges(PropertyType propertyType, Presentation presentation, de.selvira.fentaro.e3.Object owner) {
    Locale locale = Localizer.getDefaultLocale();
    String language = locale.getLanguage();

    for (TypedProperty range : propertyType.getRanges()) {
      if (range instanceof E3Range) {
        E3Range e3range = (E3Range) range;
        LocalizedBaseObject target = e3range.getE3TypeRange();

        if (target instanceof ObjectType) {
          ObjectType objectType = (ObjectType) target;
          for (de.selvira.fentaro.e3.Object object : objectType.getObjects()) {
            // The owner is never offered as a value of its own property.
            if (object == owner)
              continue;
            if (e3range.getFromCurrentPresentation() != null && e3range.getFromCurrentPresentation()) {
              // Objects shown in another presentation are only listed when they reference the owner
              boolean inPresentation = false;
              // The loop stops at the first presentation object in the current presentation, which
              // lists the object through the add below; each presentation object in another
              // presentation can add the object once when its object has a referencing property
              // whose object is the owner.
              for (PresentationObject presentationObject : object.getPresentationObjects()) {
                if (presentationObject.getPresentation() != presentation) {
                  for (ObjectProperty property3 : presentationObject.getObject().getReferencingProperties()) {
                    if (property3.getObject() == owner) {
                      listAdapter.addItem(object, target.getName(language));
                      break;
                    }
                  }
                }
                else {
                  inPresentation = true;
                  break;
                }
              }
              if (!inPresentation)
                continue;
            }
            listAdapter.addItem(object, target.getName(language));
          }
        }

        if (target instanceof PresentationType) {
          PresentationType presentationType = (PresentationType) target;
          for (Presentation presentation2 : presentationType.getPresentations()) {
            listAdapter.addItem(presentation2, target.getName(language));
          }
        }

        if (target instanceof ViewType) {
          ViewType viewType = (ViewType) target;
          for (View view : viewType.getViews()) {
            listAdapter.addItem(view, target.getName(language));
          }
        }
      }
    }
    // The sort runs before the object type rows are added, so it covers only the candidate values.
    listAdapter.refresh();
    for (TypedProperty range : propertyType.getRanges()) {
      if (range instanceof E3Range) {
        E3Range e3range = (E3Range) range;
        LocalizedBaseObject target = e3range.getE3TypeRange();
        if (target instanceof ObjectType) {
          ObjectType objectType = (ObjectType) target;
          // Object type rows are offered only for ranges not limited to the current presentation
          // and for types whose read-only flag is null or false.
          if (e3range.getFromCurrentPresentation() == null || !e3range.getFromCurrentPresentation()) {
            if (objectType.getReadOnly() == null || !objectType.getReadOnly())
              listAdapter.addItem(target, target.getName(language));
          }
        }
      }
    }

    // Rows are found by identity through indexOfRow; values without a row are ignored.
    for (ObjectProperty property : owner.getProperties(propertyType)) {
      if (property instanceof E3Property) {
        int index = listAdapter.indexOfRow(((E3Property) property).getValue());
        if (index >= 0)
          setCellSelected(index, true);
      }
    }
  }

  /**
   * A presentation is selected and the window hidden only when the window implements
   * PresentationSelectable; an object opens an ObjectDialog with no presentation.
   */
  private void onItemSelected(int btn) {
    Object target = listAdapter.getRow(btn);
    if (target instanceof Presentation) {
      Presentation presentation = (Presentation) target;
      if (this.navigator instanceof PresentationSelectable) {
        PresentationSelectable presentationSelectable = (PresentationSelectable) navigator;
        presentationSelectable.selectPresentation(presentation);
        this.navigator.getWindow().hide();
      }
    }
    else if (target instanceof de.selvira.fentaro.e3.Object) {
      de.selvira.fentaro.e3.Object object = (de.selvira.fentaro.e3.Object) target;
      ObjectDialog fragment = new ObjectDialog();
      fragment.bind(object, null, null, this.navigator);
      this.navigator.showDialog(fragment, true);
    }
  }

  /**
   * Sets the selection mark on rows the owner's E3Property values point to; it never clears a
   * mark.
   */
  private void syncProperties() {
    for (ObjectProperty property : owner.getProperties(propertyType)) {
      if (property instanceof E3Property) {
        E3Property p2 = (E3Property) property;
        int index = listAdapter.indexOfRow(p2.getValue());
        if (index >= 0) {
          setCellSelected(index, true);
        }
      }
    }
  }

  /**
   * Returns the owner's first E3Property of this type whose value is identical to value, or null
   * for a null value or no match.
   */
  private E3Property findPropertyByValue(Object value) {
    if (value == null)
      return null;
    for (ObjectProperty property : owner.getProperties(propertyType)) {
      if (property instanceof E3Property) {
        if (((E3Property) property).getValue() == value) {
          return (E3Property) property;
        }
      }
    }
    return null;
  }

  private void onItemToggled(int btn) {
    listAdapter.getRow(btn);
    // A read-only row stands for a current value: its E3Property is deleted and the row
    // deselected.
    if(isReadOnly(btn)) {
      Object object = listAdapter.getRow(btn);
      E3Property property = object != null ? findPropertyByValue(object) : null;
      if (property != null) {
        property.deleteCascade();
      }
      setCellSelected(btn, false);
    }
    else {
      // A property type with a value with unit always has its current values cleared before a new
      // one is added.
      boolean force = propertyType.hasValueWithUnit();
      // Without a unit, values are cleared only when the owner is at the maximum: with max 1 and
      // one value, that value is removed so the click replaces it; with max 3 and two values,
      // nothing is cleared.
      if ((propertyType.getMax() != null && owner.getProperties(propertyType).size() == propertyType.getMax().longValue()) && !force || force) {
        for (ObjectProperty property : owner.getProperties(propertyType)) {
          if (property instanceof E3Property) {
            E3Property property2 = (E3Property) property;
            int index = listAdapter.indexOfRow(property2.getObjectValue());
            if (index >= 0)
              setCellSelected(index, false);
            property.deleteCascade();
          }
        }
      }
      // After clearing, a value is added only when there is no maximum or the count is below it;
      // with max 1 the count drops to 0 and 0 < 1 allows the add.
      if (propertyType.getMax() == null || owner.getProperties(propertyType).size() < propertyType.getMax()) {
        Object object = listAdapter.getRow(btn);
        // These rows are linked directly; the cast on the refresh line below needs the window to
        // be a NavigationScreen.
        if (object instanceof de.selvira.fentaro.e3.Object || object instanceof Presentation || object instanceof View || object instanceof E3Property) {
          E3Property.create(owner, propertyType, object);
          ((NavigationScreen) navigator).navigator.refresh();
        }
        if (object instanceof ObjectType) {
          ObjectType objectType = (ObjectType) object;
          // The new object is created in the owner's model; when the type's copy name flag is set,
          // it takes the type's name in the default locale's language.
          de.selvira.fentaro.e3.Object child = de.selvira.fentaro.e3.Object.create(objectType, owner.getModel());
          if (objectType.getCopyName() != null && objectType.getCopyName()) {
            String name = objectType.getName(Localizer.getDefaultLocale().getLanguage());
            if (name != null)
              child.setName(name);
          }
          // The link is created before the dialog opens, and the dialog receives the editor's
          // current presentation.
          E3Property.create(owner, propertyType, child);
          ObjectDialog fragment = new ObjectDialog();
          fragment.bind(child, presentation, null, this.navigator);
          this.navigator.showDialog(fragment, true);
        }
      }
    }
  }
}
