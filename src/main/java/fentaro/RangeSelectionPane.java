/*
 * Lists the choices for one property of an object: values it already holds, candidate objects,
 * presentations and views from the property type's ranges, and entries for creating new objects.
 * setup stores the context and rebuilds; each rebuild installs a new list model whose row clicks
 * go to addItem and whose disclosure taps go to openSelected, both of which open dialogs in the
 * host window.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.Node;

public final class RangeSelectionPane extends ItemListPane implements PaneContent {
  private PropertyType propertyType;
  private Presentation presentation;
  private de.selvira.fentaro.e3.Object object;

  private ResizableWindow container;

  private ObjectListModel listModel;

  /**
   * Must run before any rebuild, since rebuild reads the object and property type stored here.
   */
  public final void setup(de.selvira.fentaro.e3.Object base1, Presentation p, PropertyType actualPropertyHost, ResizableWindow container) {
    object = base1;
    presentation = p;
    this.container = container;
    propertyType = actualPropertyHost;

    rebuild();

  }



  @Override
  public final void rebuild() {
    System.out.println("rebuild");
    // Holds the objects already referenced through this property, so the range loop below does not
    // offer them a second time.
    final Set<java.lang.Object> existingElements = new HashSet<>();

    final String label = Localizer.getString("selection");

    // A new model on each rebuild means no rows from an earlier rebuild carry over; the handlers
    // are bound before the model is installed.
    listModel = new ObjectListModel();
    listModel.itemClickListener = this::addItem;
    listModel.disclosureListener = this::openSelected;

    model = listModel;

    // Existing values go into the "selection" section as property rows; properties whose
    // referenced object is null are skipped.
    for (ObjectProperty property : object.getProperties(propertyType)) {
      if (property instanceof E3Property) {
        Object referencedObject = ((E3Property) property).getObjectValue();

        if (referencedObject != null) {
          existingElements.add(referencedObject);
          listModel.addItem(property, label);
        }
      }
    }

    listModel.refresh();

    final String language = Localizer.getDefaultLocale().getLanguage();

    for (TypedProperty r : propertyType.getRanges()) {
      if (r instanceof E3Range) {
        LocalizedBaseObject rangeTarget = ((E3Range) r).getE3TypeRange();

        if (rangeTarget instanceof ObjectType) {
          for (de.selvira.fentaro.e3.Object objectOfTypeInRepository : ((ObjectType) rangeTarget).getObjects()) {
            if (objectOfTypeInRepository == object) continue;

            if (!existingElements.contains(objectOfTypeInRepository)) {
              final Boolean fromCurrentPresentation = ((E3Range) r).getFromCurrentPresentation();
              boolean shouldAdd = true;
              // With fromCurrentPresentation TRUE, a candidate is kept only if one of its
              // presentation objects lies in this presentation, or lies in another one whose
              // object is referenced by a property of this object; e.g. an object shown only in
              // another presentation and not referenced here is dropped.
              if (fromCurrentPresentation != null && fromCurrentPresentation) {
                shouldAdd = false;

                for (PresentationObject pObject : objectOfTypeInRepository.getPresentationObjects()) {
                  if (pObject.getPresentation() != presentation) {
                    for (ObjectProperty potentialReferenceProperty : pObject.getObject().getReferencingProperties()) {
                      if (potentialReferenceProperty.getObject() == object) {
                        shouldAdd = true;
                        break;
                      }
                    }
                  } else {
                    shouldAdd = true;
                    break;
                  }
                }
              }

              // Each range target gets its own section, named in the default locale's language.
              if (shouldAdd) listModel.addItem(objectOfTypeInRepository, rangeTarget.getName(language));

            }
          }
        }

        if (rangeTarget instanceof PresentationType) {
          for (Presentation presentationOfType : ((PresentationType) rangeTarget).getPresentations()) {
            if (!existingElements.contains(presentationOfType)) {
              listModel.addItem(presentationOfType, rangeTarget.getName(language));
            }
          }
        }

        if (rangeTarget instanceof ViewType) {
          for (View viewOfType : ((ViewType) rangeTarget).getViews()) {
            if (!existingElements.contains(viewOfType)) {
              listModel.addItem(viewOfType, rangeTarget.getName(language));
            }
          }
        }
      }
    }

    listModel.refresh();

    // Creation entries are added after the second sort, in a third pass over the ranges; a range
    // limited to the current presentation, or whose type is read-only, gets none.
    for (TypedProperty r : propertyType.getRanges()) {

      if (r instanceof E3Range) {
        LocalizedBaseObject rangeTarget = ((E3Range) r).getE3TypeRange();

        if (rangeTarget instanceof ObjectType) {
          final Boolean fromCurrentPresentation = ((E3Range) r).getFromCurrentPresentation();

          if (fromCurrentPresentation == null || !fromCurrentPresentation) {
            // insert new type

            final Boolean readOnly = ((ObjectType) rangeTarget).getReadOnly();

            if (readOnly == null || !readOnly) {
              listModel.addItem(rangeTarget, rangeTarget.getName(language));
            }
          }
        }
      }
    }

    super.rebuild();
  }

  @Override
  public final boolean setupScrollPane() {
    return true;
  }

  /**
   * Disclosure on a presentation row hands it to the host only when the host implements
   * PresentationSelectable, then hides the host's window; an object row opens its dialog with no
   * presentation.
   */
  private void openSelected(int row) {
    Object element = listModel.getRow(row);

    if (element instanceof Presentation) {
      if (container instanceof PresentationSelectable) {
        ((PresentationSelectable) container).selectPresentation(((Presentation) element));
        container.getWindow().hide();
      }
    }

    else if (element instanceof de.selvira.fentaro.e3.Object) {
      final ObjectDialog dialog = new ObjectDialog();
      dialog.bind(((de.selvira.fentaro.e3.Object) element), null, null, container);

      container.showContent(dialog, true);
    }

  }

  /**
   * Creates a new object for the type whose range points at base's property type and links it
   * through an E3Property, or returns null. Only the first referencing range is used, and it is
   * cast to E3Range.
   */
  private static E3Property createPropertyFor(ObjectProperty base) {
    PropertyType propertyType = null;

    for (TypedProperty r : base.getPropertyType().getReferencingRanges()) {
      propertyType = ((E3Range) r).getPropertyType();
      break;
    }

    if (propertyType == null) {
      System.out.println("no referencig property type");
      return null;
    }

    ObjectType requiredType = propertyType.getObjectType();

    // Name example: type "Address" with copyName TRUE and base object "Home" gives "Address Home";
    // with copyName unset it gives " Home", and with an empty base name just "Address".
    String copyName = "";
    if (requiredType.getCopyName() != null && requiredType.getCopyName()) {
      copyName = requiredType.getName(Localizer.getDefaultLocale().getLanguage());

    }


    if (base.getObject().getName() != null && base.getObject().getName().length() > 0) {
      copyName = copyName + " " + base.getObject().getName();
    }

    de.selvira.fentaro.e3.Object newObject = de.selvira.fentaro.e3.Object.create(requiredType, base.getObject().getModel());
    newObject.setName(copyName);

    // The link is created only when the property type has a max above the new object's count for
    // it; a null max returns null.
    if (propertyType.getMax() != null && propertyType.getMax() > newObject.getProperties(propertyType).size()) {
      return E3Property.create(newObject, propertyType, base);
    }


    return null;
  }


  /**
   * A click on a property row opens the object that references it, creating one when none exists;
   * any other row first needs room under the max, e.g. max 3 with 2 values allows one more, and a
   * null max allows nothing.
   */
  private void addItem(int row) {
    Object element = getModel2().getRow(row);
    if (element instanceof E3Property) {
      E3Property h = (E3Property) element;

      E3Property p = null;
      for (ObjectProperty pb : h.getReferencingProperties()) {
        p = (E3Property) pb;
        break;
      }

      if (p == null) {
        // create object
        p = createPropertyFor(h);
      }

      if (p != null) {
        final ObjectDialog dialog = new ObjectDialog();
        dialog.bind(p.getObject(), presentation, null, container);
        container.showContent(dialog, true);
      }

      return;
    }

    if (propertyType.getMax() != null && object.getProperties(propertyType).size() < propertyType.getMax()) {
      element = listModel.getRow(row);

      if (element instanceof de.selvira.fentaro.e3.Object || element instanceof Presentation || element instanceof View || element instanceof E3Property) {
        // Links the chosen element to this object, then tries to create the referencing object; if
        // none comes back, the list is rebuilt instead of a dialog being opened.
        final E3Property p = createPropertyFor(E3Property.create(object, propertyType, element));
        if (p != null) {
          final ObjectDialog dialog = new ObjectDialog();
          dialog.bind(p.getObject(), presentation, null, container);
          container.showContent(dialog, true);
        } else
          rebuild();

      }

      if (element instanceof ObjectType) {

        final ObjectType objectType = ((ObjectType) element);

        // The new object is created in this object's model, named after its type when copyName is
        // TRUE and that name is non-null, then linked and opened for editing.
        de.selvira.fentaro.e3.Object newObject = de.selvira.fentaro.e3.Object.create(objectType, object.getModel());

        if (objectType.getCopyName() != null && objectType.getCopyName()) {
          final String copyName = objectType.getName(Localizer.getDefaultLocale().getLanguage());

          if (copyName != null) newObject.setName(copyName);
        }

        E3Property.create(object, propertyType, newObject);
        final ObjectDialog dialog = new ObjectDialog();
        dialog.bind(newObject, presentation, null, container);
        container.showContent(dialog, true);
      }
    }
  }

  @Override
  public final String hideSeparators() {
    String language = Localizer.getDefaultLocale().getLanguage();
    return propertyType.getName(language);
  }

  @Override
  public final List<? extends Node> getLeftButtons() {
    return new ArrayList<>();
  }

  @Override
  public final List<? extends Node> getRightButtons() {
    return new ArrayList<>();
  }
}
