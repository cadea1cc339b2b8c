/*
 * Runs the Help menu's update check of HomeScrollPane against a loopback HTTP server from
 * VersionServer, which serves whatever XML the test writes to a temporary file. setUp starts the
 * toolkit and the server, and points the fentaro.version.endpoint system property at the server's
 * port. checkWith writes a version document and resets VersionChecker.currentVersion. It then
 * builds the home screen on the FX thread, polls until the check has stored a version, and returns
 * the last item of the first MenuButton. The two tests compare that item's text and disabled state
 * for a newer and an older build.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.VersionServer;

/**
 * The update check of the home screen's Help menu, against the loopback version server: a newer
 * build turns the version item into a download link, an older one leaves it disabled.
 */
public class HomeUpdateCheckTest {

    /**
     * Shared by both tests and stopped in tearDown. Port 0 lets the system pick a free port, which
     * is read back through getAddress.
     */
    private static HttpServer server;
    private static File versionFile;

    @BeforeClass
    public static void setUp() throws Exception {
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
        }
        Platform.setImplicitExit(false);
        versionFile = File.createTempFile("version", ".xml");
        server = VersionServer.start(versionFile, 0);
        // Set before any home screen is built, so the check started in checkWith reaches the
        // loopback server.
        System.setProperty("fentaro.version.endpoint",
                "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort());
    }

    @AfterClass
    public static void tearDown() {
        server.stop(0);
        // Cleared so later test classes don't use the endpoint of a stopped server.
        System.clearProperty("fentaro.version.endpoint");
    }

    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Opens the home screen's left buttons and waits for the check; returns the version item. */
    private static MenuItem checkWith(int build) throws Exception {
        Files.write(versionFile.toPath(), ("<version><build>" + build + "</build><version>5.2.0.0</version>"
                + "<downloadURL>http://localhost/fentaro.zip</downloadURL></version>").getBytes(StandardCharsets.UTF_8));
        // Reset so that the polling below waits for this check's result and not the one left by
        // the previous test.
        VersionChecker.currentVersion = null;
        MenuItem item = fx(() -> {
            List<? extends Node> buttons = new HomeScrollPane().getLeftButtons();
            for (Node n : buttons) {
                if (n instanceof MenuButton) {
                    List<MenuItem> items = ((MenuButton) n).getItems();
                    // Takes the last item of the first MenuButton among the left buttons. Without
                    // a MenuButton the body returns null, and the assertNotNull below fails.
                    return items.get(items.size() - 1);
                }
            }
            return null;
        });
        assertNotNull(item);
        // Polls off the FX thread for at most 100 × 100 ms, about ten seconds.
        for (int i = 0; i < 100 && VersionChecker.currentVersion == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("no version read from the server", VersionChecker.currentVersion);
        // Platform.runLater runs tasks in the order they were posted, so any update the check
        // queued before this empty task has run once it completes.
        fx(() -> null); // let the FX thread apply the version
        return item;
    }

    @Test
    public void newerBuildOffersTheDownload() throws Exception {
        // 2100 is served as a newer build than the running one, so the item names both versions
        // and is enabled.
        MenuItem item = checkWith(2100);
        // Read through fx because the control belongs to the FX thread.
        assertEquals("Fentaro 5.1.4.0 → 5.2.0.0", fx(item::getText));
        assertFalse(fx(item::isDisable));
    }

    @Test
    public void sameOrOlderBuildStaysDisabled() throws Exception {
        MenuItem item = checkWith(2081);
        assertEquals("Fentaro 5.1.4.0", fx(item::getText));
        assertTrue(fx(item::isDisable));
    }
}
