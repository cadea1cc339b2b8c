/*
 * Maps one object type element to fields through Simple XML annotations. Every attribute and child
 * element is optional, so a missing one leaves its field null on read, and a null field is left
 * out on write. The three repeated children are inline lists, written as sibling elements with no
 * wrapper element. Their getters create the list on first use, so callers can add entries
 * directly. Super types are nested elements that hold only an id, and nothing here resolves that
 * id to another ObjectTypeType.
 */
package de.selvira.e3xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Object type with its presentation object types, property types and super types.
 */
@Root(name = "objectType")
public class ObjectTypeType {

    @Attribute(name = "id", required = false)
    protected String id;

    @Attribute(name = "abstract", required = false)
    protected Integer _abstract;

    @Attribute(name = "readOnly", required = false)
    protected Integer readOnly;

    @Attribute(name = "copyName", required = false)
    protected Integer copyName;

    @Element(name = "name", required = false)
    protected NameType name;

    @Element(name = "information", required = false)
    protected InformationType information;

    @ElementList(entry = "presentationObjectType", inline = true, required = false)
    protected List<PresentationObjectTypeType> presentationObjectType;

    @ElementList(entry = "propertyType", inline = true, required = false)
    protected List<PropertyTypeType> propertyType;

    @ElementList(entry = "superObjectType", inline = true, required = false)
    protected List<ObjectTypeType.SuperObjectType> superObjectType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getAbstract() {
        return _abstract;
    }

    public void setAbstract(Integer value) {
        this._abstract = value;
    }

    public Integer getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Integer readOnly) {
        this.readOnly = readOnly;
    }

    public Integer getCopyName() {
        return copyName;
    }

    public void setCopyName(Integer copyName) {
        this.copyName = copyName;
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

    public List<PresentationObjectTypeType> getPresentationObjectType() {
        // A list built here becomes the field itself, so entries added through the returned list
        // are the ones serialized, and repeated calls return the same list.
        if (presentationObjectType == null) {
            presentationObjectType = new ArrayList<PresentationObjectTypeType>();
        }
        return presentationObjectType;
    }

    public List<PropertyTypeType> getPropertyType() {
        if (propertyType == null) {
            propertyType = new ArrayList<PropertyTypeType>();
        }
        return propertyType;
    }

    public List<ObjectTypeType.SuperObjectType> getSuperObjectType() {
        if (superObjectType == null) {
            superObjectType = new ArrayList<ObjectTypeType.SuperObjectType>();
        }
        return superObjectType;
    }

    /**
     * Reference to a super object type by its id.
     */
    @Root(name = "superObjectType")
    public static class SuperObjectType {

        /**
         * Only the id is mapped, so a super type reference carries no name or other data of its
         * own.
         */
        @Attribute(name = "id", required = false)
        protected String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
