/*
 * Provides an undecorated stage that keeps its bounds in user preferences and hides itself when it
 * loses focus. The constructor runs initialize, which takes its scene from createContent, so a
 * subclass must override createContent, and that override runs before the subclass's own field
 * initializers. Each hide, including one triggered by focus loss, writes x, y, width and height
 * back under the keys that initialize reads. The time of the focus loss goes into a static field,
 * shared by every instance, which isRecentFocusEvent compares against.
 */
package fentaro;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.prefs.Preferences;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class PersistentStage extends Stage {

	/**
	 * Epoch milliseconds of the latest focus-triggered hide in any instance; 0 until the first
	 * one.
	 */
	private static long lastFocusLostTime = 0;

	public final BooleanProperty hiding = new SimpleBooleanProperty(this, "hiding", false);

	private ReadOnlyBooleanProperty hidingProperty() {
		return hiding;
	}

	private boolean isHiding() {
		return hiding.get();
	}

	public PersistentStage() {
		initialize();
	}

	/**
	 * Sets the scene, restores the stored bounds and installs the focus listener.
	 */
	protected void initialize() {
		// Create stage
		setScene(createContent());
		// Read stored position etc
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		// With nothing saved yet, the stage opens at 100, 100 with a 400 by 400 size.
		setX(prefs.getDouble("stage.x", 100));
		setY(prefs.getDouble("stage.y", 100));
		setWidth(prefs.getDouble("stage.width", 400));
		setHeight(prefs.getDouble("stage.height", 400));
		// no native window decorations
		initStyle(StageStyle.UNDECORATED);
		// Hide on focus loss, unless a color picker dialog is open
		focusedProperty().addListener((observableValue, oldvalue, newValue) -> {
			// Only a true-to-false change counts, and focus loss leaves the stage visible while a
			// showing CustomColorPicker with id HackedColorPicker has its custom color dialog
			// open.
			if (oldvalue && !newValue) {
				Set<Node> nodes = getScene().getRoot().lookupAll("#HackedColorPicker");
				Node node;
				for (Iterator it = nodes.iterator(); it.hasNext(); ) {
					if ((node = (Node) it.next()) instanceof CustomColorPicker) {
						CustomColorPicker colorPicker = (CustomColorPicker) node;
						if (colorPicker.isShowing()) {
							Skin skin;
							if ((skin = colorPicker.getSkin()) instanceof CustomColorPickerSkin) {
								if (((CustomColorPickerSkin) skin).isCustomColorDialogShowing()) {
									return;
								}
							}
						}
					}
				}
				// Recorded before hiding; isRecentFocusEvent measures from this value.
				lastFocusLostTime = new Date().getTime();
				hide();
			}
		});
	}

	@Override
	public void hide() {
		// Bounds are saved on every hide, so the next initialize restores them.
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		prefs.putDouble("stage.x", getX());
		prefs.putDouble("stage.y", getY());
		prefs.putDouble("stage.width", getWidth());
		prefs.putDouble("stage.height", getHeight());
		super.hide();
	}

	protected ResizableWindow createContent() {
		throw new NotImplementedException();
	}

	/**
	 * Returns whether focus was lost less than 350 ms ago.
	 */
	public static boolean isRecentFocusEvent() {
		System.out.println("isFocusEvent " + new Date().getTime() + " / " + lastFocusLostTime + ": " + (new Date().getTime() - lastFocusLostTime < 350));
		// The absolute difference is used: lost at 1000 and asked at 1200 gives 200, so true;
		// asked at 1400 gives 400, so false.
		if (Math.abs(new Date().getTime() - lastFocusLostTime) < 350) {
			return true;
		}
		return false;
	}
}
