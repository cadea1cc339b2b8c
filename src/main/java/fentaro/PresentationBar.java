/*
 * Shows a strip of buttons, one per presentation found under the context's root model, followed by
 * a square "+" button at the right that calls the context's openView. populate stores the context
 * and adds the children. refresh clears the children and adds them again from the stored context.
 * layoutChildren gives more width to buttons nearer the current presentation. The add button's
 * action reads the context, so populate must run first.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

public final class PresentationBar extends Pane {
   private PresentationEditor context;
   private Button addButton;

    public PresentationBar() {

        this.setSnapToPixel(true);
        this.setBorder(Border.EMPTY);
        this.addButton = new Button("+");
        this.addButton.setBackground(new Background(new BackgroundFill[]{new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)}));
        // The add button draws only a top and a left silver line; the presentation buttons draw
        // top and right.
        this.addButton.setBorder(new Border(new BorderStroke[]{new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1.0D, 0.0D, 0.0D, 1.0D))}));
        HBox.setHgrow(this.addButton, Priority.NEVER);
        this.addButton.setOnAction((event) -> this.context.openView());
    }

    @Override
    public final void layoutChildren() {

        super.layoutChildren();
        List buttons = (List)this.getChildren().stream().filter((node) -> node instanceof PresentationButton).map((node) -> (PresentationButton)node).collect(Collectors.toList());
        int currentIndex = 0;
        Iterator iterator = buttons.iterator();

        // currentIndex becomes the position of the first current button, or the button count when
        // none is current; with buttons A, B, C and B current it is 1.
        while (iterator.hasNext() && !((PresentationButton)iterator.next()).isCurrent()) {
            ++currentIndex;
        }

        // The add button is a square as wide as the bar is high, flush with the right edge.
        this.addButton.setPrefSize(this.getHeight(), this.getHeight());
        double addButtonX = this.getWidth() - this.getHeight();
        this.layoutInArea(this.addButton, addButtonX, 0.0D, this.getHeight(), this.getHeight(), 0.0D, HPos.CENTER, VPos.CENTER);
        // Buttons share the space left of the add button plus 2 px, so the last one overlaps the
        // add button by about 2 px.
        double available = addButtonX + 2.0D;
        int distanceSum = 0;
        Iterator distanceIterator = buttons.iterator();

        // Buttons closer to the current presentation get a larger share of the width
        while (distanceIterator.hasNext()) {
            PresentationButton button = (PresentationButton)distanceIterator.next();
            button.distance = Math.abs(currentIndex - buttons.indexOf(button));
            distanceSum += 1 + button.distance;
        }

        float totalWeight = 0.0F;
        Iterator weightIterator = buttons.iterator();

        while (weightIterator.hasNext()) {
            PresentationButton button = (PresentationButton)weightIterator.next();
            // All weights share the factor 5 * distanceSum, so widths end up proportional to 1 /
            // (distance + 1). Take three buttons with the middle one current: distances are 1, 0,
            // 1, the sum is 5, weights are 12.5, 25, 12.5 and the total is 50. With 202 px
            // available the widths are 51, 101 and 51.
            button.weight = 5.0F * distanceSum / (button.distance + 1);
            totalWeight += button.weight;
        }

        int x = 0;
        Iterator layoutIterator = buttons.iterator();

        while (layoutIterator.hasNext()) {
            PresentationButton button = (PresentationButton)layoutIterator.next();
            // Each button starts where the previous rounded width ended, so the total can differ
            // from available by a few pixels; an empty list never enters this loop.
            int width = (int)Math.round(button.weight / totalWeight * available);
            button.setPrefWidth((double)width);
            button.setPrefHeight(this.getHeight());
            this.layoutInArea(button, (double)x, 0.0D, (double)width, this.getHeight(), 0.0D, HPos.LEFT, VPos.CENTER);
            x += width;
        }

    }

    public final void populate(PresentationEditor context) {

        this.context = context;
        // With no context or no current presentation nothing is added, but the context is still
        // stored for refresh.
        if (context != null && context.getPresentation() != null) {
            ArrayList presentations = new ArrayList();
            Iterator views = context.getPresentation().getView().getRootModel().getViews().iterator();

            while (views.hasNext()) {
                View view = (View)views.next();
                this.collectPresentations(view, presentations);
            }

            Iterator presentationIterator = presentations.iterator();

            while (presentationIterator.hasNext()) {
                Presentation presentation = (Presentation)presentationIterator.next();
                PresentationButton button = new PresentationButton();
                button.presentation = presentation;
                button.context = context;
                button.setText(presentation.getName());

                // Only the current button gets a white fill and the edit icon, which is loaded
                // from the classpath each time.
                if (!button.isCurrent()) {
                    button.setBackground(Background.EMPTY);
                    button.setBorder(new Border(new BorderStroke[]{new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1.0D, 1.0D, 0.0D, 0.0D))}));
                } else {
                    button.setBackground(new Background(new BackgroundFill[]{new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)}));
                    button.setBorder(new Border(new BorderStroke[]{new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1.0D, 1.0D, 0.0D, 0.0D))}));
                    ClassLoader classLoader = PresentationButton.class.getClassLoader();
                    Image image = new Image(classLoader.getResourceAsStream("images/buttons/UIBarButtonEditSmall.png"));
                    button.setGraphic(new ImageView(image));
                }

                this.getChildren().add(button);
            }

            // The add button is appended after all presentation buttons; populate never removes
            // existing children, which refresh does first.
            this.getChildren().add(this.addButton);
        }
    }

    private void collectPresentations(View view, List<Presentation> presentations) {

        // The walk is depth first: a view's own presentations come before those of its child
        // views, and this sets the bar's left-to-right order.
        presentations.addAll(view.getPresentations());
        Iterator children = view.getViews().iterator();

        while (children.hasNext()) {
            View child = (View)children.next();
            this.collectPresentations(child, presentations);
        }

    }

    public final void refresh() {

        this.getChildren().clear();
        this.populate(this.context);
    }
}
