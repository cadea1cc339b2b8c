/*
 * Drives the node handles of the editor's selection overlay and checks both the stored model and
 * the drawn layout after each tap. select builds an overlay the way a click does, handle finds a
 * button by its position in the ring of handles, and tap fires the release that counts as a tap.
 * add queues a dialog picker before tapping, so the types are chosen while the insert dialog
 * waits. predecessor, source and drain read the chain through the edges' links, frames gathers
 * drawn node bounds for overlap checks, and every test runs its body through EditorJobsTest.fx.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The node handles of the editor's selection overlay on the nodes-and-edges sample (a chain
 * Node 1 → Node 2 → Node 3): Add chains an edge and the next node (J34; the next node of a member of a BPMN
 * lane or pool, a swim lane or a UML partition joins it; on the mind map a subtopic), Up moves a node one place up
 * the chain (J39), Copy duplicates it as a new object of the same type (J40). Handles are tapped with
 * a mouse release, as DragController reports taps.
 */
public class EditorNodeJobsTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // Reuses EditorJobsTest's one-time set-up, so this class starts from the same state as
        // that one.
        EditorJobsTest.freshHome();
    }

    @After
    public void endOpenTransaction() {
        // Runs EditorJobsTest's per-test clean-up on a throwaway instance, since that method is
        // not static.
        new EditorJobsTest().endOpenTransaction();
    }

    /** The overlay as a click on the node opens it, spread over the content pane. */
    static SelectionOverlay select(PresentationEditor editor, PresentationObject po) {
        PresentationScrollPane pane = EditorJobsTest.paneOf(editor);
        SelectionOverlay overlay = new SelectionOverlay();
        Pane content = (Pane) pane.getContent();
        // CSS and layout are applied first so the content pane reports its real size; before that,
        // its width and height can still be zero and the overlay would cover nothing.
        editor.applyCss();
        editor.layout();
        overlay.boundsRect.setWidth(Math.floor(content.getWidth()));
        overlay.boundsRect.setHeight(Math.floor(content.getHeight()));
        content.getChildren().add(overlay);
        FloatRect b = pane.canvas.presentation.getRenderer(po).getBounds();
        // The click point is the centre of the node's drawn bounds, which lies inside the node
        // whatever its size.
        overlay.showFor(pane.canvas, editor, new MutablePoint(b.centerX(), b.centerY()));
        return overlay;
    }

    /** The handle at the given corner or edge midpoint of the handle box: col/row 0, 1, 2. */
    static WobbleButton handle(SelectionOverlay overlay, int col, int row) {
        List<WobbleButton> handles = new ArrayList<WobbleButton>();
        // The extremes start at opposite ends of the double range, so the first handle sets all
        // four.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Node n : overlay.getChildren()) {
            if (n instanceof WobbleButton) {
                handles.add((WobbleButton) n);
                minX = Math.min(minX, n.getLayoutX());
                maxX = Math.max(maxX, n.getLayoutX());
                minY = Math.min(minY, n.getLayoutY());
                maxY = Math.max(maxY, n.getLayoutY());
            }
        }
        // Interpolates within the box of handle positions. With minX 10 and maxX 110, col 0, 1 and
        // 2 give x 10, 60 and 110, and row does the same for y.
        double x = minX + (maxX - minX) * col / 2, y = minY + (maxY - minY) * row / 2;
        for (WobbleButton b : handles) {
            // A handle matches if it lies within 1 pixel of the target on both axes. The centre
            // cell is never returned, so handle(overlay, 1, 1) is always null.
            if (Math.abs(b.getLayoutX() - x) < 1 && Math.abs(b.getLayoutY() - y) < 1 && !(col == 1 && row == 1)) {
                return b;
            }
        }
        return null;
    }

    static void tap(WobbleButton b) {
        // The release point is 20,20 in the button's own coordinates, converted to scene
        // coordinates before the event is built.
        Point2D p = b.localToScene(20, 20);
        // Only a release is fired, because a release is what DragController reports as a tap.
        Event.fireEvent(b, EditorJobsTest.mouse(MouseEvent.MOUSE_RELEASED, p));
    }

    static PresentationObject source(PresentationObject edge) {
        // Follows the edge's source link to the node it starts from; drain below follows the other
        // end.
        return ConnectorRenderer.findDestination("NE_EDGE__SOURCE", edge);
    }

    static PresentationObject drain(PresentationObject edge) {
        return ConnectorRenderer.findDestination("NE_EDGE__DRAIN", edge);
    }

    /** The node an edge leads into the given node from, or null. */
    static PresentationObject predecessor(Presentation p, PresentationObject node) {
        // Returns the source of the first edge that drains into node. If several edges come in,
        // only the first found counts, and a node with none gives null.
        for (PresentationObject e : EditorJobsTest.objectsOf(p, "NE_EDGE")) {
            if (drain(e) == node) {
                return source(e);
            }
        }
        return null;
    }

    /** Taps the Add handle of po; inside the dialog's wait, picks each type in turn (the edge, then the node offered next). */
    static void add(PresentationEditor editor, PresentationObject po, String... types) {
        // Queued before the tap so that it runs once the tap has opened the insert dialog and the
        // FX thread is waiting inside it.
        Platform.runLater(() -> {
            // The window list is copied because hiding a window changes the live list while it is
            // being walked.
            for (Window w : new ArrayList<Window>(Window.getWindows())) {
                if (w.getScene() instanceof ObjectInsertDialog) {
                    // The dialog is hidden in every case, so the wait ends and the tap returns
                    // even if a type's row is not found.
                    try {
                        for (String type : types) {
                            // The panel is read again for each type, since each pick changes what
                            // the dialog offers: first the edge, then the next node.
                            ObjectInsertPanel panel = (ObjectInsertPanel) ((BorderPane) w.getScene().getRoot()).getCenter();
                            panel.handleItemClick(EditorJobsTest.rowOf(panel, type));
                        }
                    } finally {
                        ((Stage) w).hide();
                    }
                }
            }
        });
        // the Add handle is made just before the edge handle
        SelectionOverlay overlay = select(editor, po);
        tap((WobbleButton) overlay.getChildren().get(overlay.getChildren().indexOf(overlay.edgeHandle) - 1));
    }

    @Test
    public void addHandleChainsAnEdgeAndTheNextNode() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(EditorJobsTest.sample());
            Presentation presentation = editor.getPresentation();
            PresentationObject n3 = EditorJobsTest.objectsOf(presentation, "NE_NODE").get(2);
            // Empties the undo stacks so that the undo below reverts exactly the add.
            DatabaseSession.getInstance().clearStacks();

            add(editor, n3, "NE_EDGE", "NE_NODE");

            List<PresentationObject> nodes = EditorJobsTest.objectsOf(presentation, "NE_NODE");
            // Three sample nodes plus the one added; the new node comes last in presentation
            // order.
            assertEquals(4, nodes.size());
            PresentationObject next = nodes.get(3);
            assertSame(n3, predecessor(presentation, next));
            // drawn after the layout: the new edge ends on the new node
            Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
            // Index 2 is the third edge; the sample's two edges link Node 1 to 2 and Node 2 to 3.
            PresentationObject edge = EditorJobsTest.objectsOf(presentation, "NE_EDGE").get(2);
            FloatRect b = layouter.getRenderer(next).getBounds();
            assertTrue(EditorConnectorJobsTest.contains(b, ((ConnectorRenderer) layouter.getRenderer(edge)).getEndPoint()));
            // The chain runs downward, so the successor of Node 3 is drawn below it.
            assertTrue(b.centerY() > layouter.getRenderer(n3).getBounds().centerY());

            EditorJobsTest.button(editor, "undo_tooltip").fire();
            // Undo marks the added node deleted again.
            assertTrue(next.isDeleted());
            return null;
        });
    }

    @Test
    public void addHandleOnAMindMapTopicDrawsItsNewSubtopic() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(ExportCsvTest.sample("mindmap2_sample.cubettoxml"));
            PresentationObject topic = EditorConnectorJobsTest.objectNamed(editor, "Main topic");

            // drawn before it is written, when it has no id yet, beside Topic 1 and Topic 2
            add(editor, topic, "MM2_TOPIC");

            PresentationObject next = EditorJobsTest.objectsOf(editor.getPresentation(), "MM2_TOPIC").get(2);
            assertSame(topic, ConnectorRenderer.findDestination("MM2_TOPIC_SOURCE", next));
            Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
            // The subtopic lies wholly to the right of its parent: its left edge is past the
            // topic's right edge.
            assertTrue(layouter.getRenderer(next).getBounds().left > layouter.getRenderer(topic).getBounds().right);
            return null;
        });
    }

    @Test
    public void upHandleMovesTheNodeBeforeItsPredecessor() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(EditorJobsTest.sample());
            Presentation presentation = editor.getPresentation();
            List<PresentationObject> nodes = EditorJobsTest.objectsOf(presentation, "NE_NODE");
            PresentationObject n1 = nodes.get(0), n2 = nodes.get(1), n3 = nodes.get(2);
            assertSame(n1, predecessor(presentation, n2));
            Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
            assertTrue(layouter.getRenderer(n1).getBounds().centerY() < layouter.getRenderer(n2).getBounds().centerY());

            // the middle node of the chain offers Up and Down; Up swaps it with Node 1
            SelectionOverlay overlay = select(editor, n2);
            // Up is the top edge midpoint of the handle ring and Down is the bottom one.
            WobbleButton up = handle(overlay, 1, 0);
            assertNotNull(handle(overlay, 1, 2));
            assertNotNull(up);
            tap(up);

            // After the swap, Node 2 heads the chain, Node 1 follows it and Node 3 follows Node 1.
            // There are still two edges, so the edges are relinked rather than added.
            assertEquals(null, predecessor(presentation, n2));
            assertSame(n2, predecessor(presentation, n1));
            assertSame(n1, predecessor(presentation, n3));
            assertEquals(2, EditorJobsTest.objectsOf(presentation, "NE_EDGE").size());
            // drawn in the new order: Node 2 above Node 1
            layouter = EditorJobsTest.canvasOf(editor).presentation;
            assertTrue(layouter.getRenderer(n2).getBounds().centerY() < layouter.getRenderer(n1).getBounds().centerY());
            assertTrue(layouter.getRenderer(n1).getBounds().centerY() < layouter.getRenderer(n3).getBounds().centerY());
            return null;
        });
    }

    @Test
    public void copyHandleDuplicatesTheNode() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(EditorJobsTest.sample());
            Presentation presentation = editor.getPresentation();
            PresentationObject n2 = EditorJobsTest.objectsOf(presentation, "NE_NODE").get(1);

            // The top-left corner handle is Copy.
            tap(handle(select(editor, n2), 0, 0));

            List<PresentationObject> nodes = EditorJobsTest.objectsOf(presentation, "NE_NODE");
            assertEquals(4, nodes.size());
            PresentationObject copy = nodes.get(3);
            // A new model object is made, not a second symbol of the same object, yet it keeps the
            // symbol type and the name.
            assertNotSame(n2.getObject(), copy.getObject());
            assertSame(n2.getPresentationObjectType(), copy.getPresentationObjectType());
            assertEquals(n2.getObject().getName(), copy.getObject().getName());
            // drawn apart from the original, and stored
            Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
            FloatRect a = layouter.getRenderer(n2).getBounds(), b = layouter.getRenderer(copy).getBounds();
            // At least one coordinate of the two centres differs, so the copy is not drawn exactly
            // on top of the original.
            assertTrue(a.centerX() != b.centerX() || a.centerY() != b.centerY());
            // Reloading the presentation from the database shows that the copy was stored, not
            // only held in memory.
            DatabaseSession.getInstance().entityManager.refresh(presentation);
            assertTrue(presentation.getPresentationObjects().contains(copy));
            return null;
        });
    }

    @Test
    public void addHandleOnALaneMemberPutsTheNextNodeInItsLane() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(ExportCsvTest.sample("bpmn_sample.cubettoxml"));
            Presentation presentation = editor.getPresentation();
            PresentationObject task = EditorConnectorJobsTest.objectNamed(editor, "Task");
            // The lane is found from the task's own placement; the check on its English name pins
            // down the sample's layout.
            PresentationObject sales = SwimlaneRenderer.findSwimlane(task);
            assertEquals("Sales", sales.getObject().getName("en"));

            add(editor, task, "BPMN_SEQUENCE_FLOW", "BPMN_GATEWAY");

            PresentationObject next = EditorJobsTest.objectsOf(presentation, "BPMN_GATEWAY").get(0);
            assertSame(sales, SwimlaneRenderer.findSwimlane(next));
            // drawn inside the lane
            Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
            FloatRect lane = layouter.getRenderer(sales).getBounds(), b = layouter.getRenderer(next).getBounds();
            // Only the new node's centre must lie in the lane frame, not its whole box.
            assertTrue(EditorConnectorJobsTest.contains(lane, new MutablePoint(b.centerX(), b.centerY())));
            return null;
        });
    }

    @Test
    public void addHandleOnAPoolLaneOrPartitionMemberPutsTheNextNodeInIt() throws Exception {
        EditorJobsTest.fx(() -> {
            // sample, presentation type, member, edge, next node, container, its link
            String[][] cases = {
                {"bpmn_sample.cubettoxml", "BPMN_COLLABORATION", "Place order", "BPMN_SEQUENCE_FLOW", "BPMN_ACTIVITY", "Customer", "BPMN_POOL"},
                {"swimlanes_sample.cubettoxml", "SL_PT", "Ship order", "SL_OT_FLOW", "SL_OT_PROCESS", "Warehouse", "SL_PT_LANE"},
                {"uml_sample.cubettoxml", "UML20_ACTIVITY_DIAGRAM", "Ship order", "UML20_FLOW", "UML20_ACTION", "Warehouse", "UML20_PT_PARTITION_OBJECT__PARTITION"}};
            // Each row runs in its own project and editor. The columns are read as the comment
            // above the table lists them.
            for (String[] c : cases) {
                Project project = ExportCsvTest.sample(c[0]);
                PresentationEditor editor = EditorJobsTest.open(project);
                editor.showPresentation(SampleDrawingTest.presentation(project, c[1]));

                add(editor, EditorConnectorJobsTest.objectNamed(editor, c[2]), c[3], c[4]);

                List<PresentationObject> nodes = EditorJobsTest.objectsOf(editor.getPresentation(), c[4]);
                // The newest node of the type is last in its list, and the container is found by
                // its drawn name.
                PresentationObject next = nodes.get(nodes.size() - 1), container = EditorConnectorJobsTest.objectNamed(editor, c[5]);
                // The link named in the last column must lead from the new node's object to the
                // container's object; the sample name serves as the failure message.
                assertSame(c[0], container.getObject(), next.getObject().getFirstObjectValue(c[6], "key"));
                Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
                FloatRect b = layouter.getRenderer(next).getBounds();
                assertTrue(c[0], EditorConnectorJobsTest.contains(layouter.getRenderer(container).getBounds(), new MutablePoint(b.centerX(), b.centerY())));
            }
            return null;
        });
    }

    @Test
    public void addHandleOnAMainProcessAddsATargetAboveIt() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = ExportCsvTest.sample("flow_sample.cubettoxml");
            PresentationEditor editor = EditorJobsTest.open(project);
            editor.showPresentation(SampleDrawingTest.presentation(project, "FC_PROCESS_LANDSCAPE"));
            PresentationObject sell = EditorConnectorJobsTest.objectNamed(editor, "Sell");

            add(editor, sell, "FC_TARGET");

            List<PresentationObject> targets = EditorJobsTest.objectsOf(editor.getPresentation(), "FC_TARGET");
            // The sample's three targets plus the new one.
            assertEquals(4, targets.size());
            PresentationObject added = targets.get(3);
            // The new target is tied to Sell through the main process's targets link.
            assertSame(sell, TargetRenderer.findParentProcess(added, "FC_PT_MAIN_PROCESS__TARGETS"));
            // drawn in the band of targets above the main process
            Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
            // The target's bottom may touch the process's top but not pass it.
            assertTrue(layouter.getRenderer(added).getBounds().bottom <= layouter.getRenderer(sell).getBounds().top);
            return null;
        });
    }

    /** The frames of the nodes drawn in the editor, pools and lanes left out. */
    static java.util.Map<PresentationObject, FloatRect> frames(PresentationEditor editor) {
        // A LinkedHashMap keeps presentation order, so repeated calls list the nodes in the same
        // order.
        java.util.Map<PresentationObject, FloatRect> frames = new java.util.LinkedHashMap<PresentationObject, FloatRect>();
        Layouter2 layouter = EditorJobsTest.canvasOf(editor).presentation;
        for (PresentationObject po : editor.getPresentation().getPresentationObjects()) {
            // Only ConnectorRenderer2 renderers count here. PoolNode ones are left out, since a
            // pool or lane encloses its members and would always fail the overlap check.
            if (!po.isDeleted() && layouter.getRenderer(po) instanceof ConnectorRenderer2 && !(layouter.getRenderer(po) instanceof PoolNode)) {
                frames.put(po, ((ConnectorRenderer2) layouter.getRenderer(po)).getViewBounds());
            }
        }
        return frames;
    }

    /**
     * Three successors added in turn from Task of the BPMN sample, dragged within its lane Sales
     * first or not, each join Sales and lie clear of every other node; the successors added
     * before keep their places.
     */
    @Test
    public void addHandleThriceFromOneNodePutsTheSuccessorsApart() throws Exception {
        // The whole scenario runs twice, once on the sample as loaded and once after dragging
        // Task, each time on a fresh sample inside its own FX call.
        for (boolean dragged : new boolean[] {false, true}) {
            EditorJobsTest.fx(() -> {
                PresentationEditor editor = EditorJobsTest.open(ExportCsvTest.sample("bpmn_sample.cubettoxml"));
                PresentationObject task = EditorConnectorJobsTest.objectNamed(editor, "Task");
                PresentationObject sales = SwimlaneRenderer.findSwimlane(task);
                if (dragged) {
                    PresentationScrollPane pane = EditorJobsTest.paneOf(editor);
                    ConnectorRenderer2 node = (ConnectorRenderer2) pane.canvas.presentation.getRenderer(task);
                    // Moves Task 60 right and 40 down from its centre, so the successors must
                    // follow its new place.
                    EditorJobsTest.drag(pane, node, node.getViewBounds().centerX() + 60, node.getViewBounds().centerY() + 40);
                }
                List<PresentationObject> added = new ArrayList<PresentationObject>();
                for (int n = 0; n < 3; n++) {
                    // Frames are taken before each add so that the earlier successors can be
                    // compared after it.
                    java.util.Map<PresentationObject, FloatRect> before = frames(editor);
                    add(editor, task, "BPMN_SEQUENCE_FLOW", "BPMN_ACTIVITY");
                    List<PresentationObject> activities = EditorJobsTest.objectsOf(editor.getPresentation(), "BPMN_ACTIVITY");
                    PresentationObject next = activities.get(activities.size() - 1);
                    assertSame(sales, SwimlaneRenderer.findSwimlane(next));
                    java.util.Map<PresentationObject, FloatRect> after = frames(editor);
                    for (PresentationObject earlier : added) {
                        // Earlier successors may move at most half a pixel in left and top.
                        assertEquals(before.get(earlier).left, after.get(earlier).left, 0.5f);
                        assertEquals(before.get(earlier).top, after.get(earlier).top, 0.5f);
                    }
                    added.add(next);
                    for (java.util.Map.Entry<PresentationObject, FloatRect> other : after.entrySet()) {
                        // The new node's frame must not intersect any other node's frame; the
                        // message names the run and the round.
                        assertTrue(dragged + " " + n, other.getKey() == next || !FloatRect.intersects(after.get(next), other.getValue()));
                    }
                }
                return null;
            });
        }
    }
}
