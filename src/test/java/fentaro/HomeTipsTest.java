/*
 * Checks the paging of the project tips in TipDialogView on the JavaFX thread. startFx boots the
 * toolkit once per class, fx runs each test body on the FX thread and waits for it, and page reads
 * the current TipPage from the center of the view's BorderPane root. The test walks from the first
 * tip to the last by firing the first left button, then steps back once.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tips paging: the tip window starts on the first page, "next" pushes the following page, the
 * last page offers no "next", back returns.
 */
public class HomeTipsTest {

    @BeforeClass
    public static void startFx() {
        // Platform.startup throws IllegalStateException when another test class has already
        // started the toolkit in this JVM, so that case is swallowed and the running toolkit is
        // reused.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Keeps the toolkit alive when no window is open, so later test classes can still post
        // work to it.
        Platform.setImplicitExit(false);
    }

    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        // Blocks until the FX thread has run the body. An assertion failure inside surfaces as an
        // ExecutionException, and a hung body fails after ten seconds.
        return task.get(10, TimeUnit.SECONDS);
    }

    private static TipPage page(TipDialogView view) {
        return (TipPage) ((BorderPane) view.getRoot()).getCenter();
    }

    @Test
    public void nextPagesThroughTheTipsAndBackReturns() throws Exception {
        fx(() -> {
            TipDialogView view = new TipDialogView();
            view.show(TipDialog.projectTipKey);
            int count = Integer.parseInt(Localizer.getString("projectTipsCount"));
            assertEquals(0, page(view).index);
            assertEquals(Localizer.getString("projectTip0"), view.toolBar.label.getText());
            assertFalse(view.canGoBack());
            // With count tips the loop fires "next" count - 1 times: for four tips it visits
            // indexes 1, 2 and 3 and checks that the label follows each tip.
            for (int i = 1; i < count; i++) {
                ((Button) page(view).getLeftButtons().get(0)).fire();
                assertEquals(i, page(view).index);
                assertEquals(Localizer.getString("projectTip" + i), view.toolBar.label.getText());
            }
            // the last page has no "next"
            assertTrue(page(view).getLeftButtons().isEmpty());
            view.goBack();
            // Back from the last page, index count - 1, lands one page earlier: index 2 for four
            // tips.
            assertEquals(count - 2, page(view).index);
            return null;
        });
    }
}
