/*
 * Applies a fetched version to the version item in the help menu built by a HomeScrollPane.
 */
package fentaro;

import de.selvira.fentaro.version.Version;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;

final class UpdateMenuHandler extends VersionChecker {

  final MenuItem menuItem;
  final HomeScrollPane owner;

  UpdateMenuHandler(HomeScrollPane owner, MenuItem menuItem) {
    this.owner = owner;
    this.menuItem = menuItem;
  }

  @Override
  public final void onVersionLoaded(Version actual) {
    // When the fetched build number is above 2081, the item shows the current and fetched
    // versions, opens the download URL and is enabled; otherwise it stays disabled with a fallback
    // address.
    if (actual.getBuild() > 2081) {
      this.menuItem.setText("Fentaro 5.1.4.0 → " + actual.getVersion());
      this.menuItem.setOnAction((EventHandler<ActionEvent>)
                                    (event -> HomeScrollPane.openUrl(actual.getDownloadURL())));
      this.menuItem.setDisable(false);
    } else {
      this.menuItem.setOnAction((EventHandler<ActionEvent>)
                                    (event -> HomeScrollPane.openUrl("http://app.vendor.example/")));
      this.menuItem.setDisable(true);
    }
  }
}
