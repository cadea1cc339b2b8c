/*
 * Checks that the licence check holds on a fresh data home: an entered key is refused and not
 * kept, the licence window cannot be hidden while the program is unlicensed, and the window that
 * the gate's buy button opens blocks a real mouse click on a main window shown before it. Each
 * test builds its windows through fx, which runs the work on the FX thread and waits up to 10
 * seconds; dialog and press come from HomeHelpJobsTest.
 */
package fentaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence check stays in force: an entered key is refused, the licence window will not
 * close while the program is unlicensed, and the one opened from the gate blocks the main window.
 */
public class HomeLicenseTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // One temporary directory serves as both the Preferences root and the data home, and both
        // are set before the licence instance is created.
        String dir = Files.createTempDirectory("fentaro-license-test").toString();
        System.setProperty("java.util.prefs.userRoot", dir + "/prefs");
        System.setProperty("app.data.home", dir);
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
        // The stored licence is restored on the test thread before any window is built.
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
            // Five five-letter parts; the last assertion checks that not even the upper-cased,
            // dash-joined form of the key is stored.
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
        // show and hide run in the same FX call; a stage that is still showing after hide() proves
        // the hide was refused.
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

    @Test
    public void licenceWindowFromTheGateBlocksTheMainWindow() throws Exception {
        // With the agreement already accepted, the set-up goes straight to the licence gate that
        // the test waits for.
        UserSettings.setEulaAccepted(true);
        // A one-element array lets the button's handler record a click; it is written and read on
        // the FX thread.
        boolean[] used = new boolean[1];
        // the main window is up before the gate opens, as Main shows it
        Button button = fx(() -> {
            Button b = new Button("New");
            b.setOnAction(e -> used[0] = true);
            Stage main = new Stage();
            main.setScene(new Scene(new BorderPane(b), 300, 200));
            main.setX(800);
            main.setY(500);
            main.show();
            return b;
        });
        Platform.runLater(() -> new SetupDialog().open());
        DialogPane gate = HomeHelpJobsTest.dialog(p -> Localizer.getString("unlicensed_dialog_body").equals(p.getContentText()));
        // A snapshot of the open windows, so the wait below only accepts a LicenseStage that
        // appeared after buy was pressed.
        List<Window> before = fx(() -> new ArrayList<Window>(Window.getWindows()));
        HomeHelpJobsTest.press(gate, "buy_button");
        // Polls up to 100 times at 100 ms for the new, showing LicenseStage.
        for (int i = 0; i < 100 && !fx(() -> Window.getWindows().stream()
                .anyMatch(w -> w instanceof LicenseStage && w.isShowing() && !before.contains(w))); i++) {
            Thread.sleep(100);
        }
        // a real click on the main window's button
        fx(() -> {
            Bounds b = button.localToScreen(button.getBoundsInLocal());
            // Robot sends real mouse events through the window system, unlike fire(), which would
            // call the handler directly; only a real click can be stopped by the blocking licence
            // window.
            Robot robot = new Robot();
            robot.mouseMove(b.getCenterX(), b.getCenterY());
            robot.mouseClick(MouseButton.PRIMARY);
            return null;
        });
        // Gives the click 500 ms to arrive; used[0] is then read on the FX thread, where the
        // handler would have set it.
        Thread.sleep(500);
        assertFalse(fx(() -> used[0]));
    }
}
