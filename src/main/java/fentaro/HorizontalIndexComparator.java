/*
 * Orders presentation objects by horizontal index, ascending. A null index counts as 0. Elements
 * that are not PresentationObject instances cause a ClassCastException.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.Comparator;

public final class HorizontalIndexComparator implements Comparator {
    private static int compareHorizontal(PresentationObject o1, PresentationObject o2) {
        Integer i1 = o1.getHorizontalIndex();

        if (i1 == null) {
            i1 = 0;
        }

        Integer i2 = o2.getHorizontalIndex();

        if (i2 == null) {
            i2 = 0;
        }

        return i1.compareTo(i2);
    }

    /**
     * Indices null and -1 compare as 0 and -1, so the object at -1 goes first.
     */
    public final int compare(Object o1, Object o2) {
        final PresentationObject po1 = (PresentationObject) o1;
        final PresentationObject po2 = (PresentationObject) o2;

        Integer i1 = po1.getHorizontalIndex();

        if (i1 == null) {
            i1 = 0;
        }

        Integer i2 = po2.getHorizontalIndex();

        if (i2 == null) {
            i2 = 0;
        }

        return i1.compareTo(i2);
    }
}
