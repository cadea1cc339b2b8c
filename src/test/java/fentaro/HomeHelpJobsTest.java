/*
 * Runs the first-start, activation and Help flows on a started JavaFX platform, with Preferences
 * and the data home pointed at a fresh temporary directory so nothing stored is found. setUp swaps
 * the shared Desktop's peer for a proxy that records every URI it is given; clearRecorded empties
 * that list before each test, and the tests check the recorded order. fx runs a callable on the FX
 * thread and waits for it, dialog polls the open windows through fx, and press fires a dialog
 * button by its localized text.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.version.Version;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * First start on an empty Preferences node (J2), online activation (J15) and the addresses the
 * licence window and the Help menus hand to the desktop (J16-J20). The desktop's peer is replaced
 * by a recorder, so no browser or mail client starts; the licence stand-ins refuse every key.
 */
public class HomeHelpJobsTest {

    /**
     * Temporary root for both properties; tests later look for files below it, such as the licence
     * file under .fentaro.
     */
    private static File home;
    /**
     * The recorder fills this on the FX thread inside fx calls, and the test thread reads it after
     * they return.
     */
    private static final List<URI> handedOn = Collections.synchronizedList(new ArrayList<URI>());

    @BeforeClass
    public static void setUp() throws Exception {
        home = Files.createTempDirectory("fentaro-help-jobs").toFile();
        // the first run: nothing stored in the user Preferences yet
        System.setProperty("java.util.prefs.userRoot", new File(home, "prefs").getPath());
        System.setProperty("app.data.home", new File(home, ".fentaro").getPath());
        LicenseManager.createLicenseInstance();
        VersionChecker.currentVersion = new Version(); // no update request from the Help menu
        // Platform.startup throws IllegalStateException if the toolkit is already running, for
        // example when started by another test class in the same JVM; the running one is then
        // reused.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Without this, hiding the last window would end the FX platform, and later fx calls would
        // never run.
        Platform.setImplicitExit(false);
        // the desktop peer records the URIs handed to browse and mail
        Class<?> peerType = Class.forName("java.awt.peer.DesktopPeer");
        Object recorder = Proxy.newProxyInstance(HomeHelpJobsTest.class.getClassLoader(), new Class<?>[] {peerType},
                (proxy, method, args) -> {
                    if (method.getName().equals("isSupported")) {
                        return true;
                    }
                    if (args != null && args.length == 1 && args[0] instanceof URI) {
                        handedOn.add((URI) args[0]);
                    }
                    return null;
                });
        // Unsafe writes the recorder into the private peer field of the Desktop.getDesktop()
        // singleton at that field's offset, bypassing the field's access checks, so every later
        // browse or mail call in this JVM reaches the recorder.
        Class<?> unsafeType = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeType.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        long offset = (Long) unsafeType.getMethod("objectFieldOffset", Field.class)
                .invoke(unsafe, Desktop.class.getDeclaredField("peer"));
        unsafeType.getMethod("putObject", Object.class, long.class, Object.class)
                .invoke(unsafe, Desktop.getDesktop(), offset, recorder);
    }

    @Before
    public void clearRecorded() {
        handedOn.clear();
    }

    /**
     * Waits at most 10 seconds; an assertion that fails inside c comes back from get as an
     * ExecutionException, and a hang as a TimeoutException, either way failing the test.
     */
    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Waits for a showing dialog (Alert) that matches. */
    static DialogPane dialog(Predicate<DialogPane> match) throws Exception {
        // Makes up to 100 tries with 100 ms sleeps, about 10 seconds, before giving up; the sleep
        // is on the test thread, so the FX thread stays free to show the dialog meanwhile.
        for (int i = 0; i < 100; i++) {
            DialogPane found = fx(() -> {
                for (Window w : Window.getWindows()) {
                    // Only showing windows with a scene are searched, and the dialog-pane style
                    // class finds the pane under the root of an Alert's scene.
                    Node pane = w.isShowing() && w.getScene() != null ? w.getScene().getRoot().lookup(".dialog-pane") : null;
                    if (pane instanceof DialogPane && match.test((DialogPane) pane)) {
                        return (DialogPane) pane;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no such dialog showing");
    }

    static void press(DialogPane pane, String key) throws Exception {
        fx(() -> {
            // Buttons are matched by their text against the localized string for key, so the match
            // follows the current locale; every matching button is fired, and none if nothing
            // matches.
            for (ButtonType type : pane.getButtonTypes()) {
                if (type.getText().equals(Localizer.getString(key))) {
                    ((Button) pane.lookupButton(type)).fire();
                }
            }
            return null;
        });
    }

    private static LicensePage licensePage() {
        LicenseManager.restoreLicense();
        LicenseScene scene = (LicenseScene) new LicenseStage().getScene();
        LicensePage page = new LicensePage();
        page.attachDialog(scene);
        scene.pushPane(page, false);
        return page;
    }

    /**
     * A single primary-button click fired straight at the node, so it needs no real mouse and no
     * showing window.
     */
    private static void click(Node cell) {
        Event.fireEvent(cell, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** J2: the agreement is asked and kept; the licence gate stays, and "buy" opens the licence window. */
    @Test
    public void firstStartAsksTheAgreementThenKeepsTheLicenceGate() throws Exception {
        // At this point nothing is stored yet, so the set-up has not been done.
        assertFalse(UserSettings.isSetUp()); // what Main asks before it opens the set-up
        Platform.runLater(() -> new SetupDialog().open());
        DialogPane eula = dialog(p -> Localizer.getString("End_User_License_Agreement").equals(p.getHeaderText()));
        assertEquals(Localizer.getString("eula_text"), eula.getContentText());
        press(eula, "Agree");
        DialogPane gate = dialog(p -> Localizer.getString("unlicensed_dialog_body").equals(p.getContentText()));
        assertTrue(UserSettings.isEulaAccepted());
        // Accepting the agreement is stored, but the set-up still counts as not done, because the
        // licence gate follows.
        assertFalse(UserSettings.isSetUp());
        // Retrying the licence check fails again, so a second gate with the retry text appears.
        press(gate, "retry_button");
        gate = dialog(p -> Localizer.getString("unlicensed_dialog_retry_body").equals(p.getContentText()));
        press(gate, "buy_button");
        // Polls until a showing LicenseStage appears and then tries hide() on it; the loop only
        // ends true if the window is still showing afterwards, meaning it refused to close.
        boolean licenceWindowStays = false;
        for (int i = 0; i < 100 && !licenceWindowStays; i++) {
            Thread.sleep(100);
            licenceWindowStays = fx(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof LicenseStage && w.isShowing()) {
                        w.hide();
                        return w.isShowing();
                    }
                }
                return false;
            });
        }
        assertTrue(licenceWindowStays);
    }

    /** J15: the activation row is offered, the activation is refused and the program stays unlicensed. */
    @Test
    public void activationIsRefused() throws Exception {
        // Everything runs on the FX thread because LicensePage builds controls.
        fx(() -> {
            assertFalse(LicenseManager.isLicensed());
            LicensePage page = licensePage();
            int row = page.getModel2().indexOfRow(LicensePage.ACTIVATION);
            CellView cell = page.getModel2().cells.get(row);
            assertNotNull(cell.getOnMouseClicked());
            // Clicking the activation row runs the activation, which ends in SERVER_ERROR, leaves
            // activationData null and still writes the licence file.
            click(cell);
            LicenseData data = LicenseManager.getLicenseData();
            assertEquals(ActivationState.SERVER_ERROR, data.getLastResult().getActivationState());
            assertNull(data.activationData);
            // After the failure the row's cell, fetched again through getOrCreateCell, no longer
            // has a click handler, so the activation cannot be started again.
            assertNull(page.getModel2().getOrCreateCell(row, page).getOnMouseClicked());
            assertTrue(new File(home, ".fentaro/fentaro.license").isFile());
            assertFalse(LicenseManager.isLicensed());
            return null;
        });
    }

    /** J16, J17: the buy row opens the purchase page, the mail button the licence support mail. */
    @Test
    public void licenceWindowHandsOnPurchasePageAndSupportMail() throws Exception {
        fx(() -> {
            LicensePage page = licensePage();
            // The buy row is clicked first and the first left button second, and the recorded URIs
            // keep that order.
            click(page.getModel2().cells.get(page.getModel2().indexOfRow(LicensePage.BUY)));
            ((Button) page.getLeftButtons().get(0)).fire();
            return null;
        });
        assertEquals(2, handedOn.size());
        assertEquals("https://secure.shareit.com:443/shareit/checkout.html?PRODUCT[300670656]=1&hidecoupon=1"
                + "&DELIVERY[300670656]=EML&stylefrom=300670656&csp=0&usp=0", handedOn.get(0).toString());
        URI mail = handedOn.get(1);
        assertEquals("mailto", mail.getScheme());
        String text = mail.getSchemeSpecificPart();
        // The mail body carries the licence key and hardware id, each on its own line with a
        // two-space indent.
        assertTrue(text.startsWith("support@licensing.example?subject=Fentaro for Windows License Support Request&body="));
        assertTrue(text.contains("  License Key: " + LicenseManager.LICENSE_KEY + "\n"));
        assertTrue(text.contains("  Hardware ID: " + HardwareId.getPrimaryId()));
    }

    /** J18, J19, J20: the Help menus of home and editor, the support mail and the Facebook button. */
    @Test
    public void helpMenusHandOnHelpSupportMailAndFacebook() throws Exception {
        // The default locale's language forms the last path segment of both help addresses.
        String lang = Localizer.getDefaultLocale().getLanguage();
        fx(() -> {
            // On the home screen, left button 1 is the social page button and button 2 the Help
            // menu, whose first two items are help and support.
            List<? extends Node> buttons = new HomeScrollPane().getLeftButtons();
            ((Button) buttons.get(1)).fire(); // Facebook
            for (MenuItem item : ((MenuButton) buttons.get(2)).getItems().subList(0, 2)) {
                item.fire(); // help, support
            }
            // In the editor, the Help menu is the MenuButton whose first item reads HELP_HELP, and
            // only that first item is fired.
            for (Node n : new PresentationEditor().getLeftButtons()) {
                if (n instanceof MenuButton && ((MenuButton) n).getItems().get(0).getText().equals(Localizer.getString("HELP_HELP"))) {
                    ((MenuButton) n).getItems().get(0).fire();
                }
            }
            return null;
        });
        // Expected order: social page, home help, support mail, editor help. The two help
        // addresses use different hosts.
        assertEquals(4, handedOn.size());
        assertEquals("https://www.facebook.com/ExampleVendor", handedOn.get(0).toString());
        assertEquals("http://app.vendor.example/downloads/help/java/" + lang + "/", handedOn.get(1).toString());
        URI mail = handedOn.get(2);
        assertEquals("mailto", mail.getScheme());
        assertTrue(mail.getSchemeSpecificPart().startsWith("support@vendor.example?subject=Fentaro for Windows Support Request&body="));
        assertTrue(mail.getSchemeSpecificPart().contains("  Fentaro Version: 5.1.4.0\n  Java Version: "));
        assertEquals("http://help.vendor.example/downloads/help/java/" + lang + "/", handedOn.get(3).toString());
    }
}
