package fentaro;

import javafx.scene.control.skin.ColorPickerSkin;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;

/**
 * Extends the internal com.sun skin to report whether the palette's custom color dialog is open.
 */
public class CustomColorPickerSkin extends ColorPickerSkin {
  public CustomColorPickerSkin(ColorPicker picker) {
    super(picker);
  }

  public final boolean isCustomColorDialogShowing() {
    Node popup = this.getPopupContent();
    // False when the popup content is not a ColorPalette.
    // ColorPalette is package-private since JavaFX 9, so its method is called reflectively.
    if (popup != null && "ColorPalette".equals(popup.getClass().getSimpleName())) {
      try {
        java.lang.reflect.Method m = popup.getClass().getMethod("isCustomColorDialogShowing");
        m.setAccessible(true);
        return (Boolean) m.invoke(popup);
      } catch (ReflectiveOperationException e) {
        return false;
      }
    } else return false;
  }
}
