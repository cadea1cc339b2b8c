/*
 * Finds which presentation object types can be linked to a given one, and through which
 * properties, by scanning every type of a presentation type and matching E3Range ranges against
 * the source type. Each ObjectRelation describes one possible link: a presentation-property link
 * (source property plus the candidate's property whose range points back), an object-property link
 * (a plain PropertyType), or a renderer entry built by the public constructor. findRelations
 * merges both searches, while findInsertLinks, canLink and findRelatedLinks chain one or two
 * searches to answer questions about two renderers. When a source instance is given,
 * presentation-property links whose property already holds its maximum number of values are left
 * out.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.List;

public final class ObjectRelation {
    /**
     * Source instance the relation was found for; null when the search ran on types alone.
     */
    public PresentationObject presentationObject;
    /**
     * Type at the other end of the link: the candidate type found by a search, or the renderer's
     * type for the public constructor.
     */
    public PresentationObjectType objectType;
    /**
     * Property of the source type the link goes through; only presentation-property relations set
     * it, so object-property relations have null here and findInsertLinks and canLink skip them.
     */
    public PresentationPropertyType presentationProperty;
    /**
     * Candidate type's property whose range names the source's property; canLink and
     * findInsertLinks require it to belong to the target's type.
     */
    public PresentationPropertyType targetProperty;
    public Presentation presentation;
    /**
     * Set only for object-property relations; hasPropertyType tells the two kinds apart.
     */
    public PropertyType propertyType;
    public Class<? extends PresentationObjectRenderer> rendererClass;
    private PresentationObjectType sourceObjectType;
    /**
     * Second-step relations attached by findRelatedLinks; null until that method has run on this
     * relation.
     */
    public ArrayList<ObjectRelation> children;

    /**
     * Presentation-property relation; presentation is taken from the source instance, or left null
     * without one.
     */
    private ObjectRelation(PresentationObject sourceObject, PresentationObjectType targetType, PresentationPropertyType linkProperty, PresentationPropertyType targetLinkProperty) {
        this.presentationObject = sourceObject;
        this.objectType = targetType;
        this.presentationProperty = linkProperty;
        this.targetProperty = targetLinkProperty;
        this.rendererClass = null;
        this.presentation = sourceObject == null ? null : sourceObject.getPresentation();
        this.propertyType = null;
    }

    private ObjectRelation(PresentationObject sourceObject, PresentationObjectType targetType, PropertyType linkType) {
        this.presentationObject = sourceObject;
        this.propertyType = linkType;
        this.rendererClass = null;
        this.objectType = targetType;
        this.presentation = sourceObject == null ? null : sourceObject.getPresentation();
        this.presentationProperty = null;
        this.targetProperty = null;
    }

    /**
     * Relation with no source instance that pairs a type with a renderer class; all property
     * fields stay null.
     */
    public ObjectRelation(PresentationObjectType targetType, Class<? extends PresentationObjectRenderer> presentationClass, Presentation presentation) {
        this.rendererClass = presentationClass;
        this.objectType = targetType;
        this.presentation = presentation;
        this.presentationObject = null;
        this.propertyType = null;
        this.presentationProperty = null;
        this.targetProperty = null;
    }

    private boolean hasPropertyType() {
        if (this.propertyType != null) {
            return true;
        }
        return false;
    }

    /**
     * Presentation-property relations come first in the list, then object-property ones; a null
     * instance turns off the capacity filter of the first search.
     */
    public static List<ObjectRelation> findRelations(PresentationType presentationType, PresentationObjectType presentationObjectType, PresentationObject instance) {
        ArrayList<ObjectRelation> relations = new ArrayList<ObjectRelation>();
        ObjectRelation.collectPresentationRelations(presentationType, presentationObjectType, instance, relations);
        ObjectRelation.collectObjectRelations(presentationType, presentationObjectType, instance, relations);
        return relations;
    }

    /**
     * Adds one relation for each property of any candidate type's object type that has an E3Range
     * naming fromType's object type, compared by identity; a property with two such ranges is
     * added twice, and the instance is only stored, never checked for capacity.
     */
    private static void collectObjectRelations(PresentationType presentationType, PresentationObjectType fromType, PresentationObject sourceInstance, List<ObjectRelation> results) {
        for (PresentationObjectType candidateType : presentationType.getAllPresentationObjectTypes()) {
            for (PropertyType propertyType : candidateType.getObjectType().getSucceedingPropertyTypes(true)) {
                for (TypedProperty candidateRange : propertyType.getRanges()) {
                    if (!(candidateRange instanceof E3Range) || ((E3Range)candidateRange).getObjectTypeRange() != fromType.getObjectType()) continue;
                    results.add(new ObjectRelation(sourceInstance, candidateType, propertyType));
                }
            }
        }
    }

    /**
     * For each presentation property of each candidate type, each E3Range whose property range is
     * one of fromType's object type properties is matched against fromType's own presentation
     * properties using that property, and each match adds a relation.
     */
    static void collectPresentationRelations(PresentationType presentationType, PresentationObjectType fromType, PresentationObject sourceInstance, List<ObjectRelation> results) {
        for (PresentationObjectType candidateType : presentationType.getAllPresentationObjectTypes()) {
            for (PresentationPropertyType presentationPropertyType : candidateType.getSucceedingPresentationPropertyTypes()) {
                for (TypedProperty candidateRange : presentationPropertyType.getPropertyType().getRanges()) {
                    PropertyType targetProperty;
                    if (!(candidateRange instanceof E3Range) || !fromType.getObjectType().getAllPropertyTypes().contains(targetProperty = ((E3Range)candidateRange).getPropertyTypeRange())) continue;
                    for (PresentationPropertyType fromProperty : fromType.getPresentationPropertyTypes()) {
                        // With an instance, a property already at its maximum is skipped: max 1
                        // with one existing value gives 1 >= 1, so no relation is offered.
                        if (fromProperty.getPropertyType() != targetProperty || sourceInstance != null && sourceInstance.getObject().getProperties(targetProperty).size() >= targetProperty.getMax()) continue;
                        results.add(new ObjectRelation(sourceInstance, candidateType, fromProperty, presentationPropertyType));
                    }
                }
            }
        }
    }

    /**
     * Looks for an intermediate type the source can link to and that can link on to the target's
     * type: first-step relations from the source with capacity checked, second-step relations from
     * each intermediate type without an instance, then the target's capacity on the matching back
     * property. A first-step link is added once per matching second step, so it can appear more
     * than once.
     */
    public static List<ObjectRelation> findInsertLinks(PresentationObjectRenderer source, PresentationObjectRenderer target) {
        ArrayList<ObjectRelation> found = new ArrayList<ObjectRelation>();
        PresentationObject sourceObj = source.presentationObject;
        for (ObjectRelation link : ObjectRelation.findRelations(sourceObj.getPresentation().getPresentationType(), sourceObj.getPresentationObjectType(), sourceObj)) {
            PropertyType pt;
            // Object-property relations have no presentationProperty and are skipped; the capacity
            // test uses the same count as the search itself.
            if (link.objectType == null || link.presentationProperty == null || (pt = link.presentationProperty.getPropertyType()) == null || sourceObj.getObject().getProperties(pt).size() >= pt.getMax()) continue;
            for (ObjectRelation link2 : ObjectRelation.findRelations(sourceObj.getPresentation().getPresentationType(), link.objectType, null)) {
                if (link2.objectType != target.presentationObject.getPresentationObjectType()) continue;
                de.selvira.fentaro.e3.Object obj = target.presentationObject.getObject();
                PresentationPropertyType presentationProperty = link2.targetProperty;
                PropertyType targetProp;
                if (presentationProperty == null || presentationProperty.getPresentationObjectType() != target.presentationObject.getPresentationObjectType() || (targetProp = presentationProperty.getPropertyType()) != null && obj.getProperties(targetProp).size() >= targetProp.getMax()) continue;
                found.add(link);
            }
        }
        return found;
    }

    /**
     * Returns true at the first direct relation from the source whose type is the target's type
     * and whose targetProperty belongs to that type. With prevalidate false the search runs on
     * types alone and skips the capacity test, so a source already at its maximum can still return
     * true.
     */
    public static boolean canLink(PresentationObjectRenderer source, PresentationObjectRenderer target, boolean prevalidate) {
        PresentationObject sourceObj = source.presentationObject;
        for (ObjectRelation link : ObjectRelation.findRelations(sourceObj.getPresentation().getPresentationType(), sourceObj.getPresentationObjectType(), prevalidate ? sourceObj : null)) {
            PropertyType pt;
            if (link.objectType == null || link.presentationProperty == null || (pt = link.presentationProperty.getPropertyType()) == null) continue;
            de.selvira.fentaro.e3.Object obj = sourceObj.getObject();
            if (prevalidate && obj.getProperties(pt).size() >= pt.getMax() || link.objectType != target.presentationObject.getPresentationObjectType() || link.targetProperty == null || link.targetProperty.getPresentationObjectType() != target.presentationObject.getPresentationObjectType()) continue;
            return true;
        }
        return false;
    }

    private PresentationObjectType getObjectType() {
        return this.objectType;
    }

    private Class<? extends PresentationObjectRenderer> getRendererClass() {
        return this.rendererClass;
    }

    private void setRendererClass(Class<? extends PresentationObjectRenderer> renderer) {
        this.rendererClass = renderer;
    }

    private PresentationPropertyType getPresentationProperty() {
        return this.presentationProperty;
    }

    private Presentation getPresentation() {
        return this.presentation;
    }

    private PresentationObjectType getSourceObjectType() {
        return this.sourceObjectType;
    }

    private PropertyType getPropertyType() {
        return this.propertyType;
    }

    private PresentationObject getPresentationObject() {
        return this.presentationObject;
    }

    private PresentationPropertyType getTargetProperty() {
        return this.targetProperty;
    }

    /**
     * Finds round trips: relations from the reference's type whose other type has a relation back
     * to the reference's type. Both searches run without an instance, so capacity is not
     * considered.
     */
    public static List<ObjectRelation> findRelatedLinks(PresentationObjectRenderer reference) {
        ArrayList<ObjectRelation> found = new ArrayList<ObjectRelation>();
        PresentationObjectType t = reference.presentationObject.getPresentationObjectType();
        ArrayList<ObjectRelation> first = new ArrayList<ObjectRelation>();
        ObjectRelation.collectPresentationRelations(reference.presentationObject.getPresentation().getPresentationType(), t, null, first);
        for (ObjectRelation link : first) {
            PresentationObjectType other = link.objectType;
            ArrayList<ObjectRelation> second = new ArrayList<ObjectRelation>();
            // Each call replaces children, so they hold only the latest search; a link with two
            // back relations is added to found twice, once per child.
            link.children = new ArrayList<ObjectRelation>();
            ObjectRelation.collectPresentationRelations(reference.presentationObject.getPresentation().getPresentationType(), other, null, second);
            for (ObjectRelation link2 : second) {
                if (t != link2.objectType) continue;
                found.add(link);
                link.children.add(link2);
            }
        }
        return found;
    }

    private void setChildren(ArrayList<ObjectRelation> children) {
        this.children = children;
    }

    private ArrayList<ObjectRelation> getChildren() {
        return this.children;
    }
}
