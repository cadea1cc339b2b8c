/*
 * Runs the license screens in an application-modal window that cannot be hidden while the
 * application is unlicensed. showDialog restores the stored license, shows the license page and
 * blocks until the window is hidden.
 */
package fentaro;

import java.util.prefs.Preferences;

import javafx.stage.Modality;

public final class LicenseStage extends PersistentStage {
    private static LicenseScene createLicenseScene() {
        return new LicenseScene();
    }

    @Override
    protected void initialize() {

        Preferences preferences = Preferences.userNodeForPackage(getClass());

        // A fixed size of 430 by 260 is written to preferences before super.initialize() runs.
        // This overwrites any stored size on every initialization.
        preferences.putDouble("stage.width", 430);
        preferences.putDouble("stage.height", 260);
        super.initialize();
        // Blocks the main window while it is up, as the licence gate's Alert does.
        initModality(Modality.APPLICATION_MODAL);
    }

    @Override
    protected ResizableWindow createContent() {
        return new LicenseScene();
    }

    @Override
    public void hide() {
        // Hiding is refused while the application is unlicensed. The window shakes and takes focus
        // back instead, so any close that goes through hide() is blocked.
        if (!LicenseManager.isLicensed()) {
            new ShakeTransition(getScene().getRoot(), null).play();
            requestFocus();
            return;
        }
        super.hide();
    }

    public void showDialog() {
        LicenseScene dialog = (LicenseScene) getScene();
        LicenseManager.restoreLicense();
        LicensePage page = new LicensePage();
        page.attachDialog(dialog);
        dialog.pushPane(page, false);
        this.showAndWait();
    }

    private void shakeScene() {
        new ShakeTransition(getScene().getRoot(), null).play();
    }
}
