/*
 * Orders property types for the object dialog by group, then index, then name, in the given
 * locale. Types with no group come first. Groups are compared by name, ignoring case. Within a
 * group, unindexed types come before indexed ones. Unindexed types are sorted by name; indexed
 * types are sorted by index ascending, with ties broken by name.
 */
package fentaro;

import de.selvira.fentaro.e3.PropertyType;

import java.util.Comparator;

final class PropertyTypeComparator implements Comparator {
    final String locale;
    final ObjectDialog owner;

    PropertyTypeComparator(ObjectDialog owner, String locale) {
        this.owner = owner;
        this.locale = locale;
    }

    private int compareProperties(PropertyType w, PropertyType h) {

        // Two ungrouped types count as equal, so the sort keeps their incoming order and names are
        // not compared.
        if (w.getGroup(this.locale) == null && h.getGroup(this.locale) == null)
            return 0;
        else if (w.getGroup(this.locale) == null)
            return -1;
        else if (h.getGroup(this.locale) == null)
            return 1;
        if (w.getGroup(this.locale).compareToIgnoreCase(h.getGroup(this.locale)) == 0) {
            if (w.getIndexx() == null && h.getIndexx() == null)
                return StringUtils.compareIgnoreCase(w.getName(this.locale), h.getName(this.locale));
            else if (w.getIndexx() != null && h.getIndexx() != null) {
                if (w.getIndexx().compareTo(h.getIndexx()) == 0)
                    return StringUtils.compareIgnoreCase(w.getName(this.locale), h.getName(this.locale));
                else
                    return w.getIndexx().compareTo(h.getIndexx());
            }
            else if (w.getIndexx() != null)
                return 1;
            else
                return -1;
        }
        else
            return StringUtils.compareIgnoreCase(w.getGroup(this.locale), h.getGroup(this.locale));
    }

    /**
     * Raw Comparator: both arguments must be PropertyType, or the cast throws ClassCastException.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        return (compareProperties((PropertyType)o1, (PropertyType)o2));
    }

}
