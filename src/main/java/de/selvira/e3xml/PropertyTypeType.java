/*
 * Maps one property type element to fields with Simple XML annotations. Flags and bounds are
 * attributes; name, information and group are child elements; each kind of value range has one
 * optional child; and e3 ranges and presentation property types are two inline lists. Each nested
 * range class maps one range element and carries an id, plus optional bounds for integer, decimal,
 * text and date ranges. All attributes and children are optional, so absent ones read as null and
 * null ones are not written. Nothing here checks that a bound pair is ordered or that only one
 * range kind is set.
 */
package de.selvira.e3xml;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Property type of an object type with its value ranges and presentation property types.
 */
@Root(name = "propertyType")
public class PropertyTypeType {

    @Attribute(name = "id", required = false)
    protected String id;

    /**
     * deleteObjectCascade and important are BigInteger, so any whole number parses and other text
     * fails the read.
     */
    @Attribute(name = "deleteObjectCascade", required = false)
    protected BigInteger deleteObjectCascade;

    @Attribute(name = "important", required = false)
    protected BigInteger important;

    /**
     * index, max and min are Long, so a number beyond the long range fails the read rather than
     * wrapping; for example, 9223372036854775808 cannot be parsed.
     */
    @Attribute(name = "index", required = false)
    protected Long index;

    @Attribute(name = "max", required = false)
    protected Long max;

    @Attribute(name = "min", required = false)
    protected Long min;

    /**
     * succeeding is an Integer, narrower than the Long fields above, so only values from
     * -2147483648 to 2147483647 read.
     */
    @Attribute(name = "succeeding", required = false)
    protected Integer succeeding;

    @Element(name = "name", required = false)
    protected NameType name;

    @Element(name = "information", required = false)
    protected InformationType information;

    /**
     * Group is a nested element of its own type; when it is absent, this field stays null.
     */
    @Element(name = "group", required = false)
    protected GroupType group;

    /**
     * No separate field names the range kind; only which of these fields are non-null shows it.
     * Several may be set at once, and all of them would be written.
     */
    @Element(name = "booleanRange", required = false)
    protected PropertyTypeType.BooleanRange booleanRange;

    @Element(name = "intRange", required = false)
    protected PropertyTypeType.IntRange intRange;

    @Element(name = "doubleRange", required = false)
    protected PropertyTypeType.DoubleRange doubleRange;

    @Element(name = "stringRange", required = false)
    protected PropertyTypeType.StringRange stringRange;

    @Element(name = "linkRange", required = false)
    protected PropertyTypeType.LinkRange linkRange;

    @Element(name = "dateRange", required = false)
    protected PropertyTypeType.DateRange dateRange;

    @Element(name = "durationRange", required = false)
    protected PropertyTypeType.DurationRange durationRange;

    @Element(name = "colorRange", required = false)
    protected PropertyTypeType.ColorRange colorRange;

    /**
     * Unlike the single range elements, e3 ranges may repeat: each list entry is written as its
     * own e3Range sibling element with no wrapper.
     */
    @ElementList(entry = "e3Range", inline = true, required = false)
    protected List<PropertyTypeType.E3Range> e3Range;

    /**
     * Presentation property types are also inline entries, one sibling element each.
     */
    @ElementList(entry = "presentationPropertyType", inline = true, required = false)
    protected List<PresentationPropertyTypeType> presentationPropertyType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BigInteger getDeleteObjectCascade() {
        return deleteObjectCascade;
    }

    public void setDeleteObjectCascade(BigInteger deleteObjectCascade) {
        this.deleteObjectCascade = deleteObjectCascade;
    }

    public BigInteger getImportant() {
        return important;
    }

    public void setImportant(BigInteger important) {
        this.important = important;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public Long getMax() {
        return max;
    }

    public void setMax(Long max) {
        this.max = max;
    }

    public Long getMin() {
        return min;
    }

    public void setMin(Long min) {
        this.min = min;
    }

    public Integer getSucceeding() {
        return succeeding;
    }

    public void setSucceeding(Integer succeeding) {
        this.succeeding = succeeding;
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

    public GroupType getGroup() {
        return group;
    }

    public void setGroup(GroupType group) {
        this.group = group;
    }

    public PropertyTypeType.BooleanRange getBooleanRange() {
        return booleanRange;
    }

    public void setBooleanRange(PropertyTypeType.BooleanRange booleanRange) {
        this.booleanRange = booleanRange;
    }

    public PropertyTypeType.IntRange getIntRange() {
        return intRange;
    }

    public void setIntRange(PropertyTypeType.IntRange intRange) {
        this.intRange = intRange;
    }

    public PropertyTypeType.DoubleRange getDoubleRange() {
        return doubleRange;
    }

    public void setDoubleRange(PropertyTypeType.DoubleRange doubleRange) {
        this.doubleRange = doubleRange;
    }

    public PropertyTypeType.StringRange getStringRange() {
        return stringRange;
    }

    public void setStringRange(PropertyTypeType.StringRange stringRange) {
        this.stringRange = stringRange;
    }

    public PropertyTypeType.LinkRange getLinkRange() {
        return linkRange;
    }

    public void setLinkRange(PropertyTypeType.LinkRange linkRange) {
        this.linkRange = linkRange;
    }

    public PropertyTypeType.DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(PropertyTypeType.DateRange dateRange) {
        this.dateRange = dateRange;
    }

    public PropertyTypeType.DurationRange getDurationRange() {
        return durationRange;
    }

    public void setDurationRange(PropertyTypeType.DurationRange durationRange) {
        this.durationRange = durationRange;
    }

    public PropertyTypeType.ColorRange getColorRange() {
        return colorRange;
    }

    public void setColorRange(PropertyTypeType.ColorRange colorRange) {
        this.colorRange = colorRange;
    }

    public List<PropertyTypeType.E3Range> getE3Range() {
        // Created on the first call and stored, so a reader sees an empty list instead of null
        // when the file had no e3Range elements, and entries appended to it are written.
        if (e3Range == null) {
            e3Range = new ArrayList<PropertyTypeType.E3Range>();
        }
        return e3Range;
    }

    public List<PresentationPropertyTypeType> getPresentationPropertyType() {
        // Same lazy creation as getE3Range; entries added to the returned list are serialized as
        // presentationPropertyType siblings.
        if (presentationPropertyType == null) {
            presentationPropertyType = new ArrayList<PresentationPropertyTypeType>();
        }
        return presentationPropertyType;
    }

    /**
     * Boolean values.
     */
    @Root(name = "booleanRange")
    public static class BooleanRange {

        /**
         * The element maps only an id; no values or bounds are read for it.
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

    /**
     * Integer values, optionally bounded.
     */
    @Root(name = "intRange")
    public static class IntRange {

        /**
         * Every range class carries its own id, independent of the property type's id.
         */
        @Attribute(name = "id", required = false)
        protected String id;

        /**
         * Bounds are BigInteger, so a whole number of any size reads, and an absent bound stays
         * null. For example, minValue="0" with no maxValue reads as 0 and null.
         */
        @Attribute(name = "minValue", required = false)
        protected BigInteger minValue;

        @Attribute(name = "maxValue", required = false)
        protected BigInteger maxValue;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public BigInteger getMinValue() {
            return minValue;
        }

        public void setMinValue(BigInteger minValue) {
            this.minValue = minValue;
        }

        public BigInteger getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(BigInteger maxValue) {
            this.maxValue = maxValue;
        }
    }

    /**
     * Decimal values, optionally bounded.
     */
    @Root(name = "doubleRange")
    public static class DoubleRange {

        @Attribute(name = "id", required = false)
        protected String id;

        /**
         * Double bounds parse decimal text such as 2.5 and also exponent forms such as 1e3; absent
         * bounds stay null.
         */
        @Attribute(name = "minValue", required = false)
        protected Double minValue;

        @Attribute(name = "maxValue", required = false)
        protected Double maxValue;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Double getMinValue() {
            return minValue;
        }

        public void setMinValue(Double minValue) {
            this.minValue = minValue;
        }

        public Double getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(Double maxValue) {
            this.maxValue = maxValue;
        }
    }

    /**
     * Texts, optionally limited in length.
     */
    @Root(name = "stringRange")
    public static class StringRange {

        @Attribute(name = "id", required = false)
        protected String id;

        /**
         * Length limits are BigInteger counts. Nothing here checks minLength against maxLength, so
         * minLength 5 with maxLength 2 reads and writes unchanged.
         */
        @Attribute(name = "minLength", required = false)
        protected BigInteger minLength;

        @Attribute(name = "maxLength", required = false)
        protected BigInteger maxLength;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public BigInteger getMinLength() {
            return minLength;
        }

        public void setMinLength(BigInteger minLength) {
            this.minLength = minLength;
        }

        public BigInteger getMaxLength() {
            return maxLength;
        }

        public void setMaxLength(BigInteger maxLength) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Links.
     */
    @Root(name = "linkRange")
    public static class LinkRange {

        @Attribute(name = "id", required = false)
        protected String id;

        /**
         * A link range carries no bounds here, so two link ranges differ only by id.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Dates in epoch milliseconds, optionally bounded.
     */
    @Root(name = "dateRange")
    public static class DateRange {

        @Attribute(name = "id", required = false)
        protected String id;

        /**
         * BigDecimal keeps millisecond values exact; for example, 1000 means one second after the
         * epoch. No conversion to a date type happens here.
         */
        @Attribute(name = "minValue", required = false)
        protected BigDecimal minValue;

        @Attribute(name = "maxValue", required = false)
        protected BigDecimal maxValue;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public BigDecimal getMinValue() {
            return minValue;
        }

        public void setMinValue(BigDecimal minValue) {
            this.minValue = minValue;
        }

        public BigDecimal getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(BigDecimal maxValue) {
            this.maxValue = maxValue;
        }
    }

    /**
     * Durations.
     */
    @Root(name = "durationRange")
    public static class DurationRange {

        /**
         * Like the boolean, link and color ranges, only the id attribute is mapped, so any other
         * attribute on this element fails the default strict read.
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

    /**
     * Colors.
     */
    @Root(name = "colorRange")
    public static class ColorRange {

        @Attribute(name = "id", required = false)
        protected String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * References to elements of one type, named by the id of that object, property, view or presentation type.
     */
    @Root(name = "e3Range")
    public static class E3Range {

        /**
         * This id names the range element itself, separate from the type ids in the reference
         * attributes below.
         */
        @Attribute(name = "id", required = false)
        protected String id;

        /**
         * Kept as any whole number as read; nothing here interprets it.
         */
        @Attribute(name = "fromCurrentPresentation", required = false)
        protected BigInteger fromCurrentPresentation;

        /**
         * The four type references are independent optional strings. Nothing here requires exactly
         * one of them, and none is resolved to its type object.
         */
        @Attribute(name = "objectType", required = false)
        protected String objectType;

        @Attribute(name = "propertyType", required = false)
        protected String propertyType;

        @Attribute(name = "viewType", required = false)
        protected String viewType;

        @Attribute(name = "presentationType", required = false)
        protected String presentationType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public BigInteger getFromCurrentPresentation() {
            return fromCurrentPresentation;
        }

        public void setFromCurrentPresentation(BigInteger fromCurrentPresentation) {
            this.fromCurrentPresentation = fromCurrentPresentation;
        }

        public String getObjectType() {
            return objectType;
        }

        public void setObjectType(String objectType) {
            this.objectType = objectType;
        }

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        public String getViewType() {
            return viewType;
        }

        public void setViewType(String viewType) {
            this.viewType = viewType;
        }

        public String getPresentationType() {
            return presentationType;
        }

        public void setPresentationType(String presentationType) {
            this.presentationType = presentationType;
        }
    }
}
