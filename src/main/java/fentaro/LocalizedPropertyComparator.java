/*
 * Orders localized string properties by their locale string, using case-sensitive natural String
 * order.
 */
package fentaro;

import de.selvira.fentaro.e3.LocalizedStringProperty;
import de.selvira.fentaro.e3.StringProperty;

import java.util.Comparator;

public final class LocalizedPropertyComparator implements Comparator {
    final StringProperty property;

    public LocalizedPropertyComparator(StringProperty property) {
        this.property = property;
    }

    private static int compareByLocale(LocalizedStringProperty p1, LocalizedStringProperty p2) {
        // A null locale on either side throws NullPointerException from String.compareTo.
        return p1.getLocale().compareTo(p2.getLocale());
    }

    public final int compare(Object o1, Object o2) {
        final LocalizedStringProperty p1 = (LocalizedStringProperty) o1;
        final LocalizedStringProperty p2 = (LocalizedStringProperty) o2;

        return compareByLocale(p1, p2);
    }
}
