package fentaro;

import javafx.scene.control.DatePicker;

/**
 * Skin that keeps a reference to the picker it was created for.
 */
final class OwnedDatePickerSkin extends CustomDatePickerSkin {

    final CustomDatePicker owner;

    OwnedDatePickerSkin(final CustomDatePicker owner, final DatePicker datePicker) {
        super(datePicker);
        this.owner = owner;
    }
}
