/*
 * Base for managed objects whose name and information text are kept in per-locale text records
 * supplied by the subclass. Reads resolve a record through a fallback chain and cache the
 * resulting string per locale, in one map for names and one for information. Writes change the
 * first record found for the locale, or create one with createLocalized, then persist it with
 * update and clear the matching cache. Overloads without a locale use the language of the
 * DatabaseSession singleton.
 */
package fentaro;

import de.selvira.fentaro.e3.ManagedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LocalizedObject2 extends ManagedObject {
    /**
     * Cache of resolved names keyed by locale; HashMap permits a null key, so a null locale is
     * cached too.
     */
    HashMap<String, String> names = new HashMap<String, String>();

    HashMap<String, String> informations = new HashMap<String, String>();

    public abstract List<? extends LocalizedText> getLocalized();

    /**
     * Keeps the texts whose locale equals the argument exactly; a null argument matches only texts
     * that have no locale.
     */
    public Set<LocalizedText> getLocalized(String locale) {
        Set<LocalizedText> results = new HashSet<LocalizedText>();

        for (LocalizedText t : getLocalized()) {
            if (locale == null) {
                if (t.getLocale() == null) {
                    results.add(t);
                }
            } else if (locale.equals(t.getLocale())) {
                results.add(t);
            }
        }

        return results;
    }

    public abstract LocalizedText createLocalized(String locale);

    public String getName() {
        return getName(DatabaseSession.getInstance().getLanguage());
    }

    public String getInformation() {
        return getInformation(DatabaseSession.getInstance().getLanguage());
    }

    public void setName(String name) {
        setName(name, DatabaseSession.getInstance().getLanguage());
    }

    public void setInformation(String info) {
        setInformation(info, DatabaseSession.getInstance().getLanguage());
    }

    public void setName(String name, String locale) {
        if (name == null) return;

        // The whole name cache is cleared, for every locale, so the next getName for any locale
        // reloads from the records.
        names.clear();

        Set<LocalizedText> localeds = getLocalized(locale);

        if (localeds.size() > 0) {
            for (LocalizedText t : localeds) {
                // The loop acts only on the first element of the set, whose order is unspecified;
                // it returns whether or not the name changed.
                if (name.equals(t.getName())) {
                    // we're done.
                    return;
                } else {
                    t.setName(name);
                    t.update();
                    return;
                }
            }
        }

        // need a new tuple
        LocalizedText t = createLocalized(locale);
        t.setLocale(locale);
        t.setName(name);
        t.update();
    }

    public void setInformation(String information, String locale) {
        if (information == null) return;

        // As in setName, all cached information strings are dropped.
        informations.clear();

        Set<LocalizedText> localeds = getLocalized(locale);

        if (localeds.size() > 0) {
            for (LocalizedText t : localeds) {
                if (information.equals(t.getInformation())) {
                    // we're done.
                    return;
                } else {
                    t.setInformation(information);
                    t.update();
                    return;
                }
            }
        }

        // need a new tuple
        LocalizedText t = createLocalized(locale);
        t.setLocale(locale);
        t.setInformation(information);
        t.update();
    }

    public String getName(String locale) {
        String cached = names.get(locale);

        // A null result is stored but still reads back as null, so locales with no text are
        // resolved again on every call.
        if (cached == null) {
            cached = getUncachedName(locale);

            names.put(locale, cached);
        }

        return cached;
    }

    public String getInformation(String locale) {
        String cached = informations.get(locale);

        if (cached == null) {
            cached = getUncachedInformation(locale);

            informations.put(locale, cached);
        }

        return cached;
    }

    /**
     * Fallback order is an exact match for the locale, then "en", then the first record in locale
     * order whose locale is neither "key" nor "icon". Requests for "key" or "icon" never fall
     * back. For example, "fr" with records {de, en} yields en, and with {key, de} it yields de.
     */
    public LocalizedText getUncachedLocalized(String locale) {
        Set<LocalizedText> localeds = getLocalized(locale);

        if (localeds != null && localeds.size() > 0) {
            for (LocalizedText t : localeds) {
                return t;
            }
        } else if (!"key".equals(locale) && !"icon".equals(locale)) {
            localeds = getLocalized("en");

            if (localeds != null && localeds.size() > 0) {
                for (LocalizedText t : localeds) {
                    return t;
                }
            } else {
                List<LocalizedText> list = new ArrayList<LocalizedText>(getLocalized());
                // Sorting by locale, with null last, makes the final fallback repeatable instead
                // of depending on list order.
                Collections.sort(list, new LocaleComparator(this));

                for (LocalizedText t : list) {
                    if (!"key".equals(t.getLocale()) && !"icon".equals(t.getLocale())) {
                        return t;
                    }
                }
            }
        }

        return null;
    }

    public String getUncachedInformation(String locale) {
        LocalizedText t = getUncachedLocalized(locale);
        if (t != null) {
            return t.getInformation();
        } else {
            return null;
        }
    }

    public String getUncachedName(String locale) {
        LocalizedText t = getUncachedLocalized(locale);
        if (t != null) {
            return t.getName();
        } else {
            return null;
        }
    }

    /**
     * True when at least one record has exactly this locale; no fallback is applied.
     */
    public boolean isLocalizedForLocale(String locale) {
        Set<LocalizedText> localeds = getLocalized(locale);

        if (localeds != null && localeds.size() > 0) return true;
        else {
            return false;
        }
    }

    /**
     * Clears both caches; call it after records change other than through the setters.
     */
    public void invalidate() {
        names.clear();
        informations.clear();
    }

    /**
     * Sorts in place by name in the given locale, ignoring case, with null names last.
     */
    public static void sort(List list, String locale) {
        Collections.sort(list, new NameComparator(locale));
    }
}
