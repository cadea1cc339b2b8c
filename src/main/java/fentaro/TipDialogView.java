/*
 * Builds the tip window's bottom toolbar, which holds a message label and a show-again checkbox,
 * and displays the first TipPage for a key prefix. show ties the checkbox to the prefix+sShow
 * preference in the package preference node, the same flag that TipDialog.showTipIfEnabled reads.
 * It then starts the page at index 0. buildToolBar must run before show, because show uses the
 * page, label and checkbox that buildToolBar creates.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

public final class TipDialogView extends ResizableWindow {

  private TipPage page;
  private CheckBox showCheckBox;
  private Label messageLabel;

  public TipDialogView() {
    super();
    // Called from the constructor, so the page, label and checkbox exist before any call to show.
    this.buildToolBar();
  }

  @Override
  public final void buildToolBar() {
    super.buildToolBar();
    this.page = new TipPage();
    BorderPane borderPane = (BorderPane) this.getRoot();


    AppToolBar toolBar = new AppToolBar(false);
    borderPane.setBottom(toolBar);
    // BorderWidths are ordered top, right, bottom, left, so the border is drawn on the sides and
    // bottom but not the top.
    toolBar.setBorder(new Border(new BorderStroke(Color.SILVER,
                                                  BorderStrokeStyle.SOLID,
                                                  CornerRadii.EMPTY,
                                                  new BorderWidths(0.0,
                                                                   1.0,
                                                                   1.0,
                                                                   1.0))));
    // Dragging the toolbar moves the whole window.
    toolBar.setOnMouseDragged(e -> TipDialogView.this.moveWindow(e));
    toolBar.setPrefHeight(40.0);


    List<Node> nodeList = new ArrayList<Node>();

    this.messageLabel = new Label();
    nodeList.add(this.messageLabel);

    this.showCheckBox = new CheckBox();
    nodeList.add(this.showCheckBox);
    toolBar.setTrailingItems(nodeList);
  }

  /**
   *
   * Preferences key prefix
   *
   * @param aKeyPrefix the key prefix
   */
  public final void show(final String aKeyPrefix) {

    final String key = aKeyPrefix + "sShow";
    // The handler is replaced on every show, so toggling always writes to the key of the tip now
    // displayed.
    this.showCheckBox.setOnAction(e -> {
      Preferences preferences = Preferences.userNodeForPackage(TipDialogView.this.getClass());
      preferences.putBoolean(key,
                             TipDialogView.this.showCheckBox.isSelected());
    });

    Preferences preferences = Preferences.userNodeForPackage(this.getClass());
    // An unset preference shows as checked, which matches the default of true in TipDialog.
    this.showCheckBox.setSelected(preferences.getBoolean(key,
                                                         true));

    // The message text is looked up with the same prefix+sShow key used for the preference.
    this.messageLabel.setText(Localizer.getString(key) + " ");

    // Always starts at page 0; later pages are opened by TipPage itself.
    this.page.init(this,
                   aKeyPrefix,
                   0);
    this.showContent(this.page,
                     false);
  }
}
