package fentaro;

import javafx.scene.control.ColorPicker;

/**
 * Skin that keeps a reference to the picker it was created for.
 */
final class OwnedColorPickerSkin extends CustomColorPickerSkin {

    final CustomColorPicker owner;

    OwnedColorPickerSkin(final CustomColorPicker owner, final ColorPicker colorPicker) {
        super(colorPicker);
        this.owner = owner;
    }
}
