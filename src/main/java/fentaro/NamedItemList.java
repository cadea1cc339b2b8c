package fentaro;

import java.util.Collections;
import java.util.List;

/**
 * A named group of rows. The list adapters render it as a header row. items is a raw List, so
 * elements are unchecked.
 */
public final class NamedItemList {

    public NamedItemList() {

    }

    /**
     * Gets the {@code String} value of the {@code name} property.
     *
     * @return the {@code String} value of the {@code name} property.
     */
    private String getName() {
        return name;
    }

    /**
     * Sets the {@code String} value of the {@code name} property.
     *
     * @param name the {@code String} value of the {@code name} property.
     */
    private void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the {@code List} value of the {@code items} property.
     *
     * @return the {@code List} value of the {@code items} property.
     */
    private List getItems() {
        return items;
    }

    /**
     * Sets the {@code List} value of the {@code items} property.
     *
     * @param items the {@code List} value of the {@code items} property.
     */
    private void setItems(List items) {
        this.items = items;
    }
    /**
     * Sorts items in place. If items is still null, this throws NullPointerException.
     */
    public final void sortItems(NameComparator nameComparator) {
        Collections.sort(items, nameComparator);
    }
    public String name;
    public List items;
}
