/*
 * Drives the object dialog and the home screen's edit window on the JavaFX thread through
 * EditorJobsTest.fx. Each dialog test opens a sample project in a PresentationEditor and builds
 * the object's dialog with EditorDialogJobsTest.dialogOf. It then works a row or button inside a
 * DatabaseSession transaction. Afterwards it checks the in-memory entity, the entity again after
 * entityManager.refresh reloads it, and what the editor draws. All tests share one fresh home set
 * up before the class. A transaction left open by a failed assertion is ended after each test, so
 * one failure does not spill into the next test.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.Project;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Shape;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The object dialog's background row on the EPC sample (J42), its type row (J43) and its copy and
 * trash buttons (J46) on the nodes-and-edges sample, and the home screen's edit window that renames a project and edits its information (J10).
 * Rows and buttons are driven as the dialog joins them, without showAndWait, except the edit window,
 * which is shown by the tile's controller and closed once edited.
 */
public class ObjectDialogJobsTest {

    /**
     * Runs once for the class and reuses EditorJobsTest's setup, so these tests see the same kind
     * of fresh home as the editor tests.
     */
    @BeforeClass
    public static void freshHome() throws Exception {
        EditorJobsTest.freshHome();
    }

    /**
     * Runs after every test, passed or failed; an assertion thrown inside runInTransaction would
     * otherwise leave that transaction open for the next test.
     */
    @After
    public void endOpenTransaction() {
        new EditorJobsTest().endOpenTransaction();
    }

    /** The background row's picker of the dialog of po. */
    private static ColorPicker backgroundOf(PresentationObject po, PresentationEditor editor) {
        // Builds a new dialog on every call, so the second call in the background test reads the
        // colour back from the refreshed object rather than from the picker that was set.
        ObjectEditorScene scene = EditorDialogJobsTest.dialogOf(po, editor);
        // The row is found by its BACKGROUND key, not by position, so adding rows to the dialog
        // does not move it.
        int row = scene.editor.getListModel().indexOfRow(ObjectDialog.BACKGROUND);
        // getOrCreateCell makes the cell even though the list is never shown on screen. The cast
        // assumes the row's right-hand control is a ColorPicker and throws ClassCastException if
        // that changes.
        return (ColorPicker) scene.editor.getListModel().getOrCreateCell(row, scene.editor).getRight();
    }

    @Test
    public void backgroundShowsAgainAndTheNodeIsDrawnInIt() throws Exception {
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(ExportCsvTest.sample("epk_sample.cubettoxml"));
            PresentationObject po = EditorJobsTest.objectsOf(editor.getPresentation(), "EPK_FUNCTION").get(0);
            DatabaseSession.getInstance().runInTransaction(() -> {
                ColorPicker picker = backgroundOf(po, editor);
                picker.setValue(Color.BLUE);
                // The action event is fired by hand so the dialog's handler stores the colour
                // inside this transaction, as a user's pick would.
                picker.fireEvent(new ActionEvent(picker, picker));
            });
            // Reloads po from the database, so the next assertion checks the stored fill and not
            // just the value held in memory.
            DatabaseSession.getInstance().entityManager.refresh(po);
            assertEquals(Color.BLUE, backgroundOf(po, editor).getValue());
            // redrawn as editObjectProperties does once the dialog closes: the function's own
            // green gives way to the stored fill (nothing else in the sample is blue)
            PresentationCanvas canvas = EditorJobsTest.canvasOf(editor);
            // Every child of the canvas is cast to Shape; a child of any other kind would make the
            // test throw instead of fail.
            canvas.close();
            boolean blue = false;
            for (Node n : canvas.getChildren()) {
                blue |= Color.BLUE.equals(((Shape) n).getFill());
            }
            assertTrue(blue);
            return null;
        });
    }

    @Test
    public void typeRowSwitchesTheSymbolOfThePresentationObject() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = EditorJobsTest.open(project);
            PresentationObject po = EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").get(0);
            PresentationObjectType first = po.getPresentationObjectType();
            // A one-element array lets the transaction lambda hand the new type out, since a local
            // variable captured by a lambda must stay effectively final.
            PresentationObjectType[] second = new PresentationObjectType[1];
            // a second symbol for nodes in this presentation type, drawn by the node renderer
            DatabaseSession.getInstance().runInTransaction(() -> {
                // Created under the presentation's own presentation type and the node's object
                // type, which makes it a second candidate symbol for this very node.
                second[0] = PresentationObjectType.create(po.getPresentation().getPresentationType(),
                        po.getObject().getObjectType());
                second[0].setName("NE_NODE", "key");
                second[0].setName("Round node", "en");
                second[0].update();
            });
            DatabaseSession.getInstance().runInTransaction(() -> {
                ObjectEditorScene scene = EditorDialogJobsTest.dialogOf(po, editor);
                // The type row is looked up by the current PresentationObjectType itself; -1 would
                // mean the dialog has no such row.
                int row = scene.editor.getListModel().indexOfRow(first);
                assertTrue("the dialog offers the type row", row >= 0);
                // Clicking the type row pushes a SymbolTypeEditor on top of the dialog, and
                // top(scene) returns it.
                scene.editor.getListModel().itemClickListener.onItemClick(row);
                SymbolTypeEditor types = (SymbolTypeEditor) EditorDialogJobsTest.top(scene);
                assertTrue(types.getModel2().indexOfRow(first) >= 0);
                // Picking the new type should pop the chooser, so the object editor is on top
                // again and its type row now holds second[0].
                types.getModel2().itemClickListener.onItemClick(types.getModel2().indexOfRow(second[0]));
                assertSame(scene.editor, EditorDialogJobsTest.top(scene));
                assertTrue(scene.editor.getListModel().indexOfRow(second[0]) >= 0);
                // what editObjectProperties reads to redraw once the dialog closes
                assertTrue(DatabaseSession.getInstance().modified);
            });
            // Checked both in memory and after a refresh, so the switch must have been written to
            // the database as well.
            assertSame(second[0], po.getPresentationObjectType());
            DatabaseSession.getInstance().entityManager.refresh(po);
            assertSame(second[0], po.getPresentationObjectType());
            // the editor draws it again with its new symbol
            editor.loadProject(project, null);
            assertNotNull(EditorJobsTest.canvasOf(editor).presentation.getRenderer(po));
            return null;
        });
    }

    @Test
    public void copyAddsANewObjectAndTrashDeletesIt() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = EditorJobsTest.open(project);
            int before = EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").size();
            PresentationObject po = EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").get(0);
            // Holds the copy made inside the transaction for the checks that follow it.
            PresentationObject[] copy = new PresentationObject[1];
            DatabaseSession.getInstance().runInTransaction(() -> {
                // The copy and trash buttons are reached by their position among the left buttons,
                // index 1 and 2. Reordering those buttons breaks this test.
                ObjectEditorScene scene = EditorDialogJobsTest.dialogOf(po, editor);
                ((Button) scene.editor.getLeftButtons().get(1)).fire();
                // the dialog shows the copy: a node of its own in the same presentation
                copy[0] = scene.editor.presentationObject;
                assertTrue(copy[0] != po && copy[0].getObject() != po.getObject());
                assertSame(copy[0].getObject(), scene.editor.object);
                assertSame(po.getPresentation(), copy[0].getPresentation());
                // The presentation already lists the copy while the transaction is still open: one
                // more NE_NODE object than at the start.
                assertEquals(before + 1, EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").size());
                // its trash deletes the copy and closes the dialog
                ((Button) scene.editor.getLeftButtons().get(2)).fire();
            });
            // Trash flags both the copied presentation object and its model object as deleted,
            // while the original and its object stay untouched.
            assertTrue(copy[0].isDeleted());
            assertTrue(copy[0].getObject().isDeleted());
            assertFalse(po.isDeleted() || po.getObject().isDeleted());
            assertEquals(before, EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").size());
            // After a refresh the copy is still flagged deleted, so the flag reached the database.
            DatabaseSession.getInstance().entityManager.refresh(copy[0]);
            assertTrue(copy[0].isDeleted());
            return null;
        });
    }

    @Test
    public void editWindowRenamesTheProjectAndItsTile() throws Exception {
        // The sample project is created in its own fx call before the home screen is put together
        // by hand.
        Project project = EditorJobsTest.fx(() -> EditorJobsTest.sample());
        EditorJobsTest.fx(() -> {
            // Wires up the home screen: a controller, its root pane, the scrolling project list,
            // and the list pane's context pointing back at the controller so the tile's handlers
            // can reach it.
            ProjectController home = new ProjectController();
            home.rootPane = new MainScene();
            home.projectList = new HomeScrollPane();
            home.rootPane.setContent(home.projectList, false);
            home.projectList.projectPane.context = home;
            home.projectList.projectPane.addProject(project);
            ProjectTile tile = null;
            // Finds the tile showing this exact project instance. Every child of the pane is cast
            // to ProjectTile.
            for (Node n : home.projectList.projectPane.getChildren()) {
                if (((ProjectTile) n).project == project) {
                    tile = (ProjectTile) n;
                }
            }
            // once the window shows, the user types and closes it
            Platform.runLater(() -> {
                // Works on a copy of the window list, because hiding a window removes it from
                // Window.getWindows during the loop.
                for (Window w : new java.util.ArrayList<Window>(Window.getWindows())) {
                    if (w.getScene() instanceof ProjectEditWindow) {
                        // Every TextField on the top pane gets the new name and every TextArea the
                        // new information. Hiding the stage then ends the edit.
                        Pane info = (Pane) EditorDialogJobsTest.top(w.getScene());
                        for (Node n : info.getChildren()) {
                            if (n instanceof TextField) {
                                ((TextField) n).setText("Renamed");
                            } else if (n instanceof TextArea) {
                                ((TextArea) n).setText("What it is about");
                            }
                        }
                        ((Stage) w).hide();
                    }
                }
            });
            // the tile's edit button
            HBox bottom = (HBox) tile.getChildren().get(1);
            ((Button) bottom.getChildren().get(1)).fire();
            // By the time fire() returns, the project already carries both edits.
            assertEquals("Renamed", project.getName());
            assertEquals("What it is about", project.getInformation());
            // the tile shows the new name
            assertEquals("Renamed", ((Label) bottom.getChildren().get(0)).getText());
            // The refresh shows the new name and information were also stored, not only set on the
            // entity.
            DatabaseSession.getInstance().entityManager.refresh(project);
            assertEquals("Renamed", project.getName());
            assertEquals("What it is about", project.getInformation());
            return null;
        });
    }

    /**
     * A value list whose candidates include a type named only by its key, as the BPMN migration
     * makes one, opens with that untitled group first.
     */
    @Test
    public void valueListWithAKeyOnlyTypeOpensWithTheUntitledGroupFirst() throws Exception {
        // Builds a second object type named only under "key" and a LINK property whose ranges
        // cover both the node type and that type. The value list for LINK then has two groups of
        // candidates.
        EditorJobsTest.fx(() -> {
            PresentationEditor editor = EditorJobsTest.open(EditorJobsTest.sample());
            PresentationObject po = EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").get(0);
            DatabaseSession.getInstance().runInTransaction(() -> {
                de.selvira.fentaro.e3.ObjectType nodeType = po.getObject().getObjectType();
                de.selvira.fentaro.e3.ObjectType keyOnly = de.selvira.fentaro.e3.ObjectType.create(nodeType.getModelType());
                keyOnly.setName("KEY_ONLY", "key");
                de.selvira.fentaro.e3.Object.create(keyOnly, po.getObject().getModel());
                de.selvira.fentaro.e3.PropertyType link = de.selvira.fentaro.e3.PropertyType.create("LINK", "key", nodeType, 0, 5);
                de.selvira.fentaro.e3.E3Range.create(link, nodeType);
                de.selvira.fentaro.e3.E3Range.create(link, keyOnly);
                RangeSelectionPane pane = new RangeSelectionPane();
                // The ResizableWindow is only handed to setup and never shown.
                pane.setup(po.getObject(), po.getPresentation(), link, new ResizableWindow());
                // The key-only type has no name in the default language, so its group comes first
                // with a null name. The node type's group follows under its localized name.
                assertEquals(null, pane.getModel2().sections.get(0).name);
                assertEquals(nodeType.getName(Localizer.getDefaultLocale().getLanguage()), pane.getModel2().sections.get(1).name);
            });
            return null;
        });
    }
}
