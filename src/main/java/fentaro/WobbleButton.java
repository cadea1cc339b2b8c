/*
 * A 40 by 40 rounded button that draws a classpath image over a translucent light gray fill and
 * carries the drag state DragController uses. Its shake animation waits 1.5 s, nudges the button
 * 10 px sideways, then sways it side to side until stopShake. The idle flag tells the nudge's
 * finish handler whether to go on. The controller resets moved and origin on each press, and
 * moveTo or the drag handler updates them.
 */
package fentaro;

import java.util.ArrayList;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public final class WobbleButton extends Button {
   boolean highlighted;
   boolean moved;
   private boolean idle = true;
   private TranslateTransition swayTransition;
   private TranslateTransition nudgeTransition;
   /**
    * Null until the first drag event after a press; it then holds the layout position the drag
    * started from.
    */
   DragOrigin origin;

    public WobbleButton(String resourcePath) {

        this.moved = false;
        this.setPadding(Insets.EMPTY);
        ClassLoader classLoader = this.getClass().getClassLoader();
        // The class loader resolves resourcePath, so the path is relative to the classpath root.
        Image image = new Image(classLoader.getResourceAsStream(resourcePath));
        this.setPrefWidth(40.0D);
        this.setPrefHeight(40.0D);
        ArrayList fills = new ArrayList();
        fills.add(new BackgroundFill(new Color(0.9372549019607843D, 0.9372549019607843D, 0.9372549019607843D, 0.9019607843137255D), new CornerRadii(5.0D), Insets.EMPTY));
        ArrayList images = new ArrayList();
        // The image is centered at its natural pixel size and not repeated.
        images.add(new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, new BackgroundSize(image.getWidth(), image.getHeight(), false, false, false, false)));
        this.setBackground(new Background(fills, images));
        this.setBorder(new Border(new BorderStroke[]{new BorderStroke(Color.DARKGRAY, BorderStrokeStyle.SOLID, new CornerRadii(5.0D), BorderWidths.DEFAULT)}));
        ImageView imageView;
        imageView = new ImageView(image);
        // Armed takes precedence over hover: a black shadow while pressed, light blue while
        // hovered, none otherwise.
        imageView.effectProperty().bind(Bindings.when(this.armedProperty()).then(new DropShadow(8.0D, Color.BLACK)).otherwise(Bindings.when(this.hoverProperty()).then(new DropShadow(8.0D, Color.LIGHTBLUE)).otherwise((DropShadow)null)));
    }

    private boolean isMoved() {

        return this.moved;
    }

    private void setHighlighted(boolean highlighted) {

        this.highlighted = highlighted;
    }

    private boolean isHighlighted() {

        return this.highlighted;
    }

    public final void startShake(boolean startLeft) {

        this.idle = false;
        final int offset = startLeft ? -10 : 10;
        this.nudgeTransition = new TranslateTransition(Duration.millis(375.0D), this);
        // byX moves relative to the current translation, whereas the sway that follows uses
        // absolute positions from offset to -offset.
        this.nudgeTransition.setByX(offset);
        this.nudgeTransition.setDelay(Duration.millis(1500.0D));
        this.nudgeTransition.setInterpolator(Interpolator.EASE_BOTH);
        // After the first nudge, sway back and forth until stopped
        this.nudgeTransition.setOnFinished(event -> {
            if (this.idle) {
                this.setTranslateX(0.0D);
                return;
            }

            this.swayTransition = new TranslateTransition(Duration.millis(750.0D), this);
            this.swayTransition.setFromX(offset);
            this.swayTransition.setToX(-offset);
            // -1 is Animation.INDEFINITE, and auto-reverse makes each 750 ms cycle run in the
            // opposite direction.
            this.swayTransition.setCycleCount(-1);
            this.swayTransition.setInterpolator(Interpolator.EASE_BOTH);
            this.swayTransition.setAutoReverse(true);
            this.swayTransition.play();
        });
        this.nudgeTransition.play();
    }

    public final void stopShake() {

        // idle is set before stopping, so the nudge's finish handler, if it runs, resets the
        // translation instead of starting a sway.
        this.idle = true;

        if (this.swayTransition != null) {
            this.swayTransition.stop();
            this.setTranslateX(0.0D);
        }

        if (this.nudgeTransition != null) {
            this.nudgeTransition.stop();
            this.setTranslateX(0.0D);
        }
    }

    public final FloatRect getBounds() {

        // Built from layout position and size only, so the shake's translation does not shift
        // these bounds.
        return new FloatRect((float)this.getLayoutX(), (float)this.getLayoutY(), (float)(this.getLayoutX() + this.getWidth()), (float)(this.getLayoutY() + this.getHeight()));
    }

    private void moveTo(double x, double y) {

        if (!this.moved) {
            if (this.origin == null) {
                this.origin = new DragOrigin(this);
                this.origin.x = this.getLayoutX();
                this.origin.y = this.getLayoutY();
            }

            // Uses the same 10 px threshold as the drag handler: starting from origin (50, 50), a
            // move to (55, 61) sets moved.
            this.moved = Math.abs(this.origin.x - x) > 10.0D || Math.abs(this.origin.y - y) > 10.0D;
        }

        this.setLayoutX(x);
        this.setLayoutY(y);
    }

}
