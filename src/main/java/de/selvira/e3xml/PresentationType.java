/*
 * Maps one presentation element to optional fields with Simple XML annotations. A missing
 * attribute or child leaves its field null, and null fields are skipped on write. The class holds
 * values only and does not check them against the presentation type it names.
 */
package de.selvira.e3xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A presentation (diagram) of a view.
 */
@Root(name = "presentation")
public class PresentationType {

    @Attribute(name = "id", required = false)
    protected String id;

    /**
     * Id text of the presentation type this presentation uses, kept unresolved.
     */
    @Attribute(name = "presentationType", required = false)
    protected String presentationType;

    /**
     * Layout orientation and mode are stored as plain Integer codes. Nothing here limits them to a
     * range, and a non-numeric attribute fails the read.
     */
    @Attribute(name = "layoutOrientation", required = false)
    protected Integer layoutOrientation;

    @Attribute(name = "layoutMode", required = false)
    protected Integer layoutMode;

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

    public String getPresentationType() {
        return presentationType;
    }

    public void setPresentationType(String presentationType) {
        this.presentationType = presentationType;
    }

    public Integer getLayoutOrientation() {
        return layoutOrientation;
    }

    public void setLayoutOrientation(Integer layoutOrientation) {
        this.layoutOrientation = layoutOrientation;
    }

    public Integer getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(Integer layoutMode) {
        this.layoutMode = layoutMode;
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
