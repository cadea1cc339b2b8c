/*
 * Shows one object as a list of rows: name and description, the presentation object type, sorted
 * property types, other presentations and color settings. bind stores the object, its
 * presentation, its presentation object and the host window, then calls rebuild. rebuild creates a
 * fresh PropertyListViewAdapter, wires its click listeners back to this dialog, fills it through
 * populate and lets the ItemListPane base build the view. Row clicks reach handleItemClick, which
 * pushes a child view onto the host according to the row's type, and disclosure clicks reach
 * openLink. The toolbar buttons depend on whether a presentation object is bound.
 */
package fentaro;

import de.selvira.fentaro.e3.DateProperty;
import de.selvira.fentaro.e3.DateRange;
import de.selvira.fentaro.e3.DurationRange;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.LinkProperty;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PropertyType;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;

public class ObjectDialog extends ItemListPane implements PaneContent {

    public ObjectDialog() {
    }

    /**
     * These keys are added as row items by populate, alongside PropertyType and Presentation rows.
     */
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String FOREGROUND = "foreground";
    public static final String STROKE_WIDTH = "stroke_width";
    public static final String BACKGROUND = "background";
    public static final String GLOSSY = "glossy";
    public static final String GRADIENT = "gradient";

    /**
     * Set by bind and read by rebuild, the click handlers and the toolbar buttons; the copy button
     * can replace them.
     */
    public de.selvira.fentaro.e3.Object object;
    public Presentation presentation;
    public PresentationObject presentationObject;

    public ResizableWindow host;

    /**
     * bind resets this to false. When it is true, populate lists only important property types,
     * without sections, and leaves out the presentation and color rows.
     */
    private boolean dirty;


    private void setHost( ResizableWindow host) {
        this.host = host;
    }
    public ResizableWindow getHost() {
        return this.host;
    }


    /**
     * The fields must be assigned before rebuild, because rebuild and populate read them.
     */
    public final void bind(de.selvira.fentaro.e3.Object object, Presentation presentation, PresentationObject presentationObject, ResizableWindow naviagtor) {
        this.object = object;
        this.presentation = presentation;
        this.presentationObject = presentationObject;
        this.host = naviagtor;
        this.dirty = false;
        rebuild();
    }


    /**
     * Returns true only if some property without presentation properties holds an object value. A
     * property with presentation properties is skipped even when it has an object value.
     */
    private final static boolean hasObjectValue(de.selvira.fentaro.e3.Object object) {
        for (E3Property p: object.getE3Properties()) {
            if (p.getPropertyValue() != null && p.getPresentationProperties().size() > 0)
                continue;
            if (p.getPropertyValue() != null && p.getPropertyValue().getObjectValue() != null)
                return true;
        }
        return false;
    }

    public final void populate(boolean dirty, de.selvira.fentaro.e3.Object object, Presentation presentation, PresentationObject presentationObject) {

        String locale = Localizer.getDefaultLocale().getLanguage();

        List<PropertyType> propertyTypes = new ArrayList<PropertyType>(object.getObjectType().getAllPropertyTypes());
        Collections.sort(propertyTypes, new PropertyTypeComparator(this, locale));

        // The name and description rows appear only when no plain property of the object refers to
        // another object.
        if (!hasObjectValue(object)) {
            ((PropertyListViewAdapter)this.getModel2()).addItem(NAME, null);
            ((PropertyListViewAdapter)this.getModel2()).addItem(DESCRIPTION, null);
        }

        // The presentation object type row appears only when the object type has more than one
        // presentation object type. presentation must be non-null whenever presentationObject is.
        if (presentationObject != null && presentation.getPresentationType().getPresentationObjectTypes(object.getObjectType()).size() > 1)
            ((PropertyListViewAdapter)this.getModel2()).addItem(presentationObject.getPresentationObjectType(), null);

        // The comparator order keeps rows of the same group together, ungrouped types first.
        for (PropertyType pt: propertyTypes) {

            // property types that carry presentation property types are not listed
            if (pt.getPresentationPropertyTypes().size() > 0)
                continue;

            // && binds tighter than ||, so a type is listed when not dirty, or when important is
            // true. For example, with dirty true and important null, the type is skipped.
            if (!dirty || pt.getImportant() != null && pt.getImportant()) {
                if (dirty)
                    ((PropertyListViewAdapter)this.getModel2()).addItem(pt, null);
                else {
                    // The group name doubles as the section title; a type with no group is added
                    // without a section.
                    if (pt.getGroup(locale) == null)
                        ((PropertyListViewAdapter)this.getModel2()).addItem(pt, null);
                    else
                        ((PropertyListViewAdapter)this.getModel2()).addItem(pt, pt.getGroup(locale));
                }
            }
        }

        if (!dirty) {
            // Lists the presentations of the object's other presentation objects in the
            // "presentations" section, leaving out the current presentation.
            for (PresentationObject po: object.getPresentationObjects())
                if (po.getPresentation() != presentation)
                    ((PropertyListViewAdapter)this.getModel2()).addItem(po.getPresentation(), Localizer.getString("presentations"));
            // The color rows appear only when a presentation object is bound, all in the "colors"
            // section.
            if (presentationObject != null) {
                ((PropertyListViewAdapter)this.getModel2()).addItem(FOREGROUND, Localizer.getString("colors"));
                ((PropertyListViewAdapter)this.getModel2()).addItem(STROKE_WIDTH, Localizer.getString("colors"));
                ((PropertyListViewAdapter)this.getModel2()).addItem(BACKGROUND, Localizer.getString("colors"));
                ((PropertyListViewAdapter)this.getModel2()).addItem(GLOSSY, Localizer.getString("colors"));
                ((PropertyListViewAdapter)this.getModel2()).addItem(GRADIENT, Localizer.getString("colors"));
            }

        }

    }

    public final PropertyListViewAdapter getListModel() {
        return (PropertyListViewAdapter)getModel2();
    }

    private de.selvira.fentaro.e3.Object getObject() {
        return this.object;
    }

    /**
     * First fires an action event on the row's editor, if there is one. Then it opens the value of
     * each LinkProperty of the clicked property type in the desktop browser. The row at index must
     * hold a PropertyType for the cast below.
     */
    void openLink(final int index) {
        Object item = ((PropertyListViewAdapter)this.getModel2()).getRow(index);
        CellView row = ((PropertyListViewAdapter)this.getModel2()).getOrCreateCell(index, this);
        if (row != null && row.editor != null)
            row.editor.fireEvent(new ActionEvent(row.editor, row.editor));


        for (ObjectProperty p: this.object.getProperties((PropertyType)item)) {
            if (p instanceof LinkProperty) {
                try {
                    String value;
                    LinkProperty link = ((LinkProperty)p);

                    value = link.getValue();

                    Desktop desktop = Desktop.getDesktop();
                    // Without browse support the link is skipped, not reported.
                    if (!desktop.isSupported(Desktop.Action.BROWSE))
                        continue;
                    // A bad URI or a failed browse is reported here, and the loop goes on with the
                    // next link; other failures reach the outer handler.
                    try {
                        desktop.browse(new URI(value));
                    }
                    catch ( final Throwable e2) {
                        Log.reportError("error opening URL", e2);
                    }
                }
                catch (final Throwable e) {
                    Log.reportError("PropertyListPane.onDisclosureClick", e);
                }
            }
        }

    }

    /**
     * Decides by the row type, in order: presentation object type, presentation, then property
     * type. Any other row, such as the string keys or color rows, does nothing.
     */
    public void handleItemClick( final int index) {
        Object item = ((PropertyListViewAdapter)this.getModel2()).getRow(index);

        System.out.println("open " + item);

        // Opens the symbol type editor for the bound presentation object.
        if (item instanceof PresentationObjectType) {
            SymbolTypeEditor editor = new SymbolTypeEditor();
            editor.presentationObject = this.presentationObject;
            editor.host = this.host;
            editor.rebuild();
            this.host.pushView(editor, true);
            return;
        }
        else if (item instanceof Presentation) {
            // Only a host that can select presentations acts on the click; it then hides its
            // window, so choosing a presentation closes the dialog.
            if (host instanceof PresentationSelectable) {
                ((PresentationSelectable)host).selectPresentation((Presentation)item);
                this.host.getWindow().hide();
            }
            return;
        }
        else if (!(item instanceof PropertyType))
            return;

        // The first E3Property of this type that has an object value opens a nested dialog for
        // that object, without a presentation. Properties with no object value are passed over.
        for (ObjectProperty p: this.object.getProperties((PropertyType)item)) {
            if (p instanceof E3Property) {
                if (((E3Property)p).getPropertyValue() == null || ((E3Property)p).getPropertyValue().getObjectValue() == null)
                    continue;

                ObjectDialog dialog = new ObjectDialog();
                dialog.bind(((E3Property)p).getPropertyValue().getObjectValue(), null, null, this.host);
                this.host.pushView(dialog, true);
                return;
            }
        }


        // The first range that is an E3Range, DateRange or DurationRange decides the action and
        // ends the method; ranges of other kinds are passed over.
        for (TypedProperty trs: ((PropertyType) item).getRanges()) {
            if (trs instanceof E3Range) {

                // If other ranges refer to this type, the user picks from them; otherwise the
                // value editor opens directly.
                if (((PropertyType)item).getReferencingRanges().size() > 0) {
                    RangeSelectionPane rsp = new RangeSelectionPane();
                    rsp.setup(this.object, this.presentation, (PropertyType)item, this.host);
                    this.host.pushView(rsp, true);
                    return;
                }
                else {
                    PropertyValueEditor editor = new PropertyValueEditor();
                    editor.owner = this.object;
                    editor.presentation = this.presentation;
                    editor.propertyType = (PropertyType)item;
                    editor.navigator = this.host;
                    editor.rebuild();
                    this.host.pushView(editor, true);
                }
                return;
            }
            else if (trs instanceof DateRange) {
                // Looks for the first non-null date stored for this property type and falls back
                // to the current time.
                Date d = null;
                for (DateProperty op: this.object.getDateProperties()) {
                    if (op.getPropertyType() != (PropertyType)item)
                        continue;

                    if (op.getValue() != null) {
                        d = op.getValue();
                        break;
                    }
                }

                if (d == null)
                    d = new Date();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                return;
            }
            else if (trs instanceof DurationRange) {
                return;
            }
        }
    }

    @Override
    public void rebuild() {
        // A fresh adapter is built on every rebuild so populate fills an empty model. It is
        // installed before populate runs and before the base class rebuilds the view.
        PropertyListViewAdapter adapter = new PropertyListViewAdapter();
        SectionedListModel model = adapter;
        adapter.model = this.object;
        model.itemClickListener = new ItemClickListener3(this);
        model.disclosureListener = new DisclosureListener2(this);

        super.model = model;
        populate(dirty, this.object, this.presentation, this.presentationObject);
        super.rebuild();
    }

    @Override
    public boolean setupScrollPane() {
        return true;
    }

    /**
     * Returns the object type's name in the default locale, or an empty string when no object is
     * bound.
     */
    @Override
    public String hideSeparators() {
        if (this.object != null)
            return this.object.getObjectType().getName(Localizer.getDefaultLocale().getLanguage());
        return "";
    }

    /**
     * With a presentation object: merge, copy and delete buttons. With only an object: a delete
     * button. With neither: an empty list. The delete buttons require the host to be a
     * NavigationScreen.
     */
    @Override
    public List<Button> getLeftButtons() {

        List<Button> list = new ArrayList<Button>();

        if (this.presentationObject != null) {

            list.add(AppToolBar.createIconButton("images/buttons/UIBarButtonMerge.png", (e) -> {
                ObjectListView o = new ObjectListView();
                o.load(this.presentationObject, this.host);
                this.host.pushView(o, true);
            }));

            list.add(AppToolBar.createIconButton("images/buttons/UIBarButtonCopy.png", (e) -> {
                // Both fields are replaced so that the rebuilt list shows the copy and its object.
                this.presentationObject = new ProjectCopier().visitPresentationObject(this.presentationObject);
                this.object = this.presentationObject.getObject();
                this.rebuild();
            }));

            list.add(AppToolBar.createIconButton("images/buttons/UIBarButtonTrash.png", (e) -> {
                this.presentationObject.deleteCascade();
                // After deleting, the view goes back if the navigator can; otherwise the whole
                // window is hidden.
                if (((NavigationScreen)this.host).navigator.canGoBack())
                    ((NavigationScreen)this.host).navigator.goBack();
                else
                    host.getWindow().hide();
            }));

        }
        else if (this.object != null) {
            list.add(AppToolBar.createIconButton("images/buttons/UIBarButtonTrash.png", (e) -> {
                this.object.deleteCascade();
                if (((NavigationScreen)this.host).navigator.canGoBack())
                    ((NavigationScreen)this.host).navigator.goBack();
                else
                    host.getWindow().hide();
            }));
        }

        return list;
    }

    /**
     * Opens an object list view on the bound presentation object.
     */
    private void openNewObjectView() {
        ObjectListView o = new ObjectListView();
        o.load(this.presentationObject, this.host);
        this.host.pushView(o, true);
    }

    /**
     * Replaces the presentation object with a copy and rebuilds; object is left as it was.
     */
    private void copyPresentationObject() {
        this.presentationObject = new ProjectCopier().visitPresentationObject(this.presentationObject);
        this.rebuild();
    }

    /**
     * Deletes the presentation object with its dependents, then goes back or hides the window as
     * the delete button does.
     */
    private void deletePresentationObject() {
        this.presentationObject.deleteCascade();
        if (((NavigationScreen)this.host).navigator.canGoBack())
            ((NavigationScreen)this.host).navigator.goBack();
        else
            host.getWindow().hide();
    }

    /**
     * Deletes the object with its dependents, then goes back or hides the window.
     */
    private void deleteObject() {
        this.object.deleteCascade();
        if (((NavigationScreen)this.host).navigator.canGoBack())
            ((NavigationScreen)this.host).navigator.goBack();
        else
            host.getWindow().hide();
    }

    /**
     * Only with a bound presentation object: a button to edit its presentation object type and a
     * button for the language list. Otherwise the list is empty.
     */
    @Override
    public List<Button> getRightButtons() {
        ObjectDialog.class.getClassLoader();

        List<Button> list = new ArrayList<Button>();

        if (this.presentationObject != null) {

            list.add(AppToolBar.createIconButton("images/buttons/UIBarButtonEdit.png", (e) -> {
                PresentationObjectEditor p = new PresentationObjectEditor();
                p.presentationObject = this.presentationObject.getPresentationObjectType();
                p.navigator = this.host;
                p.rebuild();
                this.host.pushView(p, true);
            }));

            list.add(AppToolBar.createIconButton("images/buttons/UIBarButtonLanguage.png", (e) -> {
                LanguageListView o = new LanguageListView();
                o.setController(host);
                this.host.pushView(o, true);
            }));
        }

        return list;
    }

    private PresentationObject getPresentationObject() {
        return this.presentationObject;
    }

}
