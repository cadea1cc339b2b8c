/*
 * JUnit tests for the rules beneath the editor's jobs, each run on the nodes-and-edges sample
 * opened in a PresentationEditor. Each test body runs through EditorJobsTest.fx and returns null.
 * The class reuses EditorJobsTest's one-time home setup and its per-test cleanup. offeredKeys
 * builds an insert dialog for a target and a property renderer and collects the type keys its
 * panel lists. select adds a SelectionOverlay to the scroll pane's content and shows it at a
 * point, and hasOverlay scans that content for one.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the editor's jobs: what the insert dialog offers, click versus drag and the
 * snapping distance, and the guards deciding which handles a selection gets and where a connector
 * end may be moved.
 */
public class EditorRulesTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // Delegates to EditorJobsTest, so this class starts from the same prepared home as the
        // other editor tests; it runs once, before any test here.
        EditorJobsTest.freshHome();
    }

    @After
    public void endOpenTransaction() {
        // A throwaway EditorJobsTest instance is made only to run its per-test cleanup after every
        // test of this class.
        new EditorJobsTest().endOpenTransaction();
    }

    /**
     * A null target or property passes a null renderer to showDialog, which stands for a click on
     * empty canvas. Only ObjectRelation rows count; other row kinds are skipped, so an empty list
     * means no type is offered. The keys are added inside the transaction and read after it ends.
     */
    private static List<?> offeredKeys(PresentationEditor editor, PresentationObject target, PresentationObject property) {
        List<String> keys = new ArrayList<String>();
        DatabaseSession.getInstance().runInTransaction(() -> {
            Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
            // The dialog is the scene of a fresh ObjectInsertDialogHost, cast to
            // ObjectInsertDialog.
            ObjectInsertDialog dialog = (ObjectInsertDialog) new ObjectInsertDialogHost().getScene();
            dialog.showDialog(null, target == null ? null : layouter.getRenderer(target),
                    property == null ? null : layouter.getRenderer(property), EditorJobsTest.canvasOf(editor), false);
            // The panel is read as the centre of the dialog's BorderPane root; the casts fail if
            // that layout changes.
            ObjectInsertPanel panel = (ObjectInsertPanel) ((BorderPane) dialog.getRoot()).getCenter();
            for (int i = 0; i < panel.getListModel().getRowCount(); i++) {
                Object row = panel.getListModel().getRow(i);
                if (row instanceof ObjectRelation) {
                    // The key compared in the tests is the type's "key" name, such as NE_NODE or
                    // NE_EDGE.
                    keys.add(((ObjectRelation) row).objectType.getName("key"));
                }
            }
        });
        return keys;
    }

    @Test
    public void insertDialogOffersNodesFreelyAndEdgesOnlyBetweenNodes() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(EditorJobsTest.sample());
            Presentation presentation = editor.getPresentation();
            List<PresentationObject> nodes = EditorJobsTest.objectsOf(presentation, "NE_NODE");
            PresentationObject edge = EditorJobsTest.objectsOf(presentation, "NE_EDGE").get(0);

            // a click on empty canvas: node types only, a connector needs two ends
            List<?> free = offeredKeys(editor, null, null);
            assertTrue(free.contains("NE_NODE"));
            assertFalse(free.contains("NE_EDGE"));
            // the edge handle released on another node offers the edge, released on an edge nothing
            assertTrue(offeredKeys(editor, nodes.get(0), nodes.get(2)).contains("NE_EDGE"));
            // Here the property is an edge, not a node, so the rule leaves not a single
            // ObjectRelation row.
            assertTrue(offeredKeys(editor, nodes.get(0), edge).isEmpty());
            return null;
        });
    }

    @Test
    public void aClickOpensHandlesAndADragSnapsWithinTwentyUnits() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = EditorJobsTest.open(project);
            Presentation presentation = editor.getPresentation();
            PresentationScrollPane pane = EditorJobsTest.paneOf(editor);
            PresentationObject po = EditorJobsTest.objectsOf(presentation, "NE_NODE").get(0);

            // a move of one unit is a click: no drag, the handles open instead
            ConnectorRenderer2 node = (ConnectorRenderer2) pane.canvas.presentation.getRenderer(po);
            // The start is the node's centre in view coordinates; later drags are given as
            // absolute x values relative to it.
            float start = node.getViewBounds().centerX();
            EditorJobsTest.drag(pane, node, start + 1);
            // After the one-unit move the layout mode is still 0, and the overlay's presence shows
            // the press was taken as a click.
            assertEquals(Integer.valueOf(0), presentation.getLayoutMode());
            assertTrue(hasOverlay(pane));
            // while the handles are shown nothing drags, and the release closes them
            assertEquals(start, EditorJobsTest.drag(pane, node, start + 30).centerX(), 0.01f);
            assertFalse(hasOverlay(pane));

            // within 20 units of another centre the node snaps, beyond it follows the mouse
            node = (ConnectorRenderer2) pane.canvas.presentation.getRenderer(po);
            float target = EditorJobsTest.maxTargetX(pane, node);
            // The two drops bracket the snapping distance. At target + 19 the centre lands on
            // target within 0.5. At target + 21 it stays at target + 21, so the threshold lies
            // between 19 and 21 units.
            assertEquals(target, EditorJobsTest.drag(pane, node, target + 19).centerX(), 0.5f);
            node = (ConnectorRenderer2) pane.canvas.presentation.getRenderer(po);
            target = EditorJobsTest.maxTargetX(pane, node);
            assertEquals(target + 21, EditorJobsTest.drag(pane, node, target + 21).centerX(), 0.5f);
            return null;
        });
    }

    /**
     * Only direct children of the pane's content are searched, which is where select and a click
     * put the overlay.
     */
    private static boolean hasOverlay(PresentationScrollPane pane) {
        for (javafx.scene.Node n : ((Pane) pane.getContent()).getChildren()) {
            if (n instanceof SelectionOverlay) {
                return true;
            }
        }
        return false;
    }

    /**
     * The overlay is added to the content before showFor. It stays there until the test calls
     * hide.
     */
    private static SelectionOverlay select(PresentationEditor editor, MutablePoint at) {
        PresentationScrollPane pane = EditorJobsTest.paneOf(editor);
        SelectionOverlay overlay = new SelectionOverlay();
        ((Pane) pane.getContent()).getChildren().add(overlay);
        overlay.showFor(pane.canvas, editor, at);
        return overlay;
    }

    @Test
    public void handlesFollowTheSelectedRenderer() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(EditorJobsTest.sample());
            Presentation presentation = editor.getPresentation();
            Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
            List<PresentationObject> nodes = EditorJobsTest.objectsOf(presentation, "NE_NODE");

            // a node: the connect handle, no connector ends
            FloatRect b = layouter.getRenderer(nodes.get(0)).getBounds();
            SelectionOverlay onNode = select(editor, new MutablePoint(b.centerX(), b.centerY()));
            assertSame(layouter.getRenderer(nodes.get(0)), onNode.renderer);
            assertNotNull(onNode.edgeHandle);
            assertNull(onNode.moveHandle);
            onNode.hide();

            // a connector: both end handles
            ConnectorRenderer first = (ConnectorRenderer) layouter.getRenderer(EditorJobsTest.objectsOf(presentation, "NE_EDGE").get(0));
            List<MutablePoint> route = first.getPoints();
            // The midpoint of the first two route points lands on the connector's first segment
            // rather than on a node, so the connector is what gets selected.
            MutablePoint mid = new MutablePoint((route.get(0).x + route.get(1).x) / 2, (route.get(0).y + route.get(1).y) / 2);
            SelectionOverlay onEdge = select(editor, mid);
            assertTrue(onEdge.renderer instanceof ConnectorRenderer);
            ConnectorRenderer edge = (ConnectorRenderer) onEdge.renderer;
            assertNotNull(onEdge.edgeHandle);
            assertNotNull(onEdge.moveHandle);

            // the end may move to another node, not onto its own end nor nowhere
            PresentationObject drain = edge.getTargetObject(edge.presentationObject);
            PresentationObject other = null;
            // The loop keeps the last node that is neither the connector's source nor its target,
            // so the sample needs at least three nodes.
            for (PresentationObject n : nodes) {
                if (n != drain && n != edge.getSourceObject(edge.presentationObject)) {
                    other = n;
                }
            }
            assertFalse(onEdge.canConnectReversed(edge, layouter.getRenderer(drain)));
            assertTrue(onEdge.canConnectReversed(edge, layouter.getRenderer(other)));
            assertFalse(onEdge.canConnectReversed(edge, null));
            return null;
        });
    }
}
