package fentaro;

import java.util.Comparator;

/**
 * Orders texts by locale string in natural order; texts without a locale come last.
 */
final class LocaleComparator implements Comparator {
    final LocalizedObject2 owner;

    LocaleComparator(LocalizedObject2 owner) {
        this.owner = owner;
    }

    private static int compareLocales(LocalizedText e1, LocalizedText e2) {
        return Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(e1.getLocale(), e2.getLocale());
    }

    public final int compare(Object o1, Object o2) {
        LocalizedText e1 = (LocalizedText) o1;
        LocalizedText e2 = (LocalizedText) o2;

        return compareLocales(e1, e2);
    }
}
