package fentaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.layout.BorderPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence check stays in force: an entered key is refused and the licence window will not
 * close while the program is unlicensed.
 */
public class HomeLicenseTest {

    @BeforeClass
    public static void setUp() throws Exception {
        System.setProperty("app.data.home", Files.createTempDirectory("fentaro-license-test").toString());
        LicenseManager.createLicenseInstance();
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
        }
        Platform.setImplicitExit(false);
    }

    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void enteredKeyIsRefusedAndDropped() throws Exception {
        LicenseManager.restoreLicense();
        boolean keyPaneStays = fx(() -> {
            LicenseStage stage = new LicenseStage();
            LicenseScene scene = (LicenseScene) stage.getScene();
            LicensePage page = new LicensePage();
            page.attachDialog(scene);
            scene.pushPane(page, false);
            // the key row opens the key entry
            page.getModel2().itemClickListener.onItemClick(page.getModel2().indexOfRow(LicensePage.KEY));
            LicenseKeyPane pane = (LicenseKeyPane) ((BorderPane) scene.getRoot()).getCenter();
            pane.firstPart.setText("abcde");
            pane.secondPart.setText("fghij");
            pane.thirdPart.setText("klmno");
            pane.fourthPart.setText("pqrst");
            pane.fifthPart.setText("uvwxy");
            // leaving the key entry applies the key; a refused key keeps the entry open
            scene.goBack();
            return ((BorderPane) scene.getRoot()).getCenter() == pane;
        });
        assertTrue(keyPaneStays);
        assertFalse(LicenseManager.isLicensed());
        assertNotEquals("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY", LicenseManager.getLicenseData().licenseKey);
    }

    @Test
    public void licenceWindowStaysOpenWhileUnlicensed() throws Exception {
        boolean showing = fx(() -> {
            LicenseStage stage = new LicenseStage();
            stage.show();
            stage.hide();
            boolean stillShowing = stage.isShowing();
            stage.close();
            return stillShowing;
        });
        assertTrue(showing);
    }
}
