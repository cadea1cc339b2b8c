/*
 * Maps one presentation type element to fields with Simple XML annotations, with super types given
 * as an inline list of nested elements that carry only an id. Every attribute and child is
 * optional: absent ones leave fields null, and null ones are not written. The list getter creates
 * an empty list on its first call, so callers can append super types before writing.
 */
package de.selvira.e3xml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Presentation (diagram) type. Flags are written as 1 when set.
 */
@Root(name = "presentationType")
public class PresentationTypeType {

    @Attribute(name = "id", required = false)
    protected String id;

    /**
     * BigInteger, unlike the Integer flags in ObjectTypeType, so a whole number of any length
     * parses. A value that is not a whole number still fails the read.
     */
    @Attribute(name = "abstract", required = false)
    protected BigInteger _abstract;

    @Attribute(name = "standardPresentation", required = false)
    protected BigInteger standardPresentation;

    /**
     * Held as one whole number; no code here splits it into separate orientations.
     */
    @Attribute(name = "supportedLayoutOrientations", required = false)
    protected BigInteger supportedLayoutOrientations;

    @Element(name = "name", required = false)
    protected NameType name;

    @Element(name = "information", required = false)
    protected InformationType information;

    @ElementList(entry = "superPresentationType", inline = true, required = false)
    protected List<PresentationTypeType.SuperPresentationType> superPresentationType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BigInteger getAbstract() {
        return _abstract;
    }

    public void setAbstract(BigInteger value) {
        this._abstract = value;
    }

    public BigInteger getStandardPresentation() {
        return standardPresentation;
    }

    public void setStandardPresentation(BigInteger standardPresentation) {
        this.standardPresentation = standardPresentation;
    }

    public BigInteger getSupportedLayoutOrientations() {
        return supportedLayoutOrientations;
    }

    public void setSupportedLayoutOrientations(BigInteger supportedLayoutOrientations) {
        this.supportedLayoutOrientations = supportedLayoutOrientations;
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

    public List<PresentationTypeType.SuperPresentationType> getSuperPresentationType() {
        // Created lazily, so a deserialized type with no super types still returns a usable list.
        // The list is stored in the field, so later additions are serialized.
        if (superPresentationType == null) {
            superPresentationType = new ArrayList<PresentationTypeType.SuperPresentationType>();
        }
        return superPresentationType;
    }

    /**
     * Reference to a super presentation type by its id.
     */
    @Root(name = "superPresentationType")
    public static class SuperPresentationType {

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
