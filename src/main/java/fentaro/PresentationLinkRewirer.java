/*
 * Rewires presentation links between objects. swapLinkedDestinations takes an object's first two
 * properties and reconnects each former destination through the other property's type, using
 * reciprocal property types looked up by their "key" name. The private helpers share one approach:
 * findLinkingProperty finds the property that connects two objects, and findPropertyTypes lists
 * the source's presentation property types whose range the target's object type accepts.
 * relinkProperty and canAddLink combine these two helpers, either to move a link or to check
 * whether the receiving property still has room for another value.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PropertyType;

import java.util.ArrayList;
import java.util.List;

/**
 * Swaps the destinations of two outgoing presentation properties of the same object, rewiring both links to their
 * reciprocal endpoints.
 */
public final class PresentationLinkRewirer
{
    /**
     * Does nothing unless the object has at least two properties, both have a destination whose
     * object is non-null, and both reciprocal types resolve. The iteration order of
     * getPresentationProperties decides which two links are used.
     */
    public static void swapLinkedDestinations(PresentationObject subject)
    {
        PresentationProperty firstLink = null;
        PresentationProperty secondLink = null;

        // Take the first two links of the object.
        for (PresentationProperty link : subject.getPresentationProperties())
        {
            if (firstLink == null)
            {
                firstLink = link;
            }
            else
            {
                secondLink = link;
                break;
            }
        }
        if (firstLink == null || secondLink == null)
        {
            return;
        }

        PresentationPropertyType firstKind = firstLink.getPresentationPropertyType();
        PresentationPropertyType secondKind = secondLink.getPresentationPropertyType();
        if (firstLink.getDestination() == null || secondLink.getDestination() == null)
        {
            return; // Nothing to rewire.
        }
        PresentationObject firstTarget = firstLink.getDestination().getPresentationObject();
        PresentationObject secondTarget = secondLink.getDestination().getPresentationObject();

        if (firstTarget == null || secondTarget == null)
        {
            return; // Nothing to rewire.
        }

        // Look up the reciprocal property types by their key.
        PresentationPropertyType secondInverse = secondTarget.getPresentationObjectType().getPresentationPropertyType(
                firstLink.getDestination().getPresentationPropertyType().getName("key"), "key");

        // firstTarget is reattached through secondLink's type, so its reciprocal must be the type
        // on firstTarget's side with the same key as secondLink's far-end property. secondInverse
        // is the mirror case for secondTarget.
        PresentationPropertyType firstInverse = firstTarget.getPresentationObjectType().getPresentationPropertyType(
                secondLink.getDestination().getPresentationPropertyType().getName("key"), "key");
        // Both lookups are checked before anything is deleted, so a failed lookup leaves the
        // original links in place.
        if (firstInverse != null && secondInverse != null)
        {
            // Drop the original links before issuing the cross-wired replacements.
            firstLink.deleteWithoutCascade();
            secondLink.deleteWithoutCascade();

            // Each new link pairs a target with the other link's type: firstTarget is now reached
            // through secondKind, and secondTarget through firstKind.
            PresentationProperty.createPresentationProperties(
                    subject,
                    secondKind,
                    firstTarget,
                    firstInverse);

            PresentationProperty.createPresentationProperties(
                    subject,
                    firstKind,
                    secondTarget,
                    secondInverse);
        }
    }

    /**
     * Links source to previousTarget. The type comes from source's existing link to target if
     * there is one; otherwise it is the first type that findPropertyTypes allows toward
     * previousTarget, excluding the type already used toward oppositeTarget. The existing link is
     * deleted only after a type is found. If previousTarget then has no matching reverse type, the
     * method returns after that deletion without creating a link.
     */
    private static void relinkProperty(
            final PresentationObject source,
            final PresentationObject target,
            final PresentationObject previousTarget,
            final PresentationObject oppositeTarget)
    {
        PresentationPropertyType targetType;

        PresentationProperty targetProperty = findLinkingProperty(source, target);
        if (targetProperty != null)
        {
            targetType = targetProperty.getPresentationPropertyType();
        }
        else
        {
            PresentationProperty oppositeProperty = findLinkingProperty(source, oppositeTarget);
            List<PresentationPropertyType> targetTypes = findPropertyTypes(source,
                                                                           previousTarget,
                                                                           null,
                                                                           oppositeProperty == null ?
                                                     null :
                                                     oppositeProperty.getPresentationPropertyType());
            if (targetTypes.size() == 0)
            {
                return;
            }
            else
            {
                targetType = targetTypes.get(0);
            }
        }

        // detach the existing link
        if (targetProperty != null)
        {
            targetProperty.deleteWithoutCascade();
        }

        // relink both objects.
        List<PresentationPropertyType> sourceTypes = findPropertyTypes(previousTarget,
                                                                       source,
                                                                       targetType,
                                                                       null);
        if (sourceTypes.size() == 0)
        {
            return;
        }

        PresentationProperty.createPresentationProperties(
                source,
                targetType,
                previousTarget,
                sourceTypes.get(0));
    }

    /**
     * Runs the same type selection as relinkProperty without changing anything. It then reports
     * whether previousOwner's object holds fewer values for the reverse property type than that
     * type's maximum; for example, a maximum of 2 with 1 existing value returns true, and with 2
     * values returns false.
     */
    private static boolean canAddLink(PresentationObject source, PresentationObject target, PresentationObject previousOwner, PresentationObject mergedObject)
    {
        PresentationPropertyType mergedObjectFrameType;

        PresentationProperty mergedObjectFrame = findLinkingProperty(source, target);
        if (mergedObjectFrame != null)
        {
            mergedObjectFrameType = mergedObjectFrame.getPresentationPropertyType();
        }
        else
        {
            PresentationProperty mergedObjectProperty = findLinkingProperty(source, mergedObject);
            List<PresentationPropertyType> mergedObjectFrameTypes = findPropertyTypes(source,
                                                                                      previousOwner,
                                                                                      null,
                                                                                      mergedObjectProperty == null ?
                                                            null :
                                                            mergedObjectProperty.getPresentationPropertyType());
            if (mergedObjectFrameTypes.size() == 0)
            {
                return false;
            }
            else
            {
                mergedObjectFrameType = mergedObjectFrameTypes.get(0);
            }
        }

        List<PresentationPropertyType> ownerFrameTypes = findPropertyTypes(previousOwner,
                                                                           source,
                                                                           mergedObjectFrameType,
                                                                           null);
        if (ownerFrameTypes.size() == 0)
        {
            return false;
        }

        PresentationPropertyType ownerFrameType = ownerFrameTypes.get(0);

        // Check whether the slot that would host the link still has room.
        int connectionCount = previousOwner.getObject().getProperties(ownerFrameType.getPropertyType()).size();
        int slotCount = ownerFrameType.getPropertyType().getMax().intValue();

        if (slotCount > connectionCount)
        {
            return true;
        }
        return false;
    }

    /**
     * Walks every property type of source's object type and each of its ranges. A range counts
     * when its property type is non-null, equals filterType's property type (any type, if
     * filterType is null), belongs to target's object type and has at least one presentation type
     * on target's side. For each counted range, all of source's presentation types for that
     * property type except ignoreType are added. The list can therefore hold duplicates, and
     * callers use only its first entry.
     */
    private static List<PresentationPropertyType> findPropertyTypes(
        PresentationObject source,
        PresentationObject target,
        PresentationPropertyType filterType,
        PresentationPropertyType ignoreType)
    {
        List<PresentationPropertyType> result = new ArrayList<PresentationPropertyType>();

        for (PropertyType sourcePropertyType : source.getObject().getObjectType().getAllPropertyTypes())
        {
            for (E3Range sourceE3Range : sourcePropertyType.getE3Ranges())
            {
                PropertyType targetPropertyType = sourceE3Range.getPropertyTypeRange();
                if (targetPropertyType == null)
                {
                    continue;
                }

                if (filterType == null || targetPropertyType == filterType.getPropertyType())
                {
                    if (target.getPresentationObjectType().getObjectType().hasPropertyType(targetPropertyType))
                    {
                        List<PresentationPropertyType> propertyTypes = target.getPresentationObjectType().getPresentationPropertyTypes(targetPropertyType);
                        if (propertyTypes != null && propertyTypes.size() != 0)
                        {
                            for (PresentationPropertyType sourcePresentationPropertyType : source.getPresentationObjectType().getPresentationPropertyTypes(sourcePropertyType))
                            {
                                if (sourcePresentationPropertyType != ignoreType)
                                {
                                    result.add(sourcePresentationPropertyType);
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns source's first property whose destination belongs to target, compared by identity.
     * Properties without a destination are skipped, and null means there is no link.
     */
    private static PresentationProperty findLinkingProperty(PresentationObject source, PresentationObject target)
    {
        for (PresentationProperty link : source.getPresentationProperties())
        {
            PresentationProperty destination = link.getDestination();
            if (destination == null)
            {
                continue;
            }
            if (destination.getPresentationObject() == target)
            {
                return link;
            }
        }
        return null;
    }
}
