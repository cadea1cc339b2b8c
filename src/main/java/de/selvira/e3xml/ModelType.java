/*
 * Binds a "model" element to a bean with an id attribute, an optional name and description, and
 * any number of view and object entries. The lists are inline, so each entry is a direct "view" or
 * "object" child with no wrapper. Callers add entries through the getters, which create an empty
 * list on first use, because no list setter exists.
 */
package de.selvira.e3xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A model: its views and objects.
 */
@Root(name = "model")
public class ModelType {

    @Attribute(name = "id", required = false)
    protected String id;

    @Element(name = "name", required = false)
    protected NameType name;

    @Element(name = "information", required = false)
    protected InformationType information;

    @ElementList(entry = "view", inline = true, required = false)
    protected List<ViewType> view;

    @ElementList(entry = "object", inline = true, required = false)
    protected List<ObjectType> object;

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
     * Returns the stored list itself, so adding to it changes the model; when a file had no view
     * entries, the field stays null until this getter runs.
     */
    public List<ViewType> getView() {
        if (view == null) {
            view = new ArrayList<ViewType>();
        }
        return view;
    }

    public List<ObjectType> getObject() {
        if (object == null) {
            object = new ArrayList<ObjectType>();
        }
        return object;
    }
}
