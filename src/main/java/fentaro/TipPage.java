/*
 * Shows one page of a multi-page localized tip. The page text comes from keyPrefix+index, the two
 * row captions from keyPrefix+index+captionN, and the page count from keyPrefix+sCount. init must
 * run before the page is shown, because it sets the key, index, owner window and count and then
 * builds the list. A row click or the forward button opens the next page in the same window; on
 * the last page, a row click opens an external page instead.
 */
package fentaro;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

public final class TipPage extends ItemListPane implements PaneContent {

  /**
   * Package-visible so TipListAdapter can read the prefix and index when it names row images.
   */
  String keyPrefix;
  int index = 0;
  private int count = 0;
  private ResizableWindow dialog;

  @Override
  public final String hideSeparators() {
    return Localizer.getString(this.keyPrefix + this.index);
  }

  @Override
  public final List<? extends Node> getLeftButtons() {
    List<Node> buttons = new ArrayList<Node>();

    // The forward button appears only while pages remain; with count 3 it shows at index 1 (2 > 1)
    // and is gone at index 2.
    if (this.count - 1 > this.index) {
      buttons.add(AppToolBar.createIconButton("images/buttons/UIBarButtonRight.png",
                                                 (EventHandler<ActionEvent>)
                                                   (e -> TipPage.this.openLink(0))));
    }
    return buttons;
  }

  /**
   *
   * @param originatingDialog the window
   *
   * @param aKeyPrefix the translation key
   *
   * @param anIndex current page
   */
  public final void init(ResizableWindow originatingDialog,
                   String aKeyPrefix,
                   int anIndex) {
    this.keyPrefix = aKeyPrefix;
    this.index = anIndex;
    this.dialog = originatingDialog;
    // Throws NumberFormatException if the localized count is not an integer.
    this.count = Integer.parseInt(Localizer.getString(this.keyPrefix + "sCount"));
    this.showSeparators = false;
    this.rebuild();
  }

  @Override
  public final List<? extends Node> getRightButtons() {
    return null;
  }

  @Override
  public final void rebuild() {
    TipListAdapter model = new TipListAdapter();
    this.model = model;

    // Adds rows 0 and 1, each with its localized caption.
    for (int i = 0; i < 2; i++) {
      String caption = Localizer.getString(this.keyPrefix +
                                                  this.index +
                                                  "caption" +
                                                  i);
      model.addItem(i, caption);
    }
    // Row clicks go to openLink with the clicked index.
    model.itemClickListener = this::openLink;
    super.rebuild();
  }

  private void openLink(int index) {
    TipPage next;
    // Before the last page, each click opens a new TipPage for index + 1 in the same dialog.
    if (this.count - 1 > this.index) {
      (next = new TipPage()).init(this.dialog,
                                  this.keyPrefix,
                                  this.index + 1);
      this.dialog.showContent(next,
                              true);
    } else {
      Desktop desktop;
      // Without desktop or browse support, a click on the last page does nothing.
      if (!Desktop.isDesktopSupported()) {
        return;
      }
      if (!(desktop = Desktop.getDesktop()).isSupported(Desktop.Action.BROWSE)) {
        return;
      }
      try {
        // The presentation tip opens the help page for rows below 2 and a video channel otherwise;
        // every other tip opens one of two app store listings, chosen the same way by row index.
        if (TipDialog.presentationTipKey.equals(this.keyPrefix)) {
          if (index < 2) {
            desktop.browse(new URI("http://app.vendor.example/downloads/help/java/" +
                                   Localizer.getDefaultLocale().getLanguage() +
                                   "/"));
          } else {
            desktop.browse(new URI("https://www.youtube.com/user/examplevendor"));
          }
        } else {
          if (index < 2) {
            desktop.browse(new URI("https://itunes.apple.com/en/app/fentaro/idAPP_STORE_ID?mt=8"));
          } else {
            desktop.browse(new URI("https://play.google.com/store/apps/details?id=PLAY_STORE_APP_ID"));
          }
        }
      } catch (Throwable t) {
        Log.reportError("error opening URL",
                        t);
      }
    }
  }

  @Override
  public final void requestFocus() {}

  @Override
  public final boolean setupScrollPane() {
    return true;
  }

  private int getIndex() {
    return this.index;
  }

  private String getKeyPrefix() {
    return this.keyPrefix;
  }
}
