/*
 * Maps a viewType element for the Simple XML framework, the type-level counterpart of a view: an
 * optional id attribute, optional name and information children, and viewType and presentationType
 * elements written inline. Nested viewType entries make a recursive tree of ViewTypeType objects.
 * Absent parts stay null after reading, except the two lists, which their getters create empty on
 * first use.
 */
package de.selvira.e3xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * View type with its nested view types and presentation types.
 */
@Root(name = "viewType")
public class ViewTypeType {

    @Attribute(name = "id", required = false)
    protected String id;

    @Element(name = "name", required = false)
    protected NameType name;

    @Element(name = "information", required = false)
    protected InformationType information;

    @ElementList(entry = "viewType", inline = true, required = false)
    protected List<ViewTypeType> viewType;

    @ElementList(entry = "presentationType", inline = true, required = false)
    protected List<PresentationTypeType> presentationType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public NameType getName() {
        return name;
    }

    public void setName(NameType name) {
        this.name = name;
    }

    public InformationType getInformation() {
        return information;
    }

    public void setInformation(InformationType information) {
        this.information = information;
    }

    /**
     * Lazily creates the list so callers never get null; the returned list is the field itself, so
     * entries added to it are written with the object.
     */
    public List<ViewTypeType> getViewType() {
        if (viewType == null) {
            viewType = new ArrayList<ViewTypeType>();
        }
        return viewType;
    }

    public List<PresentationTypeType> getPresentationType() {
        if (presentationType == null) {
            presentationType = new ArrayList<PresentationTypeType>();
        }
        return presentationType;
    }
}
