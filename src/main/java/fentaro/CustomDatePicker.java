/*
 * A DatePicker that sets a fixed node id on construction and installs an OwnedDatePickerSkin,
 * passing itself both as the skin's owner and as the control being skinned.
 */
package fentaro;

import javafx.scene.control.DatePicker;
import javafx.scene.control.Skin;

public final class CustomDatePicker extends DatePicker {

  public static final String ID = "HackedDatePicker";

  public CustomDatePicker() {
    this.setId(ID);
  }

  @Override
  protected final Skin<?> createDefaultSkin() {
    return new OwnedDatePickerSkin(this, this);
  }

  private boolean isPopupShowing() {
    if(!isShowing()) return false;

    Skin<?> skin = getSkin();
    if(skin instanceof CustomDatePickerSkin) {
      ((CustomDatePickerSkin)skin).getPopupContent();
      return false;
    } else {
      return false;
    }
  }

}
