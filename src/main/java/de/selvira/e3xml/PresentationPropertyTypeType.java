/*
 * Maps one presentation property type element to optional fields with Simple XML annotations, so
 * absent attributes or children read as null and null fields are not written.
 */
package de.selvira.e3xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * How a property type appears on a presentation object type.
 */
@Root(name = "presentationPropertyType")
public class PresentationPropertyTypeType {

    @Attribute(name = "id", required = false)
    protected String id;

    /**
     * Keeps the referring id as plain text; the presentation object type it names is not looked up
     * here.
     */
    @Attribute(name = "presentationObjectType", required = false)
    protected String presentationObjectType;

    /**
     * Name and information are nested elements of their own types, not attributes.
     */
    @Element(name = "name", required = false)
    protected NameType name;

    @Element(name = "information", required = false)
    protected InformationType information;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPresentationObjectType() {
        return presentationObjectType;
    }

    public void setPresentationObjectType(String presentationObjectType) {
        this.presentationObjectType = presentationObjectType;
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
}
