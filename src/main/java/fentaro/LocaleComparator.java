package fentaro;

import java.util.Comparator;

/**
 * Orders texts by locale string in natural order; both locales must be non-null.
 */
final class LocaleComparator implements Comparator {
    final LocalizedObject2 owner;

    LocaleComparator(LocalizedObject2 owner) {
        this.owner = owner;
    }

    private static int compareLocales(LocalizedText e1, LocalizedText e2) {
        return e1.getLocale().compareTo(e2.getLocale());
    }

    public final int compare(Object o1, Object o2) {
        LocalizedText e1 = (LocalizedText) o1;
        LocalizedText e2 = (LocalizedText) o2;

        final int comp = compareLocales(e1, e2);
        return comp;
    }
}
