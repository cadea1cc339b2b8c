/*
 * JUnit tests of the editor's view jobs, with the editor pushed onto a new MainScene so that the
 * real toolbar, tab bar and canvas are used. The tests cover switching and editing presentations
 * by their tabs, undo across a tab switch, zoom, drags with snapping, an EPC function drag, the
 * description toggle and the single-presentation PDF. Helpers find toolbar buttons by their
 * localized tooltip, find a presentation's tab, add a second manual-layout presentation, set an
 * object's information, and search for text or compare images. Most tests run inside
 * EditorJobsTest.fx. The PDF test prepares its project outside it and checks the file with
 * poppler's pdfinfo and pdftotext, skipping when PdfLayerTest.poppler returns null.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's view jobs on the nodes-and-edges sample, in the main window as
 * ProjectController.openPresentation shows it: switch presentations by their tabs (J23), edit the
 * current one's name and description (J24), zoom (J28), show descriptions (J29) and the single
 * presentation PDF (J51).
 */
public class EditorViewJobsTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // Shares EditorJobsTest's one-time setup, so this class sees the same prepared home.
        EditorJobsTest.freshHome();
    }

    @After
    public void endOpenTransaction() {
        // Reuses EditorJobsTest's per-test cleanup through a throwaway instance.
        new EditorJobsTest().endOpenTransaction();
    }

    /**
     * The project is loaded with a null second argument, then the editor is pushed onto a new
     * MainScene. toolbarButton relies on this push, because it casts editor.getScene() to
     * MainScene.
     */
    static PresentationEditor openInMainWindow(Project project) {
        PresentationEditor editor = new PresentationEditor();
        editor.loadProject(project, null);
        new MainScene().pushView(editor, true);
        return editor;
    }

    /** The main window's toolbar button with the tooltip of key, or null. */
    static Button toolbarButton(PresentationEditor editor, String key) {
        // Items without a tooltip are skipped. The key is localized before comparing, so the
        // lookup follows whatever locale Localizer uses. The first match wins, and a null result
        // is how the tests assert that a button is absent.
        for (Node n : ((MainScene) editor.getScene()).toolBar.getItems()) {
            if (n instanceof Button && ((Button) n).getTooltip() != null
                    && Localizer.getString(key).equals(((Button) n).getTooltip().getText())) {
                return (Button) n;
            }
        }
        return null;
    }

    static PresentationButton tab(PresentationEditor editor, Presentation presentation) {
        // The top of the editor is cast to PresentationBar, and tabs are matched by identity of
        // their presentation, not by name.
        for (Node n : ((PresentationBar) editor.getTop()).getChildren()) {
            if (n instanceof PresentationButton && ((PresentationButton) n).presentation == presentation) {
                return (PresentationButton) n;
            }
        }
        return null;
    }

    /** A second, empty presentation of the first one's view, in manual layout. */
    static Presentation addPresentation(Project project, String name) {
        Presentation first = project.getAnyPresentation();
        // A one-element array carries the created presentation out of the lambda, which cannot
        // assign a local variable.
        Presentation[] out = new Presentation[1];
        DatabaseSession.getInstance().runInTransaction(() -> {
            // The new presentation shares the first one's view and presentation type, so it can
            // draw the same objects but starts with none; layout mode 2 is the manual layout named
            // above.
            out[0] = Presentation.create(first.getView(), first.getPresentationType());
            out[0].setName(name);
            out[0].setLayoutMode(2);
            out[0].update();
            // The project is pointed at the first presentation again, so the editor opened
            // afterwards starts on it, as aTabSwitchesThePresentationAndItsToolbar asserts.
            project.setPresentation(first);
            project.update();
        });
        return out[0];
    }

    static boolean showsText(Parent parent, String text) {
        // The search is depth first. Because && binds tighter than ||, a child matches either as a
        // Text whose content contains the string or as a Parent with a match somewhere below it.
        for (Node n : parent.getChildrenUnmodifiable()) {
            if (n instanceof Text && ((Text) n).getText() != null && ((Text) n).getText().contains(text)
                    || n instanceof Parent && showsText((Parent) n, text)) {
                return true;
            }
        }
        return false;
    }

    static boolean sameImage(Image a, Image b) {
        // Images of different size are unequal at once. Otherwise every pixel's ARGB is compared,
        // stopping at the first difference, which costs width times height reads for equal images.
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getPixelReader().getArgb(x, y) != b.getPixelReader().getArgb(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    static void describe(PresentationObject po, String information) {
        DatabaseSession.getInstance().runInTransaction(() -> {
            // The information is written on the underlying object, not on the PresentationObject,
            // in a transaction of its own.
            po.getObject().setInformation(information);
            po.getObject().update();
        });
    }

    @Test
    public void aTabSwitchesThePresentationAndItsToolbar() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            Presentation first = project.getAnyPresentation();
            Presentation second = addPresentation(project, "Second");
            PresentationEditor editor = openInMainWindow(project);
            PresentationObject node = EditorJobsTest.objectsOf(first, "NE_NODE").get(0);
            assertSame(first, editor.getPresentation());
            // The sample's own presentation shows no automatic layout button; only the manual
            // layout of the second one adds it.
            assertNull(toolbarButton(editor, "automatic_layout_tooltip"));

            tab(editor, second).fire();
            assertSame(second, editor.getPresentation());
            // The second presentation is empty, so a node of the first has no renderer on the
            // canvas once it is shown.
            assertNull(EditorJobsTest.canvasOf(editor).presentation.getRenderer(node));
            assertTrue(tab(editor, second).isCurrent());
            assertTrue(AppState.getInstance().enabled);
            // the main toolbar now offers what the manual layout of the second one needs
            assertNotNull(toolbarButton(editor, "automatic_layout_tooltip"));

            tab(editor, first).fire();
            assertSame(first, editor.getPresentation());
            assertNotNull(EditorJobsTest.canvasOf(editor).presentation.getRenderer(node));
            assertNull(toolbarButton(editor, "automatic_layout_tooltip"));
            return null;
        });
    }

    @Test
    public void undoAfterALookAtAnotherTabTakesBackTheChangeBeforeIt() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            Presentation first = project.getAnyPresentation();
            Presentation second = addPresentation(project, "Second");
            PresentationEditor editor = openInMainWindow(project);
            // With the undo stacks cleared, the removal below is the only step Undo can take back.
            DatabaseSession.getInstance().clearStacks();
            PresentationObject node = EditorJobsTest.objectsOf(first, "NE_NODE").get(1);
            editor.removeRenderedObject(EditorJobsTest.canvasOf(editor).presentation.getRenderer(node));

            // switching lays the presentations out, which is no step that Undo takes back
            tab(editor, second).fire();
            tab(editor, first).fire();
            EditorJobsTest.button(editor, "undo_tooltip").fire();
            // Both the stored object and the canvas are checked, so the undo must reach the
            // database and the redraw alike.
            assertFalse(node.isDeleted());
            assertNotNull(EditorJobsTest.canvasOf(editor).presentation.getRenderer(node));
            return null;
        });
    }

    @Test
    public void theCurrentTabEditsNameAndDescription() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = openInMainWindow(project);
            Presentation presentation = editor.getPresentation();
            // runs inside the dialog's wait: fill in both fields and press OK
            Platform.runLater(() -> {
                // The window list is copied first, because pressing OK closes the dialog's window
                // and would change the live list during the loop.
                for (Window w : new ArrayList<Window>(Window.getWindows())) {
                    if (w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                        DialogPane pane = (DialogPane) w.getScene().getRoot();
                        ((TextField) pane.lookup(".text-field")).setText("Renamed");
                        ((TextArea) pane.lookup(".text-area")).setText("Shown in the footer");
                        ((Button) pane.lookupButton(ButtonType.OK)).fire();
                    }
                }
            });
            // Firing the tab of the presentation already shown opens the dialog; the task queued
            // above runs while the dialog waits and answers it.
            tab(editor, presentation).fire();

            // Refreshing from the entity manager makes the assertions check the stored values, not
            // only the in-memory object.
            DatabaseSession.getInstance().entityManager.refresh(presentation);
            assertEquals("Renamed", presentation.getName());
            assertEquals("Shown in the footer", presentation.getInformation());
            assertEquals("Renamed", tab(editor, presentation).getText());
            return null;
        });
    }

    @Test
    public void zoomButtonsScaleTheCanvasAndTheScrolledArea() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = openInMainWindow(EditorJobsTest.sample());
            PresentationScrollPane pane = EditorJobsTest.paneOf(editor);
            PresentationCanvas canvas = pane.canvas;
            // The width is taken at the starting scale and used as the base for both checks below.
            double width = canvas.getLayoutBounds().getWidth();

            toolbarButton(editor, "scale_up_tooltip").fire();
            // One step up gives 1.25. Two steps down then give 1.0 and 0.8, so each step
            // multiplies or divides by 1.25.
            assertEquals(1.25, canvas.getScale(), 1e-9);
            // the scrolled content grows with the drawing, margins included
            assertEquals(1.25 * width + 2 * PresentationScrollPane.MARGIN, pane.getContent().prefWidth(-1), 1.0);

            toolbarButton(editor, "scale_down_tooltip").fire();
            toolbarButton(editor, "scale_down_tooltip").fire();
            assertEquals(0.8, canvas.getScale(), 1e-9);
            assertEquals(0.8 * width, canvas.getBoundsInParent().getWidth(), 1.0);
            return null;
        });
    }

    @Test
    public void theCanvasKeepsTheSizeOfTheDrawingThroughADragWithSnapping() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = openInMainWindow(EditorJobsTest.sample());
            PresentationScrollPane pane = EditorJobsTest.paneOf(editor);
            PresentationCanvas canvas = pane.canvas;
            ConnectorRenderer2 node = (ConnectorRenderer2) canvas.presentation.getRenderer(
                    EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").get(0));
            float target = EditorJobsTest.maxTargetX(pane, node);
            // Before any drag, the canvas is as wide as the presentation's drawing, within 10
            // units.
            double width = canvas.presentation.getBounds().getWidth();
            assertEquals(width, canvas.getLayoutBounds().getWidth(), 10.0);

            FloatRect b = node.getViewBounds();
            Event.fireEvent(pane, EditorJobsTest.mouse(MouseEvent.MOUSE_PRESSED, EditorJobsTest.scenePoint(pane, b.centerX(), b.centerY())));
            // The drag to target + 15 lies inside the 20-unit snap window, so the vertical guide
            // must appear.
            Event.fireEvent(pane, EditorJobsTest.mouse(MouseEvent.MOUSE_DRAGGED, EditorJobsTest.scenePoint(pane, target + 15, b.centerY())));
            // while it snaps, the guide lies on the line snapped to, through the layout's translation
            assertTrue(canvas.snapState.verticalGuide.isVisible());
            // The guide's start is mapped to parent coordinates and compared with the snapped line
            // mapped the same way, so a translation applied by the layout cannot make them differ.
            assertEquals(canvas.toParentPoint(new MutablePoint(target, 0)).x,
                    canvas.localToParent(canvas.snapState.verticalGuide.getStartX(), 0).getX(), 1.0);
            Event.fireEvent(pane, EditorJobsTest.mouse(MouseEvent.MOUSE_RELEASED, EditorJobsTest.scenePoint(pane, target + 15, b.centerY())));
            // after the release the guides are hidden and the canvas is as large as the drawing
            assertFalse(canvas.snapState.verticalGuide.isVisible());
            assertEquals(canvas.presentation.getBounds().getWidth(), canvas.getLayoutBounds().getWidth(), 10.0);
            return null;
        });
    }

    @Test
    public void theDrawingOfADraggedEpcFunctionFollowsThePointer() throws Exception {
        // The EPC sample is loaded before fx, outside the block the other tests run in.
        Project project = ExportCsvTest.sample("epk_sample.cubettoxml");
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = openInMainWindow(project);
            PresentationScrollPane pane = EditorJobsTest.paneOf(editor);
            PresentationCanvas canvas = pane.canvas;
            ConnectorRenderer2 node = (ConnectorRenderer2) canvas.presentation.getRenderer(
                    EditorJobsTest.objectsOf(editor.getPresentation(), "EPK_FUNCTION").get(0));
            FloatRect b = node.getViewBounds();
            Point2D press = EditorJobsTest.scenePoint(pane, b.centerX(), b.centerY());
            Event.fireEvent(pane, EditorJobsTest.mouse(MouseEvent.MOUSE_PRESSED, press));
            // The pointer moves 150 units right and 170 down in scene coordinates, with no release
            // yet.
            Event.fireEvent(pane, EditorJobsTest.mouse(MouseEvent.MOUSE_DRAGGED, press.add(150, 170)));
            // the function outline is built anew on each use, yet its drawn nodes are found and moved
            float shift = node.getViewBounds().left - b.left;
            int moved = 0;
            for (Node n : canvas.getChildren()) {
                if (node.getNodeTag().equals(n.getId())) {
                    assertEquals(shift, n.getLayoutX(), 1.0);
                    moved++;
                }
            }
            Event.fireEvent(pane, EditorJobsTest.mouse(MouseEvent.MOUSE_RELEASED, press.add(150, 170)));
            // A 150-unit drag must move the function more than 100 units; a snap may take part of
            // it, but it must not stay put.
            assertTrue(shift > 100);
            assertTrue(moved > 0);
            return null;
        });
    }

    @Test
    public void descriptionButtonDrawsTheObjectsDescriptions() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            describe(EditorJobsTest.objectsOf(project.getAnyPresentation(), "NE_NODE").get(0), "Checked daily");
            PresentationEditor editor = openInMainWindow(project);
            // the empty undo history an opened editor starts with
            DatabaseSession.getInstance().clearStacks();
            PresentationScrollPane pane = EditorJobsTest.paneOf(editor);
            assertFalse(showsText(pane.canvas, "Checked daily"));
            // An image rendered before the toggle serves as the baseline for the export check
            // below.
            Image plain = pane.renderImage(null);

            Button off = toolbarButton(editor, "description");
            off.fire();
            assertTrue(pane.canvas.previewMode);
            assertTrue(showsText(pane.canvas, "Checked daily"));
            // Toggling descriptions is a view change only, so nothing enters the undo history.
            assertFalse(DatabaseSession.getInstance().canUndo());
            // the toolbar is built again with the icon of the new state, and the image export
            // draws the description too
            assertNotSame(off, toolbarButton(editor, "description"));
            assertFalse(sameImage(plain, pane.renderImage(null)));

            toolbarButton(editor, "description").fire();
            assertFalse(pane.canvas.previewMode);
            assertFalse(showsText(pane.canvas, "Checked daily"));
            return null;
        });
    }

    @Test
    public void presentationPdfIsOnePageWithFooterAndDescriptions() throws Exception {
        Project project = EditorJobsTest.sample();
        Presentation main = project.getAnyPresentation();
        addPresentation(project, "Second");
        describe(EditorJobsTest.objectsOf(main, "NE_NODE").get(0), "Checked daily");
        DatabaseSession.getInstance().runInTransaction(() -> {
            project.setName("Order handling");
            main.setName("Overview");
            main.setInformation("Presentation notes");
            main.update();
        });
        // A fresh temporary directory keeps the PDF from colliding with files of earlier runs.
        File file = new File(Files.createTempDirectory("fentaro-view-pdf").toFile(), "overview.pdf");
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = openInMainWindow(project);
            toolbarButton(editor, "description").fire();
            // what the "presentation_pdf" item does with the chosen file
            PdfDocument pdf = new PdfDocument(new BufferedOutputStream(new FileOutputStream(file)));
            // The canvas's preview mode, turned on by the description button above, is passed
            // along, so the descriptions are written into the PDF too.
            PresentationExporter.writePresentation(editor.getPresentation(), pdf, new AttributeHolder(),
                    EditorJobsTest.canvasOf(editor).previewMode);
            pdf.finish();
            return null;
        });

        String info = PdfLayerTest.poppler("pdfinfo", file.getPath());
        Assume.assumeTrue(info != null);
        // With (?s) the dot also matches line breaks. The line must read "Pages:" followed by
        // spaces, exactly 1 and a newline, so 10 pages would not match.
        assertTrue(info, info.matches("(?s).*Pages: +1\\n.*"));
        String text = PdfLayerTest.poppler("pdftotext", file.getPath(), "-");
        // The strings expected are the presentation name, the project name, the presentation's
        // information and the node's description.
        for (String expected : new String[] {"Overview", "Order handling", "Presentation notes", "Checked daily"}) {
            assertTrue(text, text.contains(expected));
        }
    }
}
