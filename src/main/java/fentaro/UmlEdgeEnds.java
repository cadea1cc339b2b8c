/*
 * Finds one end of a UML connector: it collects the connector's live linked properties, sorts them
 * by property type id and takes the destination object at the requested position.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Ends of a UML connector: the objects its linked presentation properties point at, in the order
 * of their property types (the first is the source, the second the target).
 */
public final class UmlEdgeEnds {
    private UmlEdgeEnds() {
    }

    public static PresentationObject end(PresentationObject connector, int which) {
        if (connector == null) {
            return null;
        }
        List<PresentationProperty> linked = new ArrayList<PresentationProperty>();
        for (PresentationProperty property : connector.getPresentationProperties()) {
            // Properties with no destination, or marked deleted, never count as ends.
            if (property.getDestination() != null && !property.isDeleted()) {
                linked.add(property);
            }
        }
        // List.sort is stable, so properties with equal ids keep their listed order, and null ids
        // go last. Example: ids 7, null, 3 become 3, 7, null, and which 1 picks id 7.
        linked.sort(Comparator.comparing(p -> p.getPresentationPropertyType().getId(), Comparator.nullsLast(Comparator.naturalOrder())));
        // Asking for more ends than there are linked properties gives null.
        if (which >= linked.size()) {
            return null;
        }
        return linked.get(which).getDestination().getPresentationObject();
    }
}
