/*
 * Builds or reuses the list cell for a row, choosing its style and content by the type of the row
 * object. Rows holding a NamedItemList get a header-style cell titled with the list's name. Every
 * other row gets an item cell whose title comes from the object's localized name. Objects also get
 * a subtitle listing their presentations, an icon and an edit marker. Cells are cached per index
 * in the inherited cells map.
 */
package fentaro;

import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.HashSet;
import java.util.Set;

public final class ItemRowFactory extends SectionedListModel {

    @Override
    public final CellView getOrCreateCell( final int index, final ItemListPane view) {

        Object item = this.getRow(index);
        // A cached cell skips creation, but the title, subtitle and markers below are set again on
        // every call.
        CellView cell = this.cells.get(index);


        if (item instanceof NamedItemList) {
            if ( cell == null) {
                cell = createCell(index, false, false, 4);
                // The list name is set only when the cell is first created.
                cell.setTitle(((NamedItemList)item).name);
            }
        }
        else {
            if (cell == null) {
                cell = this.createCell(index,true, true, 0);
                if (item instanceof ObjectType)
                    cell.setRightArrowVisible(true);
            }

        }
        String locale;

        // An item localized for "key" is named in the default locale's language; any other item
        // uses the language of the database session.
        if (item instanceof LocalizedObject2 && ((LocalizedObject2)item).isLocalizedForLocale("key"))
            locale = Localizer.getDefaultLocale().getLanguage();
        else {
            locale = DatabaseSession.getInstance().getLanguage();
        }
        if (item instanceof LocalizedObject2)
            cell.setTitle(((LocalizedObject2)item).getName(locale));
        if (item instanceof de.selvira.fentaro.e3.Object) {
            fillObjectDetails((de.selvira.fentaro.e3.Object)item, cell);
        }

        // This runs after the localized title, so an ObjectType row always shows the "neww" string
        // instead of its name.
        if (item instanceof ObjectType)
            cell.setTitle(Localizer.getString("neww"));
        if (item instanceof Presentation)
            cell.setRightEditVisible(true);
        return cell;
    }

    /**
     * Joins the names of the object's distinct presentations with ", ". For example, presentations
     * A, A and B give "A, B". A presentation with a null name adds neither text nor separator.
     */
    private final static void fillObjectDetails(de.selvira.fentaro.e3.Object object, CellView cell) {

        String presentations = "";

        Set<Presentation> p = new HashSet<Presentation>();
        for (PresentationObject po: object.getPresentationObjects()) {

            if (p.contains(po.getPresentation()))
                continue;

            p.add(po.getPresentation());

            String name = po.getPresentation().getName();

            if (name != null) {
                if (presentations.length() > 0)
                    presentations = presentations + ", ";

                presentations = presentations + name;
            }



        }
        // A null read-only flag counts as writable, so the edit marker shows unless the flag is
        // explicitly true.
        if (object.getObjectType().getReadOnly() == null ||
                object.getObjectType().getReadOnly() == false)
            cell.setRightEditVisible(true);

        cell.setSubtitle(presentations);
        cell.setLeftImageHolder(EntityHelper.createIcon(object));
    }


}
