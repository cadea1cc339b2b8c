/*
 * Walks a project's type and instance structure in a fixed order, letting subclasses filter
 * elements by overriding the protected isValid checks and react through the onModel, onModelType
 * and onProject callbacks. For each model type, visitProject goes through view types, then
 * presentation types, then object types, then property types, then model instances, and calls
 * onModelType last. Presentation and object types are ordered so that supertypes come before
 * subtypes, with a fallback that visits everything left when a pass makes no progress. Each model
 * goes through views, objects and object properties before onModel, and onProject fires after
 * every model type is done.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.View;
import de.selvira.fentaro.e3.ViewType;

import java.util.HashSet;
import java.util.List;

/**
 * Holds no fields, so one instance can be reused across projects. All traversal state lives in
 * local sets inside the visit methods.
 */
public class ProjectVisitor {

    /**
     * Final entry point, so subclasses change the behaviour only through the validation and
     * callback hooks. Callbacks run bottom-up: onModel for each model runs before its model type's
     * onModelType, which runs before onProject.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected final void visitProject(Project project) {
        // A project that fails validation gets no callbacks at all, not even onProject.
        if (!isValidProject(project))
            return;

        for (ModelType modelType : project.getModelTypes()) {
            // An invalid model type is skipped whole, and onModelType is not called for it.
            if (!isValidModelType(modelType))
                continue;
            // View types are visited in list order, with no ordering by hierarchy.
            for (ViewType viewType : modelType.getViewTypes())
                visitViewType(viewType);
            {
                // This count starts at zero, so an empty presentation type list skips the while
                // loop entirely.
                int previousCountOfPresentationsVisited = (new HashSet()).size();
                HashSet presentationsVisited = new HashSet();
                List<PresentationType> presentationTypes = modelType.getPresentationTypes();
                // Each pass either adds at least one type or, through the cycle branch, all
                // remaining ones. For a list of distinct entries the visited count therefore
                // reaches the list size and the loop ends.
                while (previousCountOfPresentationsVisited != presentationTypes.size()) {
                    // visit superPresentationTypes before subPresentationTypes:
                    for (PresentationType current : presentationTypes) {
                        // A type is visited once every one of its supertypes is already in the
                        // set. Example with list C, B, A, where B extends A and C extends B: pass
                        // 1 visits only A, pass 2 visits only B (C is checked before B is added),
                        // and pass 3 visits C. A supertype that is not in this model type's list
                        // never enters the set, so its subtypes are reached only through the cycle
                        // branch.
                        if (!presentationsVisited.contains(current)
                                && (current.getSuperPresentationTypes().size() == 0
                                || presentationsVisited.containsAll(current
                                .getSuperPresentationTypes()))) {
                            visitPresentationType(current);
                            presentationsVisited.add(current);
                        }
                    }
                    // No type was added in this pass. This happens for mutual supertypes, such as
                    // X extends Y and Y extends X, or for supertypes missing from the list. The
                    // remaining types are then visited in list order, without regard to hierarchy.
                    if (previousCountOfPresentationsVisited == presentationsVisited
                            .size()) {
                        // cycle detected, visit all and break the cycle:
                        for (PresentationType current : presentationTypes) {
                            if (!presentationsVisited.contains(current)) {
                                presentationsVisited.add(current);
                                visitPresentationType(current);
                            }
                        }
                    }
                    // Recording the size after the pass is what lets the next pass detect that it
                    // made no progress.
                    previousCountOfPresentationsVisited = presentationsVisited
                            .size();
                }
            }
            {
                // Same ordering scheme as for presentation types, applied to the object types and
                // their supertypes.
                int previousCountOfObjectsVisited = (new HashSet()).size();
                HashSet objectsVisited = new HashSet();
                // The object type list is fetched again on each pass and in each loop, so it is
                // assumed to keep the same contents during the traversal.
                while (previousCountOfObjectsVisited != modelType.getObjectTypes()
                        .size()) {
                    // visit superObjectTypes before subObjectTypes:
                    for (ObjectType current : modelType.getObjectTypes()) {
                        if (!objectsVisited.contains(current)
                                && (current.getSuperObjectTypes().size() == 0 || objectsVisited
                                .containsAll(current.getSuperObjectTypes()))) {
                            visitObjectType(current);
                            objectsVisited.add(current);
                        }
                    }
                    if (previousCountOfObjectsVisited == objectsVisited.size()) {
                        // cycle detected, visit all and break the cycle:
                        for (ObjectType current : modelType.getObjectTypes()) {
                            if (!objectsVisited.contains(current)) {
                                objectsVisited.add(current);
                                visitObjectType(current);
                            }
                        }
                    }
                    previousCountOfObjectsVisited = objectsVisited.size();
                }
            }
            // This runs after every object type has been visited, so property types are handled
            // only once all their owners have been processed.
            for (ObjectType objectType : modelType.getObjectTypes()) {
                for (PropertyType current: objectType.getPropertyTypes()) {
                    // An object type's list can include property types inherited from supertypes.
                    // The identity check limits each visit to the object type that owns the
                    // property type.
                    if (current.getObjectType() == objectType) {
                        // only visit local property types
                        visitPropertyType(current);
                    }
                }
            }
            // Model instances come after all type-level visits of their model type, and each model
            // ends with its own onModel call.
            for (Model model : modelType.getModels())
                visitModel(model);
            // Fires only after every part of this model type has been traversed.
            onModelType(modelType);
        }
        onProject(project);
    }

    /**
     * Does the same traversal as one iteration of visitProject's loop. The flag decides whether
     * model instances are visited before onModelType.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void visitModelType(ModelType modelType, boolean traverseInstances) {
        if (!isValidModelType(modelType))
            return;

        List<ViewType> viewTypes = modelType.getViewTypes();
        for (ViewType viewType : viewTypes)
            visitViewType(viewType);
        {
            int previousCountOfPresentationsVisited = (new HashSet()).size();
            HashSet presentationsVisited = new HashSet();
            List<PresentationType> presentationTypes = modelType.getPresentationTypes();
            while (previousCountOfPresentationsVisited != presentationTypes.size()) {
                // visit superPresentationTypes before subPresentationTypes:
                for (PresentationType presentationType : presentationTypes) {
                    if (!presentationsVisited.contains(presentationType)
                            && (presentationType.getSuperPresentationTypes().size() == 0 ||
                            presentationsVisited.containsAll(presentationType.getSuperPresentationTypes()))) {
                        visitPresentationType(presentationType);
                        presentationsVisited.add(presentationType);
                    }
                }
                // Here the cycle branch visits before adding, the same order as the main pass.
                if (previousCountOfPresentationsVisited == presentationsVisited.size()) {
                    // cycle detected, visit all and break the cycle:
                    for (final PresentationType presentationType : presentationTypes)
                        if (!presentationsVisited.contains(presentationType)) {
                            visitPresentationType(presentationType);
                            presentationsVisited.add(presentationType);
                        }
                }
                previousCountOfPresentationsVisited = presentationsVisited.size();
            }
        }
        {
            int previousCountOfObjectsVisited = (new HashSet()).size();
            HashSet objectsVisited = new HashSet();
            while (previousCountOfObjectsVisited != modelType.getObjectTypes().size()) {
                // visit superObjectTypes before subObjectTypes:
                for (ObjectType current : modelType.getObjectTypes()) {
                    if (!objectsVisited.contains(current) &&
                            (current.getSuperObjectTypes().size() == 0 ||
                                    objectsVisited.containsAll(current.getSuperObjectTypes()))) {
                        visitObjectType(current);
                        objectsVisited.add(current);
                    }
                }
                if (previousCountOfObjectsVisited == objectsVisited.size()) {
                    // cycle detected, visit all and break the cycle:
                    for (final ObjectType current : modelType.getObjectTypes())
                        if (!objectsVisited.contains(current)) {
                            visitObjectType(current);
                            objectsVisited.add(current);
                        }
                }
                previousCountOfObjectsVisited = objectsVisited.size();
            }
        }
        for (ObjectType mObjectType : modelType.getObjectTypes()) {
            for (PropertyType mPropertyType: mObjectType.getPropertyTypes()) {
                // we only list property types that were defined for this object type
                // we do NOT list inherited property types here
                if (mPropertyType.getObjectType() == mObjectType)
                    visitPropertyType(mPropertyType);
            }
        }
        // With the flag false, no visitModel or onModel call happens for this model type.
        if (traverseInstances)
            for (Model model : modelType.getModels())
                visitModel(model);
        onModelType(modelType);
    }

    /**
     * Recurses depth-first into nested view types. A nested type that fails validation stops the
     * descent into its own children.
     */
    private void visitViewType(ViewType viewType) {
        if (!isValidViewType(viewType))
            return;
        for (ViewType subViewType : viewType.getViewTypes())
            visitViewType(subViewType);
    }

    /**
     * Visiting a presentation type has no effect beyond the overridable validation.
     */
    private void visitPresentationType(PresentationType presentationType) {
        // we are visiting superPresentationTypes before
        // subPresentationTypes
        if (!isValidPresentationType(presentationType))
            return;
    }

    /**
     * The results of the presentation object type checks are ignored. Their only effect is
     * whatever an overriding isValidPresentationObjectType does.
     */
    private void visitObjectType(ObjectType objectType) {
        if (!isValidObjectType(objectType))
            return;
        for (PresentationObjectType presentationObjectType : objectType.getPresentationObjectTypes())
            isValidPresentationObjectType(presentationObjectType);
    }

     /**
      * Ranges and presentation property types are passed through their validation hooks only when
      * the property type itself is valid.
      */
     private void visitPropertyType(PropertyType propertyType) {
         if (!isValidPropertyType(propertyType))
             return;
        for (TypedProperty range: propertyType.getRanges())
             isValidRange(range);
         for (PresentationPropertyType presentationPropertyType: propertyType.getPresentationPropertyTypes())
             isValidPresentationPropertyType(presentationPropertyType);
    }

    /**
     * Only forwards to the range check and discards its result.
     */
    private void visitRange(TypedProperty range) {
        isValidRange(range);
    }

    private void visitPresentationObjectType(PresentationObjectType presentationObjectType) {
        if (!isValidPresentationObjectType(presentationObjectType))
            return;
    }

    private void visitPresentationPropertyType(PresentationPropertyType presentationPropertyType) {
        isValidPresentationPropertyType(presentationPropertyType);
    }

    // Validation

    protected boolean isValidProject(Project project) {
        // Every default validation just rejects null, so by default the traversal skips only null
        // elements.
        return isNonNull(project);
    }

    protected boolean isValidModelType(ModelType modelType) {
        return isNonNull(modelType);
    }

    protected boolean isValidViewType(ViewType viewType) {
        return isNonNull(viewType);
    }

    protected boolean isValidPresentationType(PresentationType presentationType) {
        return isNonNull(presentationType);
    }

    protected boolean isValidObjectType(ObjectType objectType) {
        return isNonNull(objectType);
    }

    protected boolean isValidPresentationObjectType(PresentationObjectType presentationObjectType) {
        return isNonNull(presentationObjectType);
    }

    protected boolean isValidPropertyType(PropertyType propertyType) {
        return isNonNull(propertyType);
    }

    protected boolean isValidRange(TypedProperty range) {
        return isNonNull(range);
    }

    protected boolean isValidPresentationPropertyType(PresentationPropertyType presentationPropertyType) {
        return isNonNull(presentationPropertyType);
    }

    // Utils

    private static boolean isNonNull(Object object) {
        // Shared by both groups of validation defaults, for types and for instances.
        return object != null;
    }

    // Callback

    protected void onProject(Project project) {}

    /**
     * No-op by default. A subclass override sees a model type only after all its contents have
     * been visited.
     */
    protected void onModelType(ModelType modelType) {}

    /**
     * Empty static hook with no parameters. Calling it has no effect.
     */
    private static void emptyViewTypeHook() {
    }

    private static void emptyPresentationTypeHook() {
    }

    private static void emptyObjectTypeHook() {
    }

    private static void emptyPresentationObjectTypeHook() {
    }

    private static void emptyPropertyTypeHook() {
    }

    private static void emptyRangeHook() {
    }

    private static void emptyPresentationPropertyTypeHook() {
    }

    /**
     * Empty static hook with no parameters. Calling it has no effect.
     */
    private static void emptyTypeHook() {
    }

    // Model-Instances

    private void visitModel(Model model) {
        // An invalid model is skipped whole, including its onModel callback.
        if (!isValidModel(model))
            return;
        for (View view : model.getViews())
            visitView(view);
        // All objects of the model are visited first.
        for (de.selvira.fentaro.e3.Object object : model.getObjects())
            visitObject(object);
        // Properties are handled in a second pass, so every object of the model has been visited
        // before any property is.
        for (de.selvira.fentaro.e3.Object object : model.getObjects())
            for (ObjectProperty current: object.getProperties())
                visitProperty(current);
        // Fires after the model's views, objects and properties have all been processed.
        onModel(model);
    }

    private void visitView(View view) {
        if (!isValidView(view))
            return;
        // Nested views are visited before this view's own presentations are checked.
        for (View subView : view.getViews())
            visitView(subView);
        for (Presentation current : view.getPresentations())
            isValidPresentation(current);
    }

    /**
     * Final, so subclasses cannot change how an object's presentation objects are checked; the
     * results of those checks are discarded.
     */
    protected final void visitObject(de.selvira.fentaro.e3.Object object) {
        if (!isValidObject(object))
            return;
        for (PresentationObject current : object
                .getPresentationObjects()) {
            isValidPresentationObject(current);
        }
    }

    private void visitPresentation(Presentation presentation) {
        isValidPresentation(presentation);
    }

    protected final void visitProperty(ObjectProperty objectProperty) {
        if (!isValidProperty(objectProperty))
            return;
        // Only properties that are E3Property instances carry presentation properties here. Other
        // property kinds are just validated.
        if (objectProperty instanceof E3Property) {
            final E3Property typedProperty = (E3Property) objectProperty;
            for (PresentationProperty current : typedProperty.getPresentationProperties())
                isValidPresentationProperty(current);
        }
    }

    /**
     * Only forwards to the presentation object check.
     */
    private void visitPresentationObject(PresentationObject presentationObject) {
        isValidPresentationObject(presentationObject);
    }

    private void visitPresentationProperty(PresentationProperty presentationProperty) {
        isValidPresentationProperty(presentationProperty);
    }

    // Validation

    protected boolean isValidModel(Model model) {
        return isNonNull(model);
    }

    protected boolean isValidView(View view) {
        return isNonNull(view);
    }

    protected boolean isValidPresentation(Presentation presentation) {
        return isNonNull(presentation);
    }

    protected boolean isValidObject(de.selvira.fentaro.e3.Object object) {
        return isNonNull(object);
    }

    protected boolean isValidPresentationObject(
            PresentationObject presentationObject) {
        return isNonNull(presentationObject);
    }

    /**
     * The default rejects only null. An override returning false skips the property's presentation
     * property checks.
     */
    protected boolean isValidProperty(ObjectProperty property) {
        return isNonNull(property);
    }

    protected boolean isValidPresentationProperty(
            PresentationProperty presentationProperty) {
        return isNonNull(presentationProperty);
    }

    // Utils

    private static boolean isNonNullValue(Object object) {
        // Same null test as isNonNull.
        return object != null;
    }

    // Callback

    protected void onModel(Model model) {
    }

    /**
     * Empty static hook with no parameters. Calling it has no effect.
     */
    private static void emptyViewHook() {
    }

    private static void emptyPresentationHook() {
    }

    private static void emptyObjectHook() {
    }

    private static void emptyPresentationObjectHook() {
    }

    private static void emptyPropertyHook() {
    }

    private static void emptyPresentationPropertyHook() {
    }

    private static void emptyInstanceHook() {
    }

    /**
     * Same null test as isNonNull.
     */
    private static boolean isNonNullRef(Object object) {
        return object != null;
    }

    /**
     * Empty static hook with no parameters. Calling it has no effect.
     */
    private static void emptyTrailingHook() {
    }
}
