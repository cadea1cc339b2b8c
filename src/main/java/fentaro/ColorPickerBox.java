/*
 * Wraps one JavaFX color picker in a horizontal box and offers it as pane content that asks for no
 * scroll pane, no separator text and no toolbar buttons; rebuild does nothing.
 */
package fentaro;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.layout.HBox;

public final class ColorPickerBox extends HBox implements PaneContent {

    private ColorPicker colorPicker;

    /**
     * The picker is created once here and is the box's only child, so setColor changes the shown
     * value in place and never replaces the control.
     */
    public ColorPickerBox() {
        super();
        this.colorPicker = new ColorPicker();
        this.colorPicker.setOnAction((e) -> {} );
        this.getChildren().add(this.colorPicker);
    }

    /**
     * The integer color is converted by ColorConverter.toColor before it is shown.
     */
    private void setColor(Integer color) {
        this.colorPicker.setValue(ColorConverter.toColor(color));
    }

    @Override
    public final boolean setupScrollPane() {
        return false;
    }

    @Override
    public final String hideSeparators() {
        return null;
    }

    @Override
    public final List<? extends Node> getLeftButtons() {
        return null;
    }

    @Override
    public final List<? extends Node> getRightButtons() {
        return null;
    }

    @Override
    public final void rebuild()  {
    }
}
