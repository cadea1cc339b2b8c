/*
 * Drives the editor on the FX thread through EditorJobsTest helpers. Each test opens a sample and
 * clears the stacks. It then performs a connector job, either through the insert dialog or by
 * firing synthetic mouse events at the selection overlay's handles. Afterwards it checks the
 * stored source and target links, the redrawn route ends, and that one undo press restores the
 * links. The helpers here find connectors and objects by name, lay the editor out so the overlay
 * gets real sizes, and turn a target box into a drag of a handle.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connector handles of the editor's selection overlay on the nodes-and-edges sample
 * (Node 1 -> Node 2 -> Node 3): split (J36), re-route an end (J37) and flip (J38). Each job changes
 * the stored links, the redrawn connector follows them, and one undo takes the whole job back.
 */
public class EditorConnectorJobsTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // Shares EditorJobsTest's one-time setup of the home directory and the FX platform.
        EditorJobsTest.freshHome();
    }

    @After
    public void endOpenTransaction() {
        // Ends any transaction a test left open, so that it does not carry into the next test.
        new EditorJobsTest().endOpenTransaction();
    }

    static Layouter2 layouter(PresentationEditor editor) {
        // The canvas's presentation field holds the layouter that owns the renderers.
        return EditorJobsTest.canvasOf(editor).presentation;
    }

    /** The connector drawn for the edge leaving the node named name. */
    static ConnectorRenderer edgeFrom(PresentationEditor editor, String name) {
        // Returns the first NE_EDGE whose source object carries the given name, or null when none
        // does; if several edges leave the same node, only the first found is returned.
        for (PresentationObject po : EditorJobsTest.objectsOf(editor.getPresentation(), "NE_EDGE")) {
            ConnectorRenderer r = (ConnectorRenderer) layouter(editor).getRenderer(po);
            if (name.equals(r.getSourceObject(po).getObject().getName())) {
                return r;
            }
        }
        return null;
    }

    static PresentationObject objectNamed(PresentationEditor editor, String name) {
        for (PresentationObject po : editor.getPresentation().getPresentationObjects()) {
            if (name.equals(po.getObject().getName())) {
                // The first object with that name wins; objects are compared by the name of their
                // model object.
                return po;
            }
        }
        return null;
    }

    /** What the pane does on a click at a model point: the overlay on the content, shown there. */
    static SelectionOverlay select(PresentationEditor editor, MutablePoint at) {
        PresentationScrollPane pane = EditorJobsTest.paneOf(editor);
        // the layout pass a shown window runs: the content and the handles get their sizes
        editor.applyCss();
        editor.layout();
        Pane content = (Pane) pane.getContent();
        SelectionOverlay overlay = new SelectionOverlay();
        // The content size is floored to whole pixels, for example 812.6 becomes 812.
        overlay.boundsRect.setWidth(Math.floor(content.getWidth()));
        overlay.boundsRect.setHeight(Math.floor(content.getHeight()));
        content.getChildren().add(overlay);
        // showFor decides which renderer the overlay is for, which is read back as
        // overlay.renderer.
        overlay.showFor(pane.canvas, editor, at);
        // A second CSS and layout pass runs after the overlay is added, so its handles get their
        // sizes and positions too.
        editor.applyCss();
        editor.layout();
        return overlay;
    }

    static SelectionOverlay select(PresentationEditor editor, ConnectorRenderer connector) {
        List<MutablePoint> route = connector.getPoints();
        // Selects at the midpoint of the route's first segment: for example, points (0,0) and
        // (100,40) give (50,20), a point on the connector rather than inside an end node.
        SelectionOverlay overlay = select(editor, new MutablePoint((route.get(0).x + route.get(1).x) / 2, (route.get(0).y + route.get(1).y) / 2));
        assertSame(connector, overlay.renderer);
        return overlay;
    }

    /** Drags the handle until the point it probes (20 px above it) lies on the centre of target, and releases. */
    static void dragOnto(PresentationEditor editor, WobbleButton handle, FloatRect target) {
        // Converts the target's centre from model coordinates into the canvas parent's
        // coordinates, the frame the handle's layout position is in.
        MutablePoint onTarget = EditorJobsTest.canvasOf(editor).toParentPoint(new MutablePoint(target.centerX(), target.centerY()));
        Point2D press = sceneOf(handle);
        // On x, the drag moves the handle's centre onto the target: for example, a handle at
        // layoutX 100 and 20 wide has its centre at 110, so a target at 300 means a drag of 190.
        // On y, it moves the handle's top to 20 below the target centre, so that the probed point
        // lands on the centre.
        Point2D to = new Point2D(press.getX() + onTarget.x - (handle.getLayoutX() + handle.getWidth() / 2),
                press.getY() + onTarget.y + 20 - handle.getLayoutY());
        // Press, a single drag and release are fired directly at the handle, with no real pointer
        // involved.
        Event.fireEvent(handle, EditorJobsTest.mouse(MouseEvent.MOUSE_PRESSED, press));
        Event.fireEvent(handle, EditorJobsTest.mouse(MouseEvent.MOUSE_DRAGGED, to));
        Event.fireEvent(handle, EditorJobsTest.mouse(MouseEvent.MOUSE_RELEASED, to));
    }

    static List<WobbleButton> handles(SelectionOverlay overlay) {
        List<WobbleButton> result = new ArrayList<WobbleButton>();
        for (Node n : overlay.getChildren()) {
            if (n instanceof WobbleButton) {
                result.add((WobbleButton) n);
            }
        }
        return result;
    }

    static Point2D sceneOf(WobbleButton handle) {
        // The handle's centre in scene coordinates, where the synthetic mouse events are placed.
        return handle.localToScene(handle.getWidth() / 2, handle.getHeight() / 2);
    }

    static boolean contains(FloatRect r, MutablePoint p) {
        // One pixel of slack on every side, so a route end on the border, or rounded just outside
        // it, still counts as inside.
        return p.x >= r.left - 1 && p.x <= r.right + 1 && p.y >= r.top - 1 && p.y <= r.bottom + 1;
    }

    @Test
    public void splitPutsANewNodeBetweenTheEnds() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(EditorJobsTest.sample());
            Presentation presentation = editor.getPresentation();
            ConnectorRenderer edge = edgeFrom(editor, "Node 1");
            PresentationObject edgeObject = edge.presentationObject;
            PresentationObject node1 = objectNamed(editor, "Node 1");
            PresentationObject node2 = objectNamed(editor, "Node 2");
            int nodes = EditorJobsTest.objectsOf(presentation, "NE_NODE").size();
            // Starting from cleared stacks, the single undo later has only this job to take back.
            DatabaseSession.getInstance().clearStacks();

            // what onSplitClicked hands to showRendererDialog, with the row click in place of the wait
            PresentationObjectRenderer in = layouter(editor).rendererFor(edge.getInputObject(edgeObject));
            PresentationObjectRenderer out = layouter(editor).rendererFor(edge.getOutputObject(edgeObject));
            DatabaseSession.getInstance().runInTransaction(() -> {
                ObjectInsertDialog dialog = (ObjectInsertDialog) new ObjectInsertDialogHost().getScene();
                dialog.showDialog(edge, in, out, EditorJobsTest.canvasOf(editor), false);
                ObjectInsertPanel panel = (ObjectInsertPanel) ((BorderPane) dialog.getRoot()).getCenter();
                // Locates the NE_NODE row of the panel; clicking it performs the insert inside
                // this transaction.
                int row = EditorJobsTest.rowOf(panel, "NE_NODE");
                assertTrue(row >= 0);
                panel.handleItemClick(row);
            });

            List<PresentationObject> after = EditorJobsTest.objectsOf(presentation, "NE_NODE");
            assertEquals(nodes + 1, after.size());
            // The new node is taken to be the last NE_NODE in presentation order.
            PresentationObject child = after.get(after.size() - 1);
            // the old edge now ends at the new node, and a new edge runs from it to the old target
            ConnectorRenderer first = (ConnectorRenderer) layouter(editor).getRenderer(edgeObject);
            assertSame(node1, first.getSourceObject(edgeObject));
            assertSame(child, first.getTargetObject(edgeObject));
            ConnectorRenderer second = null;
            // Scans every edge, keeping the last one whose source is the new node.
            for (PresentationObject po : EditorJobsTest.objectsOf(presentation, "NE_EDGE")) {
                ConnectorRenderer r = (ConnectorRenderer) layouter(editor).getRenderer(po);
                if (r.getSourceObject(po) == child) {
                    second = r;
                }
            }
            assertNotNull(second);
            assertSame(node2, second.getTargetObject(second.presentationObject));
            // drawn: the new node stands where the first edge ends
            FloatRect childBounds = layouter(editor).getRenderer(child).getBounds();
            // Both route ends at the new node must touch its drawn bounds, within the one-pixel
            // slack of contains.
            assertTrue(contains(childBounds, first.getEndPoint()));
            assertTrue(contains(childBounds, second.getStartPoint()));

            // one undo takes the whole split back
            EditorJobsTest.button(editor, "undo_tooltip").fire();
            // Undo flags the created node and the created edge as deleted, and points the original
            // edge at Node 2 again.
            assertTrue(child.isDeleted());
            assertTrue(second.presentationObject.isDeleted());
            assertSame(node2, ((ConnectorRenderer) layouter(editor).getRenderer(edgeObject)).getTargetObject(edgeObject));
            return null;
        });
    }

    @Test
    public void draggedEndHandleReroutesTheConnector() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(EditorJobsTest.sample());
            ConnectorRenderer edge = edgeFrom(editor, "Node 1");
            PresentationObject edgeObject = edge.presentationObject;
            PresentationObject node2 = objectNamed(editor, "Node 2");
            PresentationObject node3 = objectNamed(editor, "Node 3");
            // The number of stored properties on Node 2 before the move; after the re-route it
            // must be exactly one lower, the incoming link it lost.
            int node2Links = node2.getPresentationProperties().size();
            DatabaseSession.getInstance().clearStacks();

            // the end handle is dropped on Node 3
            SelectionOverlay overlay = select(editor, edge);
            // The handle is dropped on the centre of Node 3's current drawn bounds.
            dragOnto(editor, overlay.moveHandle, layouter(editor).getRenderer(node3).getBounds());

            // stored: the edge ends at Node 3, Node 2 lost its incoming link
            ConnectorRenderer drawn = (ConnectorRenderer) layouter(editor).getRenderer(edgeObject);
            assertSame(node3, drawn.getTargetObject(edgeObject));
            assertEquals(node2Links - 1, node2.getPresentationProperties().size());
            // The overlay is hidden after the drop.
            assertFalse(overlay.isVisible());
            // drawn to Node 3
            assertTrue(contains(layouter(editor).getRenderer(node3).getBounds(), drawn.getEndPoint()));

            EditorJobsTest.button(editor, "undo_tooltip").fire();
            assertSame(node2, ((ConnectorRenderer) layouter(editor).getRenderer(edgeObject)).getTargetObject(edgeObject));
            assertEquals(node2Links, node2.getPresentationProperties().size());

            // the move handle of a mind map topic's tail, dropped on another topic, changes its parent
            editor = EditorJobsTest.open(ExportCsvTest.sample("mindmap2_sample.cubettoxml"));
            PresentationObject topic1 = objectNamed(editor, "Topic 1");
            PresentationObject topic2 = objectNamed(editor, "Topic 2");
            FloatRect b = layouter(editor).getRenderer(topic2).getBounds();
            // Selecting at the centre of Topic 2's box must yield an overlay with a move handle.
            overlay = select(editor, new MutablePoint(b.centerX(), b.centerY()));
            assertNotNull(overlay.moveHandle);
            dragOnto(editor, overlay.moveHandle, layouter(editor).getRenderer(topic1).getBounds());
            // After the drop, Topic 2 has exactly one stored property, and its destination is
            // Topic 1.
            assertEquals(1, topic2.getPresentationProperties().size());
            assertSame(topic1, topic2.getPresentationProperties().get(0).getDestination().getPresentationObject());
            return null;
        });
    }

    @Test
    public void flipHandleTurnsTheConnectorAround() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(EditorJobsTest.sample());
            ConnectorRenderer edge = edgeFrom(editor, "Node 1");
            PresentationObject edgeObject = edge.presentationObject;
            PresentationObject node1 = objectNamed(editor, "Node 1");
            PresentationObject node2 = objectNamed(editor, "Node 2");
            DatabaseSession.getInstance().clearStacks();

            // the row under the connector: trash, split, flip, edit between the two end handles
            SelectionOverlay overlay = select(editor, edge);
            List<WobbleButton> handles = handles(overlay);
            // Six handles in child order: end handle, trash, split, flip, edit, end handle, which
            // puts flip at index 3.
            assertEquals(6, handles.size());
            WobbleButton flip = handles.get(3);
            Point2D at = sceneOf(flip);
            // A press and a release at the same scene point act as a click on the flip handle.
            Event.fireEvent(flip, EditorJobsTest.mouse(MouseEvent.MOUSE_PRESSED, at));
            Event.fireEvent(flip, EditorJobsTest.mouse(MouseEvent.MOUSE_RELEASED, at));

            ConnectorRenderer drawn = (ConnectorRenderer) layouter(editor).getRenderer(edgeObject);
            assertSame(node2, drawn.getSourceObject(edgeObject));
            assertSame(node1, drawn.getTargetObject(edgeObject));
            // Still two links after the flip: the ends are swapped, not added.
            assertEquals(2, edgeObject.getPresentationProperties().size());
            assertTrue(contains(layouter(editor).getRenderer(node2).getBounds(), drawn.getStartPoint()));
            // Reloading the edge from the entity manager makes the next check read the stored
            // state, not only the in-memory object.
            DatabaseSession.getInstance().entityManager.refresh(edgeObject);
            assertSame(node2, drawn.getSourceObject(edgeObject));

            EditorJobsTest.button(editor, "undo_tooltip").fire();
            assertSame(node1, ((ConnectorRenderer) layouter(editor).getRenderer(edgeObject)).getSourceObject(edgeObject));
            // Undo restores the original source without changing the number of links.
            assertEquals(2, edgeObject.getPresentationProperties().size());
            return null;
        });
    }
}
