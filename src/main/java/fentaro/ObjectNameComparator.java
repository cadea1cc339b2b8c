/*
 * Orders presentation objects by the name of the object each one wraps, then by that object's id
 * when the names are equal.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.Comparator;

public final class ObjectNameComparator implements Comparator {
    final Presentation presentation;

    public ObjectNameComparator(Presentation presentation) {
        this.presentation = presentation;
    }

    private static int compareByNameAndId(PresentationObject e1, PresentationObject e2) {
        String n1 = e1.getObject().getName();
        String n2 = e2.getObject().getName();
        // A null name counts as the empty string, so it sorts before any non-empty name. The
        // comparison is case-sensitive, so "B" sorts before "a".
        if (n1 == null) {
            n1 = "";
        }
        if (n2 == null) {
            n2 = "";
        }
        final int nameCompare = n1.compareTo(n2);

        if (nameCompare != 0) {
            return nameCompare;
        } else {
            Long id1 = e1.getObject().getId();
            Long id2 = e2.getObject().getId();
            // A null id becomes Long.MIN_VALUE and sorts first among equal names; names "A" and
            // "A" with ids null and 5 return -1.
            if (id1 == null) {
                id1 = Long.MIN_VALUE;
            }
            if (id2 == null) {
                id2 = Long.MIN_VALUE;
            }
            return id1.compareTo(id2);
        }
    }

    public final int compare(Object o1, Object o2) {
        final PresentationObject e1 = (PresentationObject) o1;
        final PresentationObject e2 = (PresentationObject) o2;

        return compareByNameAndId(e1, e2);
    }
}
