/*
 * Orders objects by name in one fixed locale, ignoring case. LocalizedObject2 instances use their
 * localized name, resolved through its fallback and cache. Any other object uses toString.
 */
package fentaro;

import java.util.Comparator;

public final class NameComparator implements Comparator<Object> {
    private final String locale;

    public NameComparator(String locale) {
        this.locale = locale;
    }

    public final int compare(Object o, Object o1) {
        final String n1 = o instanceof LocalizedObject2 ? ((LocalizedObject2) o).getName(locale) : o.toString();
        final String n2 = o1 instanceof LocalizedObject2 ? ((LocalizedObject2) o1).getName(locale) : o1.toString();
        // Null names sort after all others; comparing null with "abc" returns 1, and two nulls are
        // equal.
        if (n1 == null && n2 == null) {
            return 0;
        } else if (n1 == null) {
            return 1;
        } else if (n2 == null) {
            return -1;
        } else {
            return n1.compareToIgnoreCase(n2);
        }
    }
}
