/*
 * Maps a view element for the Simple XML framework: an id and a viewType attribute, optional name
 * and information children, and any number of view and presentation elements written inline, with
 * no wrapping list element around them. Views nest through the view list, so a read document
 * becomes a tree of ViewType objects. Every member is optional, so parts absent from the XML stay
 * null after reading. The two list getters create an empty list on first call, so callers can add
 * children without checking for null.
 */
package de.selvira.e3xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A view of a model with its nested views and presentations.
 */
@Root(name = "view")
public class ViewType {

    @Attribute(name = "id", required = false)
    protected String id;

    @Attribute(name = "viewType", required = false)
    protected String viewType;

    @Element(name = "name", required = false)
    protected NameType name;

    @Element(name = "information", required = false)
    protected InformationType information;

    @ElementList(entry = "view", inline = true, required = false)
    protected List<ViewType> view;

    @ElementList(entry = "presentation", inline = true, required = false)
    protected List<PresentationType> presentation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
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
     * Returns the field itself rather than a new list, so entries added by a caller are part of
     * the object and are written with it. There is no setter for either list.
     */
    public List<ViewType> getView() {
        if (view == null) {
            view = new ArrayList<ViewType>();
        }
        return view;
    }

    public List<PresentationType> getPresentation() {
        if (presentation == null) {
            presentation = new ArrayList<PresentationType>();
        }
        return presentation;
    }
}
