/*
 * Maps one presentation object type element, which pairs an object type with a presentation type,
 * to optional fields through Simple XML annotations. Each field is filled from its attribute or
 * child element on read and stays null when that is absent. Null fields are not written. The class
 * only stores values: no color text is checked and no id is resolved.
 */
package de.selvira.e3xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * How an object type appears in one presentation type. Colors are "#RRGGBBAA".
 */
@Root(name = "presentationObjectType")
public class PresentationObjectTypeType {

    @Attribute(name = "id", required = false)
    protected String id;

    /**
     * Id text of the presentation type this appearance belongs to, kept unresolved as plain text.
     */
    @Attribute(name = "presentationType", required = false)
    protected String presentationType;

    /**
     * Fill and stroke stay strings, so the color text passes through unchanged in both directions.
     */
    @Attribute(name = "fill", required = false)
    protected String fill;

    @Attribute(name = "stroke", required = false)
    protected String stroke;

    /**
     * The three Integer fields parse whole numbers only. A read fails when one of these attributes
     * holds other text, and an absent one stays null instead of taking a default.
     */
    @Attribute(name = "strokeWidth", required = false)
    protected Integer strokeWidth;

    @Attribute(name = "gradient", required = false)
    protected Integer gradient;

    @Attribute(name = "glossy", required = false)
    protected Integer glossy;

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

    public String getFill() {
        return fill;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    public String getStroke() {
        return stroke;
    }

    public void setStroke(String stroke) {
        this.stroke = stroke;
    }

    public Integer getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(Integer strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public Integer getGradient() {
        return gradient;
    }

    public void setGradient(Integer gradient) {
        this.gradient = gradient;
    }

    public Integer getGlossy() {
        return glossy;
    }

    public void setGlossy(Integer glossy) {
        this.glossy = glossy;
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
