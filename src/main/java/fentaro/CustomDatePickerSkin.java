/*
 * DatePickerSkin extended as the base of OwnedDatePickerSkin; its constructor passes the picker to
 * the JavaFX skin.
 */
package fentaro;

import javafx.scene.control.skin.DatePickerSkin;

import javafx.scene.control.DatePicker;

class CustomDatePickerSkin extends DatePickerSkin {

    public CustomDatePickerSkin(DatePicker datePicker) {
        super(datePicker);
    }

    private boolean isPopupVisible() {
        getPopupContent();
        return false;
    }
}
