/*
 * A persistent window that shows a TipDialogView for a tip key, opens at a fixed size and can be
 * skipped when the user has switched that tip off.
 */
package fentaro;

import java.util.prefs.Preferences;

public final class TipDialog extends PersistentStage {

  public static final String presentationTipKey = "presentationTip";

  public static final String projectTipKey = "projectTip";

  /**
   *
   * Factory method to create content.
   *
   * @return A new tip dialog view
   */
  @Override
  protected final ResizableWindow createContent() {
    return new TipDialogView();
  }

  @Override
  protected final void initialize() {
    // Writes fixed width and height values to the package preferences before super.initialize
    // runs, so any size stored under these keys is reset on every initialize.
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    prefs.putDouble("stage.width",
                    530.0d);
    prefs.putDouble("stage.height",
                    580.0d);
    super.initialize();
  }

  public final void showTip(String key) {
    ((TipDialogView) this.getScene()).show(key);
    this.showAndWait();
  }

  public final void showTipIfEnabled(String key) {
    Preferences preferences;
    // The flag key is the tip key plus sShow, the same key the TipDialogView checkbox writes; a
    // key that was never stored counts as show.
    if ((preferences = Preferences.userNodeForPackage(this.getClass())).getBoolean(key + "sShow",
                                                                                   true)) {
      this.showTip(key);
    }
  }
}
