/*
 * Lists the other objects of the same object type as a presentation object's object, sorted by
 * name, so one can be picked and merged into that presentation object. load must run first: it
 * stores the presentation object and controller, installs an ObjectCellAdapter, fills it and
 * rebuilds the content. A click on an object row calls merge on the presentation object and
 * navigates back through the controller, treated as a NavigationScreen.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.control.Button;

public final class ObjectListView extends ItemListPane implements PaneContent {

    public final void load(PresentationObject presentationObject, ResizableWindow controller) {
        this.controller = controller;
        this.presentationObject = presentationObject;

        ObjectCellAdapter adapter = new ObjectCellAdapter();
        adapter.itemClickListener = this::mergeSelected;

        model = adapter;
        // The HashSet drops duplicates from the type's objects; the presentation object's own
        // object is left out by reference, not by equals.
        Set<de.selvira.fentaro.e3.Object> itemSet = new HashSet<de.selvira.fentaro.e3.Object>();
        for (de.selvira.fentaro.e3.Object object : presentationObject.getObject().getObjectType().getObjects()) {
            if (object != presentationObject.getObject()) {
                itemSet.add(object);
            }
        }
        List<de.selvira.fentaro.e3.Object> items = new ArrayList<de.selvira.fentaro.e3.Object>(itemSet);
        // Null names sort first, then plain String order: names b, null, A come out as null, A, b.
        Collections.sort(items, new Comparator<de.selvira.fentaro.e3.Object>() {

            @Override
            public final int compare(de.selvira.fentaro.e3.Object obj1, de.selvira.fentaro.e3.Object obj2) {
                String name1 = obj1.getName();
                String name2 = obj2.getName();
                if (name1 == null && name2 == null) {
                    return 0;
                }
                if (name1 == null) {
                    return -1;
                }
                if (name2 == null) {
                    return 1;
                }
                return name1.compareTo(name2);
            }
        });
        for (de.selvira.fentaro.e3.Object item : items) {
            // Each item is added with its object type's name in the default locale's language as
            // the second argument.
            adapter.addItem(item, item.getObjectType().getName(Localizer.getDefaultLocale().getLanguage()));
        }
        rebuildContent();
    }
    private void mergeSelected(int row) {
        Object object = getModel2().getRow(row);
        // Header and other non-object rows are ignored, so nothing is merged and the view stays
        // open.
        if (!(object instanceof de.selvira.fentaro.e3.Object)) {
            return;
        }
        presentationObject.merge((de.selvira.fentaro.e3.Object)object);
        NavigationScreen p = (NavigationScreen)controller;
        p.navigator.goBack();
    }
    @Override
    public final String hideSeparators() {
        return presentationObject.getObject().getName();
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
    private PresentationObject presentationObject;
    private ResizableWindow controller;
}
