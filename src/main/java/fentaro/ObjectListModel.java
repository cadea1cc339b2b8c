/*
 * Fills a sectioned list with cells for repository elements: section headers, plain strings,
 * property links, objects, object types and presentations. refresh sorts the items of every
 * section by localized name, and getOrCreateCell builds or reuses the cell for a row, choosing its
 * title, subtitle, arrow, edit button and icon from the element's type. Property rows get a
 * subtitle summarizing the values of the object that references them, and object rows list the
 * presentations they appear in.
 */
package fentaro;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ObjectListModel extends SectionedListModel {


  /**
   * Sorts the items inside each section only; the order of the sections is left as added. Names
   * are compared in the default locale's language.
   */
  @Override
  public final void refresh() {
    final List<NamedItemList> sections = getSections();

    final String desiredLanguage = Localizer.getDefaultLocale().getLanguage();

    for (NamedItemList section : sections) {
      section.sortItems(new NameComparator(desiredLanguage));
    }
  }

  @Override
  public final CellView getOrCreateCell(int position, ItemListPane hostListItem) {
    // Cells are cached per position: settings such as arrows are applied only when no cell exists
    // yet, while property and object rows refresh their title and subtitle on every call.
    Object element = getRow(position);
    CellView cell = cells.get(position);

    if(element instanceof NamedItemList) {
      if(cell == null) {
         cell = createCell(position, false, false, 4);
        cell.setTitle(((NamedItemList)element).name);
      }
    } else if(element instanceof String) {
      if(cell == null) {
        cell = createCell(position, true, false, 5);
        cell.setTitle((String)element);
        cell.setRightArrowVisible(true);
      }
    } else if(element instanceof E3Property) {
      if(cell == null) {
        cell = createCell(position, true, false, 5);
        cell.setRightEditVisible(true);
      }

      final de.selvira.fentaro.e3.Object objectValue = ((E3Property)element).getObjectValue();
      final boolean isLocalizedForDefaultLocale = objectValue.isLocalizedForLocale("key");
      // If the object is not localized for "key", the name is taken in DatabaseSession's
      // getLanguage() language instead.
      final String language = isLocalizedForDefaultLocale ? Localizer.getDefaultLocale().getLanguage() : DatabaseSession.getInstance().getLanguage();
      cell.setTitle(objectValue.getName(language));


      final E3Property activationProperty = (E3Property)element;
      String subtitle = "";

      if(activationProperty != null) {
        de.selvira.fentaro.e3.Object referencingObj = null;
        // Only the first referencing property is used, in the collection's iteration order; with
        // none, the subtitle stays empty.
        for(ObjectProperty p : activationProperty.getReferencingProperties()) {
          referencingObj = p.getObject();
          break;
        }

        if(referencingObj != null) {
          // Builds the subtitle per property type of that object: values of one type are joined
          // with ", " and types with "; ", e.g. a true Boolean under Active and a Double 2.5 under
          // Size give "Active=<localized yes>; Size=2.5", with the number formatted for the
          // default locale.
          for(PropertyType referencedProperty : referencingObj.getObjectType().getAllPropertyTypes()) {
            String values = "";
            for(ObjectProperty property : referencingObj.getProperties(referencedProperty)) {
              String value = "";
              if(property instanceof BooleanProperty) {
                // A null Boolean is shown with the same localized text as false.
                if(((BooleanProperty)property).getValue() != null && ((BooleanProperty)property).getValue()) value = Localizer.getString("yes");
                else value = Localizer.getString("no");
              } else if(property instanceof DoubleProperty) {
                final Double doubleValue = ((DoubleProperty)property).getValue();

                // Unset doubles and strings leave value empty and are dropped by the length check
                // below, so a type with no set values is left out of the subtitle entirely.
                if(doubleValue != null) {
                  value = NumberFormat.getNumberInstance(Localizer.getDefaultLocale()).format(doubleValue);
                }
              } else if(property instanceof StringProperty) {
                final String stringValue = ((StringProperty)property).getValue();
                if(stringValue != null) value = stringValue;
              }

              if(value.length() > 0) {
                if(values.length() > 0) values += ", ";
                values += value;
              }
            }

            if(values.length() > 0) {
              if(subtitle.length() > 0) subtitle += "; ";
              // Property type names use the default locale's language, unlike the title, which may
              // fall back to the session language.
              subtitle += referencedProperty.getName(Localizer.getDefaultLocale().getLanguage());
              subtitle += "=";
              subtitle += values;
            }
          }
        }
      }

      cell.setSubtitle(subtitle);

    } else {
      if(cell == null) {
        cell = createCell(position, true, true, 0);
        // Only object types get the arrow here; presentations get an edit button further down
        // instead.
        if(element instanceof ObjectType) cell.setRightArrowVisible(true);

      }

      // Elements that are not InfoHolders also use the getLanguage() fallback.
      final boolean isLocalizedForDefaultLocale = (element instanceof LocalizedObject2) && ((LocalizedObject2)element).isLocalizedForLocale("key");
      final String language = isLocalizedForDefaultLocale ? Localizer.getDefaultLocale().getLanguage() : DatabaseSession.getInstance().getLanguage();

      // The checks run in order, so for an ObjectType the localized text for the neww key, set
      // below, replaces any name set here.
      if(element instanceof LocalizedObject2) cell.setTitle(((LocalizedObject2)element).getName(language));
      // Objects also get a subtitle listing their presentations, an edit button unless read-only,
      // and an icon.
      if(element instanceof de.selvira.fentaro.e3.Object) fillObjectRow(((de.selvira.fentaro.e3.Object) element), cell);
      if(element instanceof ObjectType) cell.setTitle(Localizer.getString("neww"));
      if(element instanceof Presentation) cell.setRightEditVisible(true);


    }


    return cell;
  }

  /**
   * Produces the same "Type=v1, v2; Type2=v3" text that getOrCreateCell builds for property rows,
   * taken from the first object referencing the given property; returns an empty string for null
   * input or when nothing references it.
   */
  private static String describeProperty(final E3Property activationProperty) {
    String description = "";
    if(activationProperty == null) return description;
    de.selvira.fentaro.e3.Object referencingObj = null;
    for(ObjectProperty p : activationProperty.getReferencingProperties()) {
      referencingObj = p.getObject();
      break;
    }

    if(referencingObj == null) return description;
    for(PropertyType referencedProperty : referencingObj.getObjectType().getAllPropertyTypes()) {
      String values = "";
      for(ObjectProperty property : referencingObj.getProperties(referencedProperty)) {
        String value = "";
        if(property instanceof BooleanProperty) {
          if(((BooleanProperty)property).getValue() != null && ((BooleanProperty)property).getValue()) value = Localizer.getString("yes");
          else value = Localizer.getString("no");
        } else if(property instanceof DoubleProperty) {
          final Double doubleValue = ((DoubleProperty)property).getValue();

          if(doubleValue != null) {
            value = NumberFormat.getNumberInstance(Localizer.getDefaultLocale()).format(doubleValue);
          }
        } else if(property instanceof StringProperty) {
          final String stringValue = ((StringProperty)property).getValue();
          if(stringValue != null) value = stringValue;
        }

        if(value.length() > 0) {
          if(values.length() > 0) values += ", ";
          values += value;
        }
      }

      if(values.length() > 0) {
        if(description.length() > 0) description += "; ";
        description += referencedProperty.getName(Localizer.getDefaultLocale().getLanguage());
        description += "=";
        description += values;
      }
    }

    return description;
  }

  private static void fillObjectRow(final de.selvira.fentaro.e3.Object object, final CellView cell) {
    {
      String associatedPresentationName = "";
      // The set stops a presentation that holds the object several times from being listed twice;
      // names are joined with ", " in iteration order, and null names are skipped.
      Set<Presentation> usedPresentations = new HashSet<>();

      for(PresentationObject presentationObject : object.getPresentationObjects()) {
        if(!usedPresentations.contains(presentationObject.getPresentation())) {
          usedPresentations.add(presentationObject.getPresentation());
          final String name = presentationObject.getPresentation().getName();
          if(name != null) {
            if(associatedPresentationName.length() > 0) associatedPresentationName += ", ";
            associatedPresentationName += name;
          }
        }
      }

      // The edit button is hidden only when the object type's read-only flag is TRUE; a null flag
      // counts as editable.
      if(!(object.getObjectType().getReadOnly() != null && object.getObjectType().getReadOnly())) cell.setRightEditVisible(true);

      cell.setSubtitle(associatedPresentationName);
    }

    cell.setLeftImageHolder(EntityHelper.createIcon(object));

  }
}
