/*
 * A button for one presentation in the bar: clicking the current presentation edits it, and
 * clicking any other shows it through the context. presentation and context must be set before
 * isCurrent runs or the button is clicked. distance and weight are scratch values written by
 * PresentationBar's layout. A WidthListener blanks the label when the button gets narrow.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

public class PresentationButton extends Button {
   Presentation presentation;
   PresentationEditor context;
   int distance;
   float weight;

    public PresentationButton() {

        this.setOnAction((event) -> {
            if (this.isCurrent()) {
                this.context.editPresentation();
                return;
            }

            // AppState's enabled flag is false only while showPresentation runs; an exception
            // thrown from it leaves the flag false.
            AppState.getInstance().enabled = false;
            this.context.showPresentation(this.presentation);
            AppState.getInstance().enabled = true;
        });
        // A 1 px minimum lets the bar's layout shrink distant buttons far below the width of their
        // text.
        this.setMinWidth(1.0D);
        this.widthProperty().addListener(new WidthListener(this));
    }

    /**
     * Applies the same text, fill, border and edit icon that PresentationBar.populate gives its
     * buttons.
     */
    private void applyPresentation(PresentationEditor context, Presentation presentation) {

        this.presentation = presentation;
        this.context = context;
        this.setText(presentation.getName());

        if (!this.isCurrent()) {
            this.setBackground(Background.EMPTY);
            this.setBorder(new Border(new BorderStroke[]{new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1.0D, 1.0D, 0.0D, 0.0D))}));
        } else {
            this.setBackground(new Background(new BackgroundFill[]{new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)}));
            this.setBorder(new Border(new BorderStroke[]{new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1.0D, 1.0D, 0.0D, 0.0D))}));
            ClassLoader classLoader = PresentationButton.class.getClassLoader();
            Image image = new Image(classLoader.getResourceAsStream("images/buttons/UIBarButtonEditSmall.png"));
            this.setGraphic(new ImageView(image));
        }

    }

    public final boolean isCurrent() {

        // Compares by reference with the context's current presentation.
        if (this.presentation == this.context.getPresentation()) {
            return true;
        }

        return false;
    }

    private void setDistance(int distance) {

        this.distance = distance;
    }

    private int getDistance() {

        return this.distance;
    }

    private void setWeight(float weight) {

        this.weight = weight;
    }

    private float getWeight() {

        return this.weight;
    }

}
