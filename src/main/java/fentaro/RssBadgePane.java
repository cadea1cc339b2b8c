/*
 * Stacks a count label over the RSS toolbar icon; the StackPane centers the text on top of the
 * image.
 */
package fentaro;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public final class RssBadgePane extends StackPane {

  private Label label;
  private int count = 0;

  public RssBadgePane() {
    this.getChildren().add(new ImageView(AppToolBar.loadImage("images/buttons/UIBarButtonRSS.png")));

    // The label starts at 0, drawn in opaque blue at 10 points with no padding so it fits on the
    // icon.
    this.label = new Label("0");
    this.label.setPadding(new Insets(0, 0, 0, 0));
    this.label.setTextFill(new Color(0,
                                     0.47058823704719543,
                                     1.0,
                                     1.0));
    this.label.setFont(Font.font(10));
    this.getChildren().add(this.label);
  }

  private void setLabelText(String text) {
    this.label.setText(text);
  }
}
