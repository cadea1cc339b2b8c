package fentaro;

import com.sun.javafx.scene.control.skin.ColorPalette;
import com.sun.javafx.scene.control.skin.ColorPickerSkin;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;

/**
 * Extends the internal com.sun skin to report whether the palette's custom color dialog is open.
 */
public class CustomColorPickerSkin extends ColorPickerSkin {
  public CustomColorPickerSkin(ColorPicker picker) {
    super(picker);
  }

  public final boolean isCustomColorDialogShowing2() {
    Node popup = this.getPopupContent();
    // False when the popup content is not a ColorPalette.
    if (popup instanceof ColorPalette) {
      return ((ColorPalette)popup).isCustomColorDialogShowing();
    } else return false;
  }
}
