/*
 * Extends NameType with an optional icon element, so a description carries every language text and
 * fallback of NameType plus the icon text.
 */
package de.selvira.e3xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Localized description of an element, laid out like NameType, plus the icon entry.
 */
@Root(name = "information")
public class InformationType extends NameType {

    @Element(name = "icon", required = false)
    protected String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
