/*
 * A text field that fires its own action event whenever it loses focus. Handlers registered with
 * setOnAction therefore run both on Enter and on leaving the field.
 */
package fentaro;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.TextField;

public final class ValidatedTextField extends TextField {
    public ValidatedTextField() {
        super();
        // A false new value means focus was lost. Gaining focus fires nothing, and the event uses
        // this field as both source and target.
        this.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) -> {
            if (!newPropertyValue) {
                System.out.println("Focusing out from textfield");
                fireEvent(new ActionEvent(this, this));
            }
        });
    }

   private void restrictInput(int type) {
       if(type == ValidationType.INTEGER) {
           this.textProperty().addListener((ObservableValue<? extends String> observable, java.lang.String oldValue, java.lang.String newValue) -> {
               try {
                   Integer.parseInt(newValue);
               } catch (Throwable e) {
                   setText(oldValue);
                   positionCaret(getLength());
               }
           });
       }
       else if(type == ValidationType.DOUBLE) {
           this.textProperty().addListener((ObservableValue<? extends String> observable, java.lang.String oldValue, java.lang.String newValue) -> {
               try {
                   Double.parseDouble(newValue);
               } catch (Throwable e) {
                   setText(oldValue);
                   positionCaret(getLength());
               }
           });
       }
   }
}
