package fentaro;

import de.selvira.e3xml.GroupType;
import de.selvira.e3xml.InformationType;
import de.selvira.e3xml.ModelType;
import de.selvira.e3xml.ModelTypeType;
import de.selvira.e3xml.NameType;
import de.selvira.e3xml.ObjectType;
import de.selvira.e3xml.ObjectTypeType;
import de.selvira.e3xml.PresentationObjectTypeType;
import de.selvira.e3xml.PresentationPropertyTypeType;
import de.selvira.e3xml.PresentationType;
import de.selvira.e3xml.PresentationTypeType;
import de.selvira.e3xml.Projects;
import de.selvira.e3xml.PropertyTypeType;
import de.selvira.e3xml.ViewType;
import de.selvira.e3xml.ViewTypeType;

/**
 * Static factory for the generated JAVA E3XML types.
 */
public final class E3XmlFactory {
    /**
     * Creates a new ObjectType instance.
     */
    private static ObjectType createObjectType() {
        // Every method here returns a new, unfilled instance per call. Nothing is cached or
        // shared.
        return new ObjectType();
    }

    /**
     * Creates a new PropertyTypeType.StringRange instance.
     */
    private static PropertyTypeType.StringRange createStringRange() {
        // The range types are nested in PropertyTypeType, and the property types in ObjectType.
        return new PropertyTypeType.StringRange();
    }

    /**
     * Creates a new ObjectType.DoubleProperty instance.
     */
    private static ObjectType.DoubleProperty createDoubleProperty() {
        return new ObjectType.DoubleProperty();
    }

    /**
     * Creates a new ObjectType.E3Property instance.
     */
    private static ObjectType.E3Property createE3Property() {
        // ObjectType.E3Property is the generated XML type, not the E3Property model class used by
        // the editor.
        return new ObjectType.E3Property();
    }

    /**
     * Creates a new PropertyTypeType.DoubleRange instance.
     */
    private static PropertyTypeType.DoubleRange createDoubleRange() {
        return new PropertyTypeType.DoubleRange();
    }

    /**
     * Creates a new PresentationType
     *
     * @see PresentationType
     */
    private static PresentationType createPresentationType() {
        // PresentationType and PresentationTypeType are separate generated classes, and each has
        // its own factory.
        return new PresentationType();
    }

    private static ObjectType.BooleanProperty createBooleanProperty() {
        return new ObjectType.BooleanProperty();
    }

    private static Projects.Project createProject() {
        return new Projects.Project();
    }

    /**
     * Creates a new PropertyTypeType.DurationRange
     *
     * @see PropertyTypeType.DurationRange
     */
    private static PropertyTypeType.DurationRange createDurationRange() {
        return new PropertyTypeType.DurationRange();
    }

    /**
     * Creates a new PropertyTypeType.IntRange
     *
     * @see PropertyTypeType.IntRange
     */
    private static PropertyTypeType.IntRange createIntRange() {
        return new PropertyTypeType.IntRange();
    }

    private static PropertyTypeType.E3Range createE3Range() {
        return new PropertyTypeType.E3Range();
    }

    /**
     * Creates a new PresentationTypeType.SuperPresentationType
     *
     * @see PresentationTypeType.SuperPresentationType
     */
    private static PresentationTypeType.SuperPresentationType createSuperPresentationType() {
        // This type is nested in PresentationTypeType, so it is reached through that class.
        return new PresentationTypeType.SuperPresentationType();
    }

    /**
     * Creates a new ModelType
     *
     * @see ModelType
     */
    private static ModelType createModelType() {
        // ModelType and ModelTypeType are separate generated classes, and each has its own
        // factory.
        return new ModelType();
    }

    private static ViewType createViewType() {
        return new ViewType();
    }

    /**
     * Creates a new ModelTypeType
     *
     * @see ModelTypeType
     */
    private static ModelTypeType createModelTypeType() {
        return new ModelTypeType();
    }

    /**
     * Creates a new Projects
     *
     * @see Projects
     */
    private static Projects createProjects() {
        // Projects is the container; createProject builds its nested Project entries.
        return new Projects();
    }

    private static ViewTypeType createViewTypeType() {
        return new ViewTypeType();
    }

    /**
     * Creates a new ObjectType.StringProperty instance.
     */
    private static ObjectType.StringProperty createStringProperty() {
        return new ObjectType.StringProperty();
    }

    /**
     * Creates a new PresentationObjectTypeType instance.
     */
    private static PresentationObjectTypeType createPresentationObjectTypeType() {
        return new PresentationObjectTypeType();
    }

    /**
     * Creates a new PropertyTypeType instance.
     */
    private static PropertyTypeType createPropertyTypeType() {
        return new PropertyTypeType();
    }

    /**
     * This type is nested two levels deep, inside ObjectType.E3Property.
     */
    private static ObjectType.E3Property.PresentationProperty createPresentationProperty() {
        return new ObjectType.E3Property.PresentationProperty();
    }

    private static PresentationTypeType createPresentationTypeType() {
        return new PresentationTypeType();
    }

    /**
     * Creates a new ObjectType.DurationProperty instance.
     */
    private static ObjectType.DurationProperty createDurationProperty() {
        return new ObjectType.DurationProperty();
    }

    private static ObjectType.LinkProperty createLinkProperty() {
        return new ObjectType.LinkProperty();
    }

    private static ObjectType.PresentationObject createPresentationObject() {
        return new ObjectType.PresentationObject();
    }

    /**
     * Creates a new PropertyTypeType.LinkRange instance.
     */
    private static PropertyTypeType.LinkRange createLinkRange() {
        return new PropertyTypeType.LinkRange();
    }

    /**
     * Creates a new ObjectTypeType.SuperObjectType instance.
     */
    private static ObjectTypeType.SuperObjectType createSuperObjectType() {
        // This type is nested in ObjectTypeType, not in ObjectType.
        return new ObjectTypeType.SuperObjectType();
    }

    /**
     * Creates a new GroupType instance.
     */
    private static GroupType createGroupType() {
        return new GroupType();
    }

    private static PropertyTypeType.BooleanRange createBooleanRange() {
        return new PropertyTypeType.BooleanRange();
    }

    private static PropertyTypeType.DateRange createDateRange() {
        return new PropertyTypeType.DateRange();
    }

    /**
     * Creates a new PresentationPropertyTypeType instance.
     */
    private static PresentationPropertyTypeType createPresentationPropertyTypeType() {
        return new PresentationPropertyTypeType();
    }

    private static NameType createNameType() {
        return new NameType();
    }

    /**
     * Creates a new ObjectType.DateProperty instance.
     */
    private static ObjectType.DateProperty createDateProperty() {
        return new ObjectType.DateProperty();
    }

    /**
     * This builds ObjectTypeType, which is distinct from the ObjectType returned by
     * createObjectType.
     */
    private static ObjectTypeType createObjectTypeType() {
        return new ObjectTypeType();
    }

    /**
     * Creates a new InformationType
     *
     * @see de.selvira.e3xml.InformationType
     */
    private static InformationType createInformationType() {
        return new InformationType();
    }

    private static ObjectType.IntProperty createIntProperty() {
        return new ObjectType.IntProperty();
    }
}
