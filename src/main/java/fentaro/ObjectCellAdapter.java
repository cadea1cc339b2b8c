/*
 * Creates and fills cells for objects: each object row shows its name, a comma-separated list of
 * the distinct named presentations it appears in, and an icon from EntityHelper.createIcon, while
 * NamedItemList rows become header cells. Object cells are refilled on every call, cached or not;
 * header cells are only created when missing and get no title.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.HashSet;
import java.util.Set;

public final class ObjectCellAdapter extends SectionedListModel {

    @Override
    public final CellView getOrCreateCell(int i, ItemListPane listView) {

        Object row = getRow(i);
        CellView cell = cells.get(i);
        if (row instanceof de.selvira.fentaro.e3.Object) {
            if (cell == null) {
                cell = createCell(i, true, false, CellView.TYPE_TITLE_DETAIL_IMAGE);
            }
            de.selvira.fentaro.e3.Object lObject = (de.selvira.fentaro.e3.Object) row;
            cell.setTitle(lObject.getName());
            // comma-separated names of the distinct presentations
            String subtitle = "";
            // Set membership follows Presentation's equals and hashCode, so a presentation linked
            // twice adds its name once: links to Intro, Summary, Intro give "Intro, Summary". A
            // presentation with a null name is still marked as seen but adds nothing, and no comma
            // comes before the first name.
            Set<Presentation> presentations = new HashSet<Presentation>();
            for (PresentationObject presentationObject : lObject.getPresentationObjects()) {
                Presentation presentation = presentationObject.getPresentation();
                if (!presentations.contains(presentation)) {
                    presentations.add(presentation);

                    if (presentation.getName() != null) {
                        if (subtitle.length() > 0) {
                            subtitle += ", ";
                        }
                        subtitle += presentationObject.getPresentation().getName();
                    }
                }
            }
            cell.setSubtitle(subtitle);
            cell.setLeftImageHolder(EntityHelper.createIcon(lObject));
        }
        if (row instanceof NamedItemList && cell == null) {
            cell = createCell(i, false, false, CellView.TYPE_HEADER);
        }
        return cell;
    }
    /**
     * Fills a cell the same way as the object branch of getOrCreateCell, without creating or
     * caching it.
     */
    private static void fillCell(de.selvira.fentaro.e3.Object object, CellView cell) {
        cell.setTitle(object.getName());
        String subtitle = "";
        Set<Presentation> presentations = new HashSet<Presentation>();
        for (PresentationObject presentationObject : object.getPresentationObjects()) {
            Presentation presentation = presentationObject.getPresentation();
            if (!presentations.contains(presentation)) {
                presentations.add(presentation);

                if (presentation.getName() != null) {
                    if (subtitle.length() > 0) {
                        subtitle += ", ";
                    }
                    subtitle += presentationObject.getPresentation().getName();
                }
            }
        }
        cell.setSubtitle(subtitle);
        cell.setLeftImageHolder(EntityHelper.createIcon(object));
    }
}
