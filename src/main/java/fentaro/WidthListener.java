/*
 * Keeps a PresentationButton's label in step with its width: blank below 10 px, otherwise the
 * presentation's name.
 */
package fentaro;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class WidthListener implements ChangeListener<Number> {
   final PresentationButton button;

    WidthListener(PresentationButton button) {

        this.button = button;
    }

    private void updateLabel(Number width) {

        // intValue truncates, so 9.9 blanks the label and 10.0 shows it; a null width restores the
        // name when a presentation is set.
        if (width != null && width.intValue() < 10) {
            this.button.setText("");
        } else if (this.button.presentation != null) {
            this.button.setText(this.button.presentation.getName());
        }
    }

    @Override
    public final void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

        Number width = newValue;

        // Hide the label when the button gets too narrow
        if (width != null && width.intValue() < 10) {
            this.button.setText("");
        } else if (this.button.presentation != null) {
            this.button.setText(this.button.presentation.getName());
        }

    }
}
