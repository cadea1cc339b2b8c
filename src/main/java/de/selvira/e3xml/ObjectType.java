/*
 * Binds one "object" element of a model: an id, a type reference, a localized name and
 * description, typed property values and the presentation objects that draw it. Each property kind
 * has its own nested class and its own inline list, so entries appear as repeated direct children
 * such as "intProperty" or "stringProperty". They are grouped by kind rather than by property
 * type. All lists are created lazily by their getters and returned live, which is how callers add
 * entries. Ids and references stay plain strings, and nothing here resolves them against other
 * objects, views or presentations.
 */
package de.selvira.e3xml;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An object of a model with its property values and presentation objects.
 */
@Root(name = "object")
public class ObjectType {

    /**
     * Identifier of this object as a string; no uniqueness is checked here.
     */
    @Attribute(name = "id", required = false)
    protected String id;

    /**
     * Holds the type of the object as plain text from the objectType attribute; this class
     * resolves no link to an object type.
     */
    @Attribute(name = "objectType", required = false)
    protected String objectType;

    /**
     * The localized name and description reuse NameType and InformationType, so they inherit the
     * fallback elements of NameType; each is null when its element is missing.
     */
    @Element(name = "name", required = false)
    protected NameType name;

    @Element(name = "information", required = false)
    protected InformationType information;

    /**
     * One inline list per property kind: a value's kind decides which list it lands in, and its
     * propertyType attribute tells properties apart, so the values of one object are spread over
     * up to nine lists.
     */
    @ElementList(entry = "dateProperty", inline = true, required = false)
    protected List<ObjectType.DateProperty> dateProperty;

    @ElementList(entry = "durationProperty", inline = true, required = false)
    protected List<ObjectType.DurationProperty> durationProperty;

    /**
     * intProperty and booleanProperty both carry Integer values; only the list they sit in tells
     * them apart.
     */
    @ElementList(entry = "intProperty", inline = true, required = false)
    protected List<ObjectType.IntProperty> intProperty;

    /**
     * doubleProperty is the only kind with a floating-point value; the date and duration kinds use
     * BigDecimal instead.
     */
    @ElementList(entry = "doubleProperty", inline = true, required = false)
    protected List<ObjectType.DoubleProperty> doubleProperty;

    @ElementList(entry = "stringProperty", inline = true, required = false)
    protected List<ObjectType.StringProperty> stringProperty;

    @ElementList(entry = "linkProperty", inline = true, required = false)
    protected List<ObjectType.LinkProperty> linkProperty;

    @ElementList(entry = "booleanProperty", inline = true, required = false)
    protected List<ObjectType.BooleanProperty> booleanProperty;

    @ElementList(entry = "e3Property", inline = true, required = false)
    protected List<ObjectType.E3Property> e3Property;

    @ElementList(entry = "colorProperty", inline = true, required = false)
    protected List<ObjectType.ColorProperty> colorProperty;

    /**
     * Presentation objects are kept apart from the property lists; each names one presentation
     * through its presentation attribute.
     */
    @ElementList(entry = "presentationObject", inline = true, required = false)
    protected List<ObjectType.PresentationObject> presentationObject;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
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
     * Like every list getter here, stores a new empty ArrayList when the field is null and returns
     * the field itself, so the result is never null and changes to it change this object.
     */
    public List<ObjectType.DateProperty> getDateProperty() {
        if (dateProperty == null) {
            dateProperty = new ArrayList<ObjectType.DateProperty>();
        }
        return dateProperty;
    }

    public List<ObjectType.DurationProperty> getDurationProperty() {
        if (durationProperty == null) {
            durationProperty = new ArrayList<ObjectType.DurationProperty>();
        }
        return durationProperty;
    }

    public List<ObjectType.IntProperty> getIntProperty() {
        if (intProperty == null) {
            intProperty = new ArrayList<ObjectType.IntProperty>();
        }
        return intProperty;
    }

    public List<ObjectType.DoubleProperty> getDoubleProperty() {
        if (doubleProperty == null) {
            doubleProperty = new ArrayList<ObjectType.DoubleProperty>();
        }
        return doubleProperty;
    }

    public List<ObjectType.StringProperty> getStringProperty() {
        if (stringProperty == null) {
            stringProperty = new ArrayList<ObjectType.StringProperty>();
        }
        return stringProperty;
    }

    public List<ObjectType.LinkProperty> getLinkProperty() {
        if (linkProperty == null) {
            linkProperty = new ArrayList<ObjectType.LinkProperty>();
        }
        return linkProperty;
    }

    public List<ObjectType.BooleanProperty> getBooleanProperty() {
        if (booleanProperty == null) {
            booleanProperty = new ArrayList<ObjectType.BooleanProperty>();
        }
        return booleanProperty;
    }

    /**
     * Each reference entry may carry its own nested presentation properties, obtained through the
     * same lazy getter pattern.
     */
    public List<ObjectType.E3Property> getE3Property() {
        if (e3Property == null) {
            e3Property = new ArrayList<ObjectType.E3Property>();
        }
        return e3Property;
    }

    public List<ObjectType.ColorProperty> getColorProperty() {
        if (colorProperty == null) {
            colorProperty = new ArrayList<ObjectType.ColorProperty>();
        }
        return colorProperty;
    }

    /**
     * No setter exists for any list, so replacing all presentation objects means clearing and
     * refilling the list returned here.
     */
    public List<ObjectType.PresentationObject> getPresentationObject() {
        if (presentationObject == null) {
            presentationObject = new ArrayList<ObjectType.PresentationObject>();
        }
        return presentationObject;
    }

    /**
     * Date value in epoch milliseconds.
     */
    @Root(name = "dateProperty")
    public static class DateProperty {

        /**
         * Id of this value itself, separate from the propertyType string; every nested property
         * class pairs the two the same way.
         */
        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        /**
         * BigDecimal holds millisecond values beyond the Integer range, which tops out at
         * 2147483647 ms, about 24.8 days; for example 86400000 is one day after the epoch. A
         * missing attribute leaves null.
         */
        @Attribute(name = "value", required = false)
        protected BigDecimal value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        /**
         * Returns the raw milliseconds with no conversion; a caller building a java.util.Date
         * needs value.longValue(), which drops any fraction.
         */
        public BigDecimal getValue() {
            return value;
        }

        public void setValue(BigDecimal value) {
            this.value = value;
        }
    }

    /**
     * Duration in milliseconds.
     */
    @Root(name = "durationProperty")
    public static class DurationProperty {

        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        /**
         * Also BigDecimal, so durations longer than about 24.8 days (2147483647 ms) still fit; for
         * example 5400000 is 90 minutes.
         */
        @Attribute(name = "value", required = false)
        protected BigDecimal value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        /**
         * Returns null rather than zero when the attribute was absent, so an unset duration
         * differs from a zero one.
         */
        public BigDecimal getValue() {
            return value;
        }

        public void setValue(BigDecimal value) {
            this.value = value;
        }
    }

    /**
     * Integer value.
     */
    @Root(name = "intProperty")
    public static class IntProperty {

        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        /**
         * Boxed Integer, so an absent attribute stays null; assigning getValue() to an int then
         * unboxes it and throws NullPointerException. A value outside -2147483648..2147483647
         * cannot be held here.
         */
        @Attribute(name = "value", required = false)
        protected Integer value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Passing null leaves the written element without a value attribute.
         */
        public void setValue(Integer value) {
            this.value = value;
        }
    }

    /**
     * Decimal value.
     */
    @Root(name = "doubleProperty")
    public static class DoubleProperty {

        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        /**
         * Double, so a value such as 0.1 is held as the nearest binary fraction, unlike the
         * BigDecimal of DateProperty and DurationProperty; null when absent.
         */
        @Attribute(name = "value", required = false)
        protected Double value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        /**
         * Same unboxing rule as IntProperty: a null value throws NullPointerException when
         * assigned to a double.
         */
        public Double getValue() {
            return value;
        }

        public void setValue(Double value) {
            this.value = value;
        }
    }

    /**
     * Text value, one child element per language. The Indonesian text is "ind", because "id" is the
     * property's own id.
     */
    @Root(name = "stringProperty")
    public static class StringProperty {

        /**
         * Identifier attribute of this value; the texts live in child elements, which makes this
         * the only property kind whose value sits in elements rather than attributes.
         */
        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        /**
         * Besides the language texts, the value can carry a key element, mapped like the one in
         * NameType; null when absent.
         */
        @Element(name = "key", required = false)
        protected String key;

        @Element(name = "zh-Hans", required = false)
        protected String zhHans;

        @Element(name = "de", required = false)
        protected String de;

        @Element(name = "en", required = false)
        protected String en;

        @Element(name = "ru", required = false)
        protected String ru;

        @Element(name = "es", required = false)
        protected String es;

        @Element(name = "fr", required = false)
        protected String fr;

        @Element(name = "ja", required = false)
        protected String ja;

        @Element(name = "nl", required = false)
        protected String nl;

        @Element(name = "it", required = false)
        protected String it;

        @Element(name = "pt", required = false)
        protected String pt;

        @Element(name = "pt-PT", required = false)
        protected String ptPT;

        @Element(name = "da", required = false)
        protected String da;

        @Element(name = "fi", required = false)
        protected String fi;

        @Element(name = "nb", required = false)
        protected String nb;

        @Element(name = "sv", required = false)
        protected String sv;

        @Element(name = "ko", required = false)
        protected String ko;

        @Element(name = "zh-Hant", required = false)
        protected String zhHant;

        @Element(name = "pl", required = false)
        protected String pl;

        @Element(name = "uk", required = false)
        protected String uk;

        @Element(name = "tr", required = false)
        protected String tr;

        @Element(name = "ar", required = false)
        protected String ar;

        @Element(name = "hr", required = false)
        protected String hr;

        @Element(name = "cs", required = false)
        protected String cs;

        @Element(name = "el", required = false)
        protected String el;

        @Element(name = "he", required = false)
        protected String he;

        @Element(name = "ro", required = false)
        protected String ro;

        @Element(name = "sk", required = false)
        protected String sk;

        @Element(name = "th", required = false)
        protected String th;

        /**
         * Code that copies text from a NameType must map getId there to getInd here; copying getId
         * to getId would put the Indonesian text into the identifier attribute.
         */
        @Element(name = "ind", required = false)
        protected String ind;

        @Element(name = "ms", required = false)
        protected String ms;

        @Element(name = "en-GB", required = false)
        protected String enGB;

        @Element(name = "en-AU", required = false)
        protected String enAU;

        @Element(name = "ca", required = false)
        protected String ca;

        @Element(name = "hu", required = false)
        protected String hu;

        /**
         * Unlike NameType, no de-DE, en-US, ru-RU, zh or zh-CN element is mapped here.
         */
        @Element(name = "vi", required = false)
        protected String vi;

        /**
         * Returns the identifier attribute, not Indonesian text; that text comes from getInd.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getZhHans() {
            return zhHans;
        }

        public void setZhHans(String zhHans) {
            this.zhHans = zhHans;
        }

        public String getDe() {
            return de;
        }

        public void setDe(String de) {
            this.de = de;
        }

        /**
         * Returns only "en"; en-GB and en-AU are separate fields and never substitute for it.
         */
        public String getEn() {
            return en;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public String getRu() {
            return ru;
        }

        public void setRu(String ru) {
            this.ru = ru;
        }

        public String getEs() {
            return es;
        }

        public void setEs(String es) {
            this.es = es;
        }

        public String getFr() {
            return fr;
        }

        public void setFr(String fr) {
            this.fr = fr;
        }

        public String getJa() {
            return ja;
        }

        public void setJa(String ja) {
            this.ja = ja;
        }

        public String getNl() {
            return nl;
        }

        public void setNl(String nl) {
            this.nl = nl;
        }

        public String getIt() {
            return it;
        }

        public void setIt(String it) {
            this.it = it;
        }

        public String getPt() {
            return pt;
        }

        public void setPt(String pt) {
            this.pt = pt;
        }

        public String getPtPT() {
            return ptPT;
        }

        public void setPtPT(String ptPT) {
            this.ptPT = ptPT;
        }

        public String getDa() {
            return da;
        }

        public void setDa(String da) {
            this.da = da;
        }

        public String getFi() {
            return fi;
        }

        public void setFi(String fi) {
            this.fi = fi;
        }

        public String getNb() {
            return nb;
        }

        public void setNb(String nb) {
            this.nb = nb;
        }

        public String getSv() {
            return sv;
        }

        public void setSv(String sv) {
            this.sv = sv;
        }

        public String getKo() {
            return ko;
        }

        public void setKo(String ko) {
            this.ko = ko;
        }

        public String getZhHant() {
            return zhHant;
        }

        public void setZhHant(String zhHant) {
            this.zhHant = zhHant;
        }

        public String getPl() {
            return pl;
        }

        public void setPl(String pl) {
            this.pl = pl;
        }

        public String getUk() {
            return uk;
        }

        public void setUk(String uk) {
            this.uk = uk;
        }

        public String getTr() {
            return tr;
        }

        public void setTr(String tr) {
            this.tr = tr;
        }

        public String getAr() {
            return ar;
        }

        public void setAr(String ar) {
            this.ar = ar;
        }

        public String getHr() {
            return hr;
        }

        public void setHr(String hr) {
            this.hr = hr;
        }

        public String getCs() {
            return cs;
        }

        public void setCs(String cs) {
            this.cs = cs;
        }

        public String getEl() {
            return el;
        }

        public void setEl(String el) {
            this.el = el;
        }

        public String getHe() {
            return he;
        }

        public void setHe(String he) {
            this.he = he;
        }

        public String getRo() {
            return ro;
        }

        public void setRo(String ro) {
            this.ro = ro;
        }

        public String getSk() {
            return sk;
        }

        public void setSk(String sk) {
            this.sk = sk;
        }

        public String getTh() {
            return th;
        }

        public void setTh(String th) {
            this.th = th;
        }

        /**
         * Returns the Indonesian text from the "ind" element; null when absent.
         */
        public String getInd() {
            return ind;
        }

        public void setInd(String ind) {
            this.ind = ind;
        }

        public String getMs() {
            return ms;
        }

        public void setMs(String ms) {
            this.ms = ms;
        }

        public String getEnGB() {
            return enGB;
        }

        public void setEnGB(String enGB) {
            this.enGB = enGB;
        }

        public String getEnAU() {
            return enAU;
        }

        public void setEnAU(String enAU) {
            this.enAU = enAU;
        }

        public String getCa() {
            return ca;
        }

        public void setCa(String ca) {
            this.ca = ca;
        }

        public String getHu() {
            return hu;
        }

        public void setHu(String hu) {
            this.hu = hu;
        }

        public String getVi() {
            return vi;
        }

        public void setVi(String vi) {
            this.vi = vi;
        }
    }

    /**
     * Link value.
     */
    @Root(name = "linkProperty")
    public static class LinkProperty {

        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        /**
         * The link is kept as the raw attribute string; no parsing or validation happens here, so
         * any text is stored unchanged.
         */
        @Attribute(name = "value", required = false)
        protected String value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Boolean value, 1 for true.
     */
    @Root(name = "booleanProperty")
    public static class BooleanProperty {

        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        /**
         * Stored as Integer rather than Boolean; no number is rejected, so any integer text is
         * accepted.
         */
        @Attribute(name = "value", required = false)
        protected Integer value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        /**
         * getValue() == 1 unboxes and throws NullPointerException when the attribute was missing;
         * Integer.valueOf(1).equals(getValue()) yields false in that case instead.
         */
        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }
    }

    /**
     * Reference to another element by id: a property, object, view or presentation.
     */
    @Root(name = "e3Property")
    public static class E3Property {

        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        /**
         * Each of the four value attributes holds an id string of a different target kind; nothing
         * here enforces that exactly one is set, so a reader finds the target by checking which
         * ones are non-null.
         */
        @Attribute(name = "propertyValue", required = false)
        protected String propertyValue;

        @Attribute(name = "objectValue", required = false)
        protected String objectValue;

        @Attribute(name = "viewValue", required = false)
        protected String viewValue;

        @Attribute(name = "presentationValue", required = false)
        protected String presentationValue;

        /**
         * Inline list, so presentationProperty entries are direct children of the e3Property
         * element; the list is created lazily like those of ObjectType.
         */
        @ElementList(entry = "presentationProperty", inline = true, required = false)
        protected List<ObjectType.E3Property.PresentationProperty> presentationProperty;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        /**
         * Returns the referenced property id as text; no lookup happens here.
         */
        public String getPropertyValue() {
            return propertyValue;
        }

        public void setPropertyValue(String propertyValue) {
            this.propertyValue = propertyValue;
        }

        public String getObjectValue() {
            return objectValue;
        }

        public void setObjectValue(String objectValue) {
            this.objectValue = objectValue;
        }

        public String getViewValue() {
            return viewValue;
        }

        public void setViewValue(String viewValue) {
            this.viewValue = viewValue;
        }

        public String getPresentationValue() {
            return presentationValue;
        }

        public void setPresentationValue(String presentationValue) {
            this.presentationValue = presentationValue;
        }

        /**
         * Returns the live list, creating and storing an empty one when the field is null; no
         * setter exists.
         */
        public List<ObjectType.E3Property.PresentationProperty> getPresentationProperty() {
            if (presentationProperty == null) {
                presentationProperty = new ArrayList<ObjectType.E3Property.PresentationProperty>();
            }
            return presentationProperty;
        }

        /**
         * Shows the reference on a presentation object; destination is the presentation property at
         * the other end.
         */
        @Root(name = "presentationProperty")
        public static class PresentationProperty {

            /**
             * Own id of this presentation property, separate from the id of the E3Property that
             * holds it.
             */
            @Attribute(name = "id", required = false)
            protected String id;

            /**
             * presentationPropertyType, presentationObject and destination are all plain id
             * strings; none is checked against existing elements, so a dangling id is kept as
             * read.
             */
            @Attribute(name = "presentationPropertyType", required = false)
            protected String presentationPropertyType;

            @Attribute(name = "presentationObject", required = false)
            protected String presentationObject;

            @Attribute(name = "destination", required = false)
            protected String destination;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getPresentationPropertyType() {
                return presentationPropertyType;
            }

            public void setPresentationPropertyType(String presentationPropertyType) {
                this.presentationPropertyType = presentationPropertyType;
            }

            public String getPresentationObject() {
                return presentationObject;
            }

            public void setPresentationObject(String presentationObject) {
                this.presentationObject = presentationObject;
            }

            /**
             * Null when the attribute is absent; this class keeps no reverse link from the
             * destination back to this entry.
             */
            public String getDestination() {
                return destination;
            }

            public void setDestination(String destination) {
                this.destination = destination;
            }
        }
    }

    /**
     * Color value "#RRGGBBAA".
     */
    @Root(name = "colorProperty")
    public static class ColorProperty {

        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        /**
         * Kept as text in the "#RRGGBBAA" layout and never parsed here; for example "#FF000080"
         * has red 255, green 0, blue 0 and alpha 0x80 = 128 of 255, roughly half opaque.
         */
        @Attribute(name = "value", required = false)
        protected String value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        /**
         * Returns the color text unchecked, so a value without the leading "#" or with fewer
         * digits is passed on as read.
         */
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * The object drawn in one presentation. Bounds are kept as the stored text.
     */
    @Root(name = "presentationObject")
    public static class PresentationObject {

        /**
         * Own id of this drawing, distinct from the id of the owning ObjectType.
         */
        @Attribute(name = "id", required = false)
        protected String id;

        @Attribute(name = "presentationObjectType", required = false)
        protected String presentationObjectType;

        /**
         * Presentation this drawing belongs to, as plain text; an object shown in several
         * presentations has several entries in its list.
         */
        @Attribute(name = "presentation", required = false)
        protected String presentation;

        /**
         * Boxed Integers, so each numeric attribute may be absent; the indexes and the style
         * numbers below are then null and throw NullPointerException if unboxed to int.
         */
        @Attribute(name = "horizontalIndex", required = false)
        protected Integer horizontalIndex;

        @Attribute(name = "verticalIndex", required = false)
        protected Integer verticalIndex;

        /**
         * fill and stroke are kept as raw strings with no format check.
         */
        @Attribute(name = "fill", required = false)
        protected String fill;

        @Attribute(name = "stroke", required = false)
        protected String stroke;

        @Attribute(name = "strokeWidth", required = false)
        protected Integer strokeWidth;

        /**
         * gradient and glossy are read as integers; any integer text is accepted, with no range
         * checked here.
         */
        @Attribute(name = "gradient", required = false)
        protected Integer gradient;

        @Attribute(name = "glossy", required = false)
        protected Integer glossy;

        /**
         * Any splitting into numbers happens outside this class; setBounds stores whatever text it
         * receives.
         */
        @Attribute(name = "bounds", required = false)
        protected String bounds;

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

        public String getPresentation() {
            return presentation;
        }

        public void setPresentation(String presentation) {
            this.presentation = presentation;
        }

        /**
         * Returns the horizontal index as read; nothing checks it against verticalIndex or against
         * other drawings in the same presentation.
         */
        public Integer getHorizontalIndex() {
            return horizontalIndex;
        }

        public void setHorizontalIndex(Integer horizontalIndex) {
            this.horizontalIndex = horizontalIndex;
        }

        public Integer getVerticalIndex() {
            return verticalIndex;
        }

        public void setVerticalIndex(Integer verticalIndex) {
            this.verticalIndex = verticalIndex;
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

        /**
         * Returns null when the attribute was absent, so a caller that parses the text must handle
         * missing bounds.
         */
        public String getBounds() {
            return bounds;
        }

        public void setBounds(String bounds) {
            this.bounds = bounds;
        }
    }
}
