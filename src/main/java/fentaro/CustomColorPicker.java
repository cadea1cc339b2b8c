/*
 * A ColorPicker that sets a fixed node id on construction and builds its skin as an
 * OwnedColorPickerSkin, through which it can ask whether the custom-color dialog is open.
 */
package fentaro;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.Skin;

public final class CustomColorPicker extends ColorPicker {
  public static final String ID = "HackedColorPicker";

  public CustomColorPicker() {
    this.setId(ID);
  }

  @Override
  protected final Skin<?> createDefaultSkin() {
    return new OwnedColorPickerSkin(this, this);
  }

  private boolean isCustomDialogShowing() {
    if(!isShowing()) return false;

    Skin<?> skin = getSkin();
    if(skin instanceof CustomColorPickerSkin) return ((CustomColorPickerSkin)skin).isCustomColorDialogShowing();
 
    return false;
  }

}
