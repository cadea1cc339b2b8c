package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.IntRange;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * The presentation editor's jobs on the nodes-and-edges sample in a fresh database, through the
 * editor's own classes as the program joins them: show (J22), insert (J33), connect (J35), delete
 * with undo and redo (J41, J27), drag with snapping (J32), a typed value in the object dialog
 * (J42), back to automatic layout and orientation (J30, J31), the thumbnail on leaving (J48).
 * Modal dialogs are driven through what their rows and buttons call, without showAndWait.
 */
public class EditorJobsTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        File home = Files.createTempDirectory("fentaro-editor-jobs").toFile();
        System.setProperty("user.home", home.getPath());
        Field f = DatabaseSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
        }
        Platform.setImplicitExit(false);
        // the database opens here, not inside the first test
        DatabaseSession.getInstance();
    }

    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /** A project made from a template, as the home screen's New menu makes it. */
    static Project sample() {
        Project[] out = new Project[1];
        DatabaseSession.getInstance().runInTransaction(() -> {
            try (InputStream in = EditorJobsTest.class.getClassLoader().getResourceAsStream("generic_sample.cubettoxml")) {
                RegistryMatcher matcher = new RegistryMatcher();
                matcher.bind(Integer.class, IntegerTransform.class);
                out[0] = ProjectXmlImporter.getInstance().readProject(new Persister(matcher),
                        ProjectXmlImporter.unwrapGzipStream(in));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return out[0];
    }

    /** What ProjectController.openPresentation does with the editor, in the main window's scene. */
    static PresentationEditor open(Project project) {
        PresentationEditor editor = new PresentationEditor();
        new Scene(editor, 800, 600);
        editor.loadProject(project, null);
        return editor;
    }

    /** A test that failed inside a transaction leaves it open; the next starts clean. */
    @After
    public void endOpenTransaction() {
        if (DatabaseSession.getInstance().entityManager.getTransaction().isActive()) {
            DatabaseSession.getInstance().entityManager.getTransaction().rollback();
        }
    }

    static PresentationScrollPane paneOf(PresentationEditor editor) {
        return (PresentationScrollPane) editor.getCenter();
    }

    static PresentationCanvas canvasOf(PresentationEditor editor) {
        return paneOf(editor).canvas;
    }

    static List<PresentationObject> objectsOf(Presentation presentation, String typeKey) {
        List<PresentationObject> result = new ArrayList<PresentationObject>();
        for (PresentationObject po : presentation.getPresentationObjects()) {
            if (!po.isDeleted() && typeKey.equals(po.getPresentationObjectType().getName("key"))) {
                result.add(po);
            }
        }
        return result;
    }

    /** The toolbar button with the tooltip of key, or null when the toolbar does not offer it. */
    static Button button(PresentationEditor editor, String key) {
        for (Node n : editor.getLeftButtons()) {
            if (n instanceof Button && ((Button) n).getTooltip() != null
                    && Localizer.getString(key).equals(((Button) n).getTooltip().getText())) {
                return (Button) n;
            }
        }
        return null;
    }

    /** The row of the insert panel offering the type with this key, or -1. */
    static int rowOf(ObjectInsertPanel panel, String typeKey) {
        for (int i = 0; i < panel.getListModel().getRowCount(); i++) {
            Object row = panel.getListModel().getRow(i);
            if (row instanceof ObjectRelation && typeKey.equals(((ObjectRelation) row).objectType.getName("key"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * What showRendererDialog runs, with the row click in place of the modal wait: the insert dialog
     * on (split, target, property), then a click on the row of typeKey.
     */
    static void insertThroughDialog(PresentationEditor editor, PresentationObjectRenderer target,
                                    PresentationObjectRenderer property, String typeKey) {
        DatabaseSession.getInstance().runInTransaction(() -> {
            ObjectInsertDialogHost host = new ObjectInsertDialogHost();
            ObjectInsertDialog dialog = (ObjectInsertDialog) host.getScene();
            dialog.showDialog(null, target, property, canvasOf(editor), false);
            ObjectInsertPanel panel = (ObjectInsertPanel) ((BorderPane) dialog.getRoot()).getCenter();
            int row = rowOf(panel, typeKey);
            assertTrue("the dialog offers " + typeKey, row >= 0);
            panel.handleItemClick(row);
        });
    }

    static MouseEvent mouse(EventType<MouseEvent> type, Point2D scene) {
        return new MouseEvent(type, scene.getX(), scene.getY(), scene.getX(), scene.getY(), MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null);
    }

    /** The scene point over a model point of the canvas. */
    static Point2D scenePoint(PresentationScrollPane pane, float x, float y) {
        MutablePoint p = pane.canvas.toParentPoint(new MutablePoint(x, y));
        return pane.getContent().localToScene(p.x, p.y);
    }

    /**
     * Presses the node's centre and drags it so its centre would land at model x targetX, then
     * releases, through the pane's own mouse filters. Returns the frame the node had while
     * dragged, before the release.
     */
    static FloatRect drag(PresentationScrollPane pane, ConnectorRenderer2 node, float targetX) {
        return drag(pane, node, targetX, node.getViewBounds().centerY());
    }

    /** The same drag, so the centre would land at model point (targetX, targetY). */
    static FloatRect drag(PresentationScrollPane pane, ConnectorRenderer2 node, float targetX, float targetY) {
        FloatRect b = node.getViewBounds();
        Point2D press = scenePoint(pane, b.centerX(), b.centerY());
        Point2D to = scenePoint(pane, targetX, targetY);
        Event.fireEvent(pane, mouse(MouseEvent.MOUSE_PRESSED, press));
        Event.fireEvent(pane, mouse(MouseEvent.MOUSE_DRAGGED, to));
        FloatRect dragged = node.getViewBounds();
        Event.fireEvent(pane, mouse(MouseEvent.MOUSE_RELEASED, to));
        return dragged;
    }

    /** The snap targets a press on the node collects: the largest x of the other nodes' centres. */
    static float maxTargetX(PresentationScrollPane pane, ConnectorRenderer2 node) {
        float max = -Float.MAX_VALUE;
        for (RendererRegistry layer : pane.canvas.presentation.layers) {
            for (PresentationObjectRenderer r : layer.renderers.values()) {
                if (r != node && r instanceof ConnectorRenderer2 && ((ConnectorRenderer2) r).isConnectable()) {
                    max = Math.max(max, ((ConnectorRenderer2) r).getViewBounds().centerX());
                }
            }
        }
        return max;
    }

    @Test
    public void showsThePresentationLaidOutAndDrawn() throws Exception {
        fx(() -> {
            Project project = sample();
            PresentationEditor editor = open(project);
            PresentationCanvas canvas = canvasOf(editor);
            assertNotNull(canvas.presentation);
            Presentation presentation = editor.getPresentation();
            assertSame(project.getAnyPresentation(), presentation);
            // every object has its renderer, and the nodes stand apart
            for (PresentationObject po : presentation.getPresentationObjects()) {
                assertNotNull(canvas.presentation.getRenderer(po));
            }
            List<PresentationObject> nodes = objectsOf(presentation, "NE_NODE");
            FloatRect a = canvas.presentation.getRenderer(nodes.get(0)).getBounds();
            FloatRect b = canvas.presentation.getRenderer(nodes.get(1)).getBounds();
            assertTrue(a.centerX() != b.centerX() || a.centerY() != b.centerY());
            // drawn: more than the two snap guides
            assertTrue(canvas.getChildren().size() > 2);
            return null;
        });
    }

    @Test
    public void insertedObjectIsDrawnAndStored() throws Exception {
        fx(() -> {
            Project project = sample();
            PresentationEditor editor = open(project);
            Presentation presentation = editor.getPresentation();
            int before = objectsOf(presentation, "NE_NODE").size();

            insertThroughDialog(editor, null, null, "NE_NODE");

            List<PresentationObject> nodes = objectsOf(presentation, "NE_NODE");
            assertEquals(before + 1, nodes.size());
            PresentationObject inserted = nodes.get(nodes.size() - 1);
            assertNotNull(canvasOf(editor).presentation.getRenderer(inserted));
            // stored: a fresh query finds it
            DatabaseSession.getInstance().entityManager.refresh(presentation);
            assertTrue(presentation.getPresentationObjects().contains(inserted));
            assertTrue(inserted.getId() != null);
            return null;
        });
    }

    @Test
    public void connectingTwoNodesAddsAnEdgeBetweenThem() throws Exception {
        fx(() -> {
            Project project = sample();
            PresentationEditor editor = open(project);
            Presentation presentation = editor.getPresentation();
            Layouter2 layouter = canvasOf(editor).presentation;
            List<PresentationObject> nodes = objectsOf(presentation, "NE_NODE");
            PresentationObject from = nodes.get(0);
            PresentationObject to = nodes.get(2);
            int edges = objectsOf(presentation, "NE_EDGE").size();

            // the edge handle of one node released on the other
            insertThroughDialog(editor, layouter.getRenderer(from), layouter.getRenderer(to), "NE_EDGE");

            List<PresentationObject> after = objectsOf(presentation, "NE_EDGE");
            assertEquals(edges + 1, after.size());
            PresentationObject edge = after.get(after.size() - 1);
            // drawn as a connector from the one to the other
            ConnectorRenderer drawn = (ConnectorRenderer) canvasOf(editor).presentation.getRenderer(edge);
            assertSame(from, drawn.getSourceObject(edge));
            assertSame(to, drawn.getTargetObject(edge));
            assertEquals(2, edge.getPresentationProperties().size());
            return null;
        });
    }

    @Test
    public void deleteThenUndoAndRedoFromTheToolbar() throws Exception {
        fx(() -> {
            Project project = sample();
            PresentationEditor editor = open(project);
            Presentation presentation = editor.getPresentation();
            DatabaseSession.getInstance().clearStacks();
            PresentationObject node = objectsOf(presentation, "NE_NODE").get(1);

            // the trash handle
            editor.removeRenderedObject(canvasOf(editor).presentation.getRenderer(node));
            assertTrue(node.isDeleted());
            assertNull(canvasOf(editor).presentation.getRenderer(node));

            button(editor, "undo_tooltip").fire();
            assertFalse(node.isDeleted());
            assertNotNull(canvasOf(editor).presentation.getRenderer(node));

            button(editor, "redo_tooltip").fire();
            assertTrue(node.isDeleted());
            assertNull(canvasOf(editor).presentation.getRenderer(node));
            return null;
        });
    }

    @Test
    public void draggedNodeSnapsAndItsPlaceIsStored() throws Exception {
        fx(() -> {
            Project project = sample();
            PresentationEditor editor = open(project);
            Presentation presentation = editor.getPresentation();
            PresentationScrollPane pane = paneOf(editor);
            PresentationObject po = objectsOf(presentation, "NE_NODE").get(0);
            ConnectorRenderer2 node = (ConnectorRenderer2) pane.canvas.presentation.getRenderer(po);
            float target = maxTargetX(pane, node);
            DatabaseSession.getInstance().clearStacks();

            // dragged 15 units right of the rightmost other centre: it snaps onto it, keeping its size
            float width = node.getViewBounds().getWidth();
            FloatRect dragged = drag(pane, node, target + 15);
            assertEquals(target, dragged.centerX(), 0.5f);
            assertEquals(width, dragged.getWidth(), 0.01f);

            // on release the place is stored in one undoable step, and the layout turns assisted
            // so the place is kept
            assertEquals(Integer.valueOf(1), presentation.getLayoutMode());
            DatabaseSession.getInstance().entityManager.refresh(presentation);
            assertEquals(Integer.valueOf(1), presentation.getLayoutMode());
            assertTrue(DatabaseSession.getInstance().canUndo());
            return null;
        });
    }

    /**
     * With no other node to snap to, a node still follows the drag from its own frame.
     */
    @Test
    public void loneNodeIsDraggedWithoutSnapTargets() throws Exception {
        fx(() -> {
            PresentationEditor editor = open(sample());
            PresentationScrollPane pane = paneOf(editor);
            List<PresentationObject> nodes = objectsOf(editor.getPresentation(), "NE_NODE");
            for (PresentationObject po : nodes.subList(1, nodes.size())) {
                editor.removeRenderedObject(pane.canvas.presentation.getRenderer(po));
            }
            ConnectorRenderer2 node = (ConnectorRenderer2) pane.canvas.presentation.getRenderer(nodes.get(0));
            assertEquals(-Float.MAX_VALUE, maxTargetX(pane, node), 0f);
            FloatRect before = node.getViewBounds();
            Event.fireEvent(pane, mouse(MouseEvent.MOUSE_PRESSED, scenePoint(pane, before.centerX(), before.centerY())));
            Event.fireEvent(pane, mouse(MouseEvent.MOUSE_DRAGGED, scenePoint(pane, before.centerX() + 150, before.centerY())));
            assertEquals(before.centerX() + 150, node.getViewBounds().centerX(), 0.5f);
            assertEquals(before.getWidth(), node.getViewBounds().getWidth(), 0.01f);
            return null;
        });
    }

    /**
     * In the BPMN, EPC and swim lane samples a node dragged right of the others stays where it was
     * dropped, stored and drawn, through the assisted layout that follows the release.
     */
    @Test
    public void draggedNodeStaysWhereItWasDropped() throws Exception {
        String[][] samples = {{"bpmn_sample.cubettoxml", "BPMN_ACTIVITY"}, {"epk_sample.cubettoxml", "EPK_FUNCTION"},
                {"swimlanes_sample.cubettoxml", "SL_OT_DECISSION"}};
        for (String[] sample : samples) {
            Project project = ExportCsvTest.sample(sample[0]);
            fx(() -> {
                PresentationEditor editor = open(project);
                PresentationScrollPane pane = paneOf(editor);
                PresentationObject po = objectsOf(editor.getPresentation(), sample[1]).get(0);
                ConnectorRenderer2 node = (ConnectorRenderer2) pane.canvas.presentation.getRenderer(po);
                FloatRect dropped = drag(pane, node, maxTargetX(pane, node) + 150);

                FloatRect drawn = ((ConnectorRenderer2) pane.canvas.presentation.getRenderer(po)).getViewBounds();
                String[] stored = po.getBounds().split("[{},;]+");
                assertEquals(sample[0], dropped.left, drawn.left, 0.5f);
                assertEquals(sample[0], dropped.top, drawn.top, 0.5f);
                assertEquals(sample[0], dropped.left, Float.parseFloat(stored[1]), 0.5f);
                assertEquals(sample[0], dropped.top, Float.parseFloat(stored[2]), 0.5f);
                return null;
            });
        }
    }

    /**
     * In the BPMN sample, Task of lane Sales dropped into the column of lane Shipping keeps its
     * place along the flow, and no lane and no pool covers another one after the assisted layout.
     */
    @Test
    public void nodeDroppedBeyondItsLaneLeavesTheLanesApart() throws Exception {
        Project project = ExportCsvTest.sample("bpmn_sample.cubettoxml");
        fx(() -> {
            PresentationEditor editor = open(project);
            PresentationScrollPane pane = paneOf(editor);
            PresentationObject task = null;
            for (PresentationObject po : objectsOf(editor.getPresentation(), "BPMN_ACTIVITY")) {
                task = SwimlaneRenderer.findSwimlane(po) != null ? po : task;
            }
            ConnectorRenderer2 node = (ConnectorRenderer2) pane.canvas.presentation.getRenderer(task);
            FloatRect dropped = drag(pane, node, maxTargetX(pane, node));

            assertEquals(dropped.top, ((ConnectorRenderer2) pane.canvas.presentation.getRenderer(task)).getViewBounds().top, 0.5f);
            for (String key : new String[] {"BPMN_SWIMLANE", "BPMN_POOL"}) {
                List<PresentationObject> lanes = objectsOf(editor.getPresentation(), key);
                for (int i = 0; i < lanes.size(); i++) {
                    for (int j = i + 1; j < lanes.size(); j++) {
                        assertFalse(key, FloatRect.intersects(((ConnectorRenderer2) pane.canvas.presentation.getRenderer(lanes.get(i))).getViewBounds(),
                                ((ConnectorRenderer2) pane.canvas.presentation.getRenderer(lanes.get(j))).getViewBounds()));
                    }
                }
            }
            return null;
        });
    }

    /**
     * In the Swim Lanes sample, whose nodes carry their labels below them, a process dragged 3
     * units off the other process's centre line snaps onto it.
     */
    @Test
    public void swimLaneNodeSnapsOntoAnothersCentreLine() throws Exception {
        Project project = ExportCsvTest.sample("swimlanes_sample.cubettoxml");
        fx(() -> {
            PresentationEditor editor = open(project);
            PresentationScrollPane pane = paneOf(editor);
            List<PresentationObject> processes = objectsOf(editor.getPresentation(), "SL_OT_PROCESS");
            ConnectorRenderer2 node = (ConnectorRenderer2) pane.canvas.presentation.getRenderer(processes.get(1));
            float line = ((ConnectorRenderer2) pane.canvas.presentation.getRenderer(processes.get(0))).getViewBounds().centerY();
            FloatRect dragged = drag(pane, node, node.getViewBounds().centerX(), line + 3);
            assertEquals(line, dragged.centerY(), 0.5f);
            return null;
        });
    }

    @Test
    public void objectDialogStoresATypedValue() throws Exception {
        fx(() -> {
            Project project = sample();
            PresentationEditor editor = open(project);
            PresentationObject po = objectsOf(editor.getPresentation(), "NE_NODE").get(0);
            PropertyType[] cost = new PropertyType[1];
            // a custom integer property type, as the type editor makes it (J44)
            DatabaseSession.getInstance().runInTransaction(() -> {
                cost[0] = PropertyType.create("Cost", "en", po.getObject().getObjectType(), 0, 1);
                IntRange range = new IntRange();
                range.setPropertyType(cost[0]);
                range.setMinValue(Long.MIN_VALUE);
                range.setMaxValue(Long.MAX_VALUE);
                range.update();
            });

            // what editObjectProperties sets up, the row's text field committed in its transaction
            DatabaseSession.getInstance().runInTransaction(() -> {
                ObjectEditorDialog dialog = new ObjectEditorDialog();
                ObjectEditorScene scene = (ObjectEditorScene) dialog.getScene();
                scene.setup(po.getObject(), po.getPresentation(), po, editor);
                scene.selectPresentation(scene.editor, false);
                assertSame(scene.editor, ((BorderPane) scene.getRoot()).getCenter());
                int row = scene.editor.getListModel().indexOfRow(cost[0]);
                assertTrue(row >= 0);
                CellView cell = scene.editor.getListModel().getOrCreateCell(row, scene.editor);
                cell.editor.setText("42");
                cell.editor.fireEvent(new ActionEvent(cell.editor, cell.editor));
            });

            DatabaseSession.getInstance().entityManager.refresh(po.getObject());
            List<Integer> values = new ArrayList<Integer>();
            for (IntProperty p : po.getObject().getIntProperties()) {
                if (p.getPropertyType() == cost[0] && !p.isDeleted()) {
                    values.add(p.getValue());
                }
            }
            assertEquals(1, values.size());
            assertEquals(Integer.valueOf(42), values.get(0));
            return null;
        });
    }

    @Test
    public void automaticLayoutAndOrientationButtons() throws Exception {
        fx(() -> {
            Project project = sample();
            Presentation presentation = project.getAnyPresentation();
            DatabaseSession.getInstance().runInTransaction(() -> {
                presentation.setLayoutMode(2);
                presentation.update();
            });
            PresentationEditor editor = open(project);

            button(editor, "automatic_layout_tooltip").fire();
            assertEquals(Integer.valueOf(0), presentation.getLayoutMode());
            // offered only while the layout is not automatic
            assertNull(button(editor, "automatic_layout_tooltip"));

            assertTrue(presentation.isLayoutOrientation(1));
            button(editor, "orientation").fire();
            assertTrue(presentation.isLayoutOrientation(2));
            button(editor, "orientation").fire();
            assertTrue(presentation.isLayoutOrientation(1));
            DatabaseSession.getInstance().entityManager.refresh(presentation);
            assertEquals(Integer.valueOf(0), presentation.getLayoutMode());
            return null;
        });
    }

    @Test
    public void leavingStoresTheThumbnailAndEndsTheHistory() throws Exception {
        fx(() -> {
            Project project = sample();
            PresentationEditor editor = open(project);
            editor.removeRenderedObject(canvasOf(editor).presentation
                    .getRenderer(objectsOf(editor.getPresentation(), "NE_EDGE").get(0)));
            assertTrue(DatabaseSession.getInstance().canUndo());

            assertTrue(editor.setupScrollPane());

            DatabaseSession.getInstance().entityManager.refresh(project);
            byte[] png = project.getScreenshot();
            assertNotNull(png);
            assertEquals((byte) 0x89, png[0]);
            assertEquals('P', png[1]);
            assertSame(editor.getPresentation(), project.getPresentation());
            assertFalse(DatabaseSession.getInstance().canUndo());
            return null;
        });
    }
}
