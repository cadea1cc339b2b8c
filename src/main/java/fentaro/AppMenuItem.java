/*
 * A final subclass of the JavaFX menu item that adds no members.
 */
package fentaro;

import javafx.scene.control.MenuItem;

public final class AppMenuItem extends MenuItem {

}
