/*
 * Shows a selectable list of languages, one per language code among the JVM's available locales,
 * sorted by each language's own name. setController must run first: it builds the
 * LanguageCellAdapter, marks the stored language's row selected and rebuilds the content. A click
 * moves the selection to the clicked row, stores its language code in the DatabaseSession
 * singleton and tells the controller, treated as a NavigationScreen, to go back.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.scene.Node;

public final class LanguageListView extends ItemListPane implements PaneContent {

    /**
     * Set the {@code ResizableWindow} that contains this view.
     *
     * @param controller the {@code ResizableWindow} that contains this view.
     */
    public final void setController(ResizableWindow controller) {
        this.controller = controller;
        LanguageCellAdapter adapter = new LanguageCellAdapter();
        adapter.itemClickListener = this::onItemSelected;

        // one locale per language code
        Map<String, Locale> localeMap = new HashMap<String, Locale>();
        // HashMap.put keeps only the last locale seen for each code, so one of en, en_US or en_GB,
        // whichever comes last in the array, stands for English.
        for (Locale locale : Locale.getAvailableLocales()) {
            localeMap.put(locale.getLanguage(), locale);
        }

        List<Locale> locales = new ArrayList<Locale>();
        locales.addAll(localeMap.values());
        // compareTo is case-sensitive, so capitalised names sort before lowercase ones: Deutsch,
        // English, then español.
        Collections.sort(locales, new Comparator<Locale>() {

            @Override
            public final int compare(Locale locale1, Locale locale2) {
                return locale1.getDisplayLanguage(locale1).compareTo(locale2.getDisplayLanguage(locale2));
            }
        });
        for (Locale locale : locales) {
            if (locale.hashCode() != 0) {
                adapter.addItem(locale, null);
            }
        }
        model = adapter;
        String language = DatabaseSession.getInstance().getLanguage();
        if (language != null) {
            setCellSelected(adapter.indexOfRow(localeMap.get(language)), true);
        }
        rebuildContent();
    }
    /**
     * Called when a row is clicked.
     */
    protected final void onItemSelected(int position) {

        if (position < 0) {
            return;
        }
        if (isReadOnly(position)) {
            return;
        }
        // The previous selection is cleared before the new one is set, so clicking the already
        // selected row leaves it selected.
        int previousSelected = getModel2().indexOfRow(DatabaseSession.getInstance().getLanguage());
        if (previousSelected >= 0) {
            setCellSelected(previousSelected, false);
        }
        Locale locale = (Locale)getModel2().getRow(position);
        if (locale != null) {
            setCellSelected(position, true);
            DatabaseSession.getInstance().language = locale.getLanguage();
        }
        // Any controller that is not a NavigationScreen makes this cast throw ClassCastException.
        NavigationScreen p = (NavigationScreen)this.controller;
        p.navigator.goBack();
    }
    @Override
    public final String hideSeparators() {
        return "";
    }
    @Override
    public final List<? extends Node> getLeftButtons() {
        return new ArrayList<Node>();
    }
    @Override
    public final List<? extends Node> getRightButtons() {
        return new ArrayList<Node>();
    }
    @Override
    public final boolean setupScrollPane() {
        return true;
    }
    private ResizableWindow controller;
}
