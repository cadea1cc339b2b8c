/*
 * Binds the root "modelType" element: an id, three version attributes, a localized name and
 * description, and inline lists of view types, object types and models. The Simple XML serializer
 * fills the annotated fields directly. Code then walks the lists obtained from the getters, each
 * of which replaces a null field with an empty ArrayList and returns that live list. Models listed
 * here are ModelType beans, each holding its own views and objects.
 */
package de.selvira.e3xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Meta-model of a project: view types, object types and the models built from them.
 */
@Root(name = "modelType")
public class ModelTypeType {

    @Attribute(name = "id", required = false)
    protected String id;

    /**
     * The three version attributes are kept as plain strings, so no format or ordering is checked
     * when they are read; a missing attribute leaves null.
     */
    @Attribute(name = "languageVersion", required = false)
    protected String languageVersion;

    @Attribute(name = "fentaroVersion", required = false)
    protected String fentaroVersion;

    @Attribute(name = "fentaroBuild", required = false)
    protected String fentaroBuild;

    @Element(name = "name", required = false)
    protected NameType name;

    @Element(name = "information", required = false)
    protected InformationType information;

    /**
     * Inline lists: each entry is a direct child named viewType, objectType or model, with no
     * wrapper element around the group.
     */
    @ElementList(entry = "viewType", inline = true, required = false)
    protected List<ViewTypeType> viewType;

    @ElementList(entry = "objectType", inline = true, required = false)
    protected List<ObjectTypeType> objectType;

    @ElementList(entry = "model", inline = true, required = false)
    protected List<ModelType> model;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLanguageVersion() {
        return languageVersion;
    }

    public void setLanguageVersion(String languageVersion) {
        this.languageVersion = languageVersion;
    }

    public String getFentaroVersion() {
        return fentaroVersion;
    }

    public void setFentaroVersion(String fentaroVersion) {
        this.fentaroVersion = fentaroVersion;
    }

    public String getFentaroBuild() {
        return fentaroBuild;
    }

    public void setFentaroBuild(String fentaroBuild) {
        this.fentaroBuild = fentaroBuild;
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

    public List<ViewTypeType> getViewType() {
        if (viewType == null) {
            viewType = new ArrayList<ViewTypeType>();
        }
        return viewType;
    }

    public List<ObjectTypeType> getObjectType() {
        if (objectType == null) {
            objectType = new ArrayList<ObjectTypeType>();
        }
        return objectType;
    }

    /**
     * No setter exists for the lists, so adding a model means calling getModel().add(...); the
     * first call after reading a file without models stores and returns a new empty list.
     */
    public List<ModelType> getModel() {
        if (model == null) {
            model = new ArrayList<ModelType>();
        }
        return model;
    }
}
