/*
 * Runs the object dialog's jobs and the tab bar's jobs on freshly imported sample projects. Each
 * test runs on the JavaFX thread through EditorJobsTest.fx and shares the other class's database
 * home and its rollback of a transaction that a failing test left open. Helpers build each dialog
 * or selection scene the way the program does, then call the shown list's itemClickListener
 * directly instead of waiting on a modal. The tests then read the result back from the entities,
 * often after entityManager.refresh so the check sees what was stored. The copy tests that open
 * another editor run in two fx steps with a sleep between them, so a delayed reload can replace
 * the editor before the second step inspects it.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.IntRange;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.View;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The object dialog's own jobs on the nodes-and-edges sample in a fresh database, through the
 * dialog's buttons and the rows they push: merge duplicate objects (J45), the content language
 * (J47), a custom property type with its range (J44), and from the
 * editor's tab bar a new presentation of the view (J25) and a copy of the
 * presentation into another or a new project (J26). Modal dialogs are driven through what their rows and buttons call, without showAndWait;
 * the copy goes through the toolbar's copy button and clicks its row inside the dialog's wait.
 */
public class EditorDialogJobsTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // Reuses the other class's setup, so both classes run on one temporary home and one
        // freshly reset DatabaseSession; that setup ignores an FX platform that is already
        // running.
        EditorJobsTest.freshHome();
    }

    @After
    public void endOpenTransaction() {
        new EditorJobsTest().endOpenTransaction();
        // The language test writes this session-wide field, and other tests in the same JVM would
        // otherwise inherit its value.
        DatabaseSession.getInstance().language = null;
    }

    /** The object dialog of po as editObjectProperties shows it. */
    static ObjectEditorScene dialogOf(PresentationObject po, PresentationEditor editor) {
        // The dialog is created but never shown; only its scene is wired up and driven.
        ObjectEditorScene scene = (ObjectEditorScene) new ObjectEditorDialog().getScene();
        scene.setup(po.getObject(), po.getPresentation(), po, editor);
        // After this call the root's centre holds scene.editor, so top(scene) returns it until a
        // button pushes another page; the tests compare against scene.editor to see that the
        // dialog came back to it.
        scene.selectPresentation(scene.editor, false);
        return scene;
    }

    static Object top(javafx.scene.Scene scene) {
        // Assumes the scene's root is a BorderPane and returns the page currently placed in its
        // centre, which is whatever list a button or row last pushed.
        return ((BorderPane) scene.getRoot()).getCenter();
    }

    @Test
    public void mergeMovesThePresentationObjectOntoTheChosenObject() throws Exception {
        // The lambda must return a value because fx takes a Callable, hence the trailing return
        // null.
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = EditorJobsTest.open(project);
            // The first two nodes of the sample are used as the merge source and the merge target,
            // so the sample needs at least two.
            List<PresentationObject> nodes = EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE");
            PresentationObject po = nodes.get(0);
            de.selvira.fentaro.e3.Object source = po.getObject();
            de.selvira.fentaro.e3.Object target = nodes.get(1).getObject();
            // The click that merges the objects changes entities, so the whole dialog run happens
            // inside one transaction, and the assertions after it read the outcome.
            DatabaseSession.getInstance().runInTransaction(() -> {
                ObjectEditorScene scene = dialogOf(po, editor);
                ((Button) scene.editor.getLeftButtons().get(0)).fire();
                ObjectListView list = (ObjectListView) top(scene);
                int row = list.getModel2().indexOfRow(target);
                assertTrue("the merge list offers the other node", row >= 0);
                // The object being merged is not offered as its own target.
                assertTrue(list.getModel2().indexOfRow(source) < 0);
                // Stands in for the user's pick; after it the dialog has to return to the property
                // editor.
                list.getModel2().itemClickListener.onItemClick(row);
                assertSame(scene.editor, top(scene));
            });
            // Checked once on the loaded entity and again after a refresh, so both the in-memory
            // link and the stored link point at the target.
            assertSame(target, po.getObject());
            assertTrue(source.isDeleted());
            DatabaseSession.getInstance().entityManager.refresh(po);
            assertSame(target, po.getObject());
            return null;
        });
    }

    @Test
    public void languageRowSetsTheContentLanguage() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = EditorJobsTest.open(project);
            PresentationObject po = EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").get(0);
            // Starting from "en" makes the switch to "de" observable.
            DatabaseSession.getInstance().language = "en";
            ObjectEditorScene scene = dialogOf(po, editor);
            List<?> right = scene.editor.getRightButtons();
            ((Button) right.get(right.size() - 1)).fire();
            LanguageListView list = (LanguageListView) top(scene);
            Locale german = null;
            // Rows that are not Locale objects are skipped; if several rows have language "de" the
            // last one wins, and german stays null when none has it.
            for (int i = 0; i < list.getModel2().getRowCount(); i++) {
                Object row = list.getModel2().getRow(i);
                if (row instanceof Locale && "de".equals(((Locale) row).getLanguage())) {
                    german = (Locale) row;
                }
            }
            int row = list.getModel2().indexOfRow(german);
            assertTrue(row >= 0);
            list.getModel2().itemClickListener.onItemClick(row);
            // Read back through getLanguage, the getter the program uses, rather than through the
            // field.
            assertEquals("de", DatabaseSession.getInstance().getLanguage());
            assertSame(scene.editor, top(scene));
            return null;
        });
    }

    @Test
    public void editButtonMakesACustomPropertyTypeWithARange() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = EditorJobsTest.open(project);
            PresentationObject po = EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").get(0);
            de.selvira.fentaro.e3.ObjectType type = po.getObject().getObjectType();
            // The count before the action lets the test prove that exactly one property type was
            // added.
            int before = type.getAllPropertyTypes().size();
            DatabaseSession.getInstance().runInTransaction(() -> {
                ObjectEditorScene scene = dialogOf(po, editor);
                ((Button) scene.editor.getRightButtons().get(0)).fire();
                PresentationObjectEditor types = (PresentationObjectEditor) top(scene);
                // The "new" row is looked up by its localized text, so the lookup follows whatever
                // locale Localizer is using.
                int neww = types.getModel2().indexOfRow(Localizer.getString("neww"));
                assertTrue(neww >= 0);
                types.getModel2().itemClickListener.onItemClick(neww);
                PropertyTypeEditor typeEditor = (PropertyTypeEditor) top(scene);
                // The type editor offers range classes as rows; clicking IntRange.class adds an
                // integer range, and its row is read-only afterwards.
                int intRow = typeEditor.getModel2().indexOfRow(IntRange.class);
                assertTrue(intRow >= 0);
                typeEditor.getModel2().itemClickListener.onItemClick(intRow);
                assertTrue(typeEditor.isReadOnly(intRow));
            });
            List<PropertyType> after = type.getAllPropertyTypes();
            assertEquals(before + 1, after.size());
            // Assumes getAllPropertyTypes lists the newest type last; the refresh loads its ranges
            // from the database.
            PropertyType made = after.get(after.size() - 1);
            DatabaseSession.getInstance().entityManager.refresh(made);
            int ints = 0;
            // Counts only integer ranges that are not deleted; a count of exactly 1 shows that the
            // click added one range and did not add a second.
            for (TypedProperty range : made.getRanges()) {
                if (range instanceof IntRange && !range.isDeleted()) {
                    ints++;
                }
            }
            assertEquals(1, ints);
            return null;
        });
    }

    @Test
    public void removingAnAddedTargetTypeKeepsTheEdgesLinks() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = EditorJobsTest.open(project);
            de.selvira.fentaro.e3.Object edge = EditorJobsTest.objectsOf(editor.getPresentation(), "NE_EDGE").get(0).getObject();
            de.selvira.fentaro.e3.Object node = EditorJobsTest.objectsOf(editor.getPresentation(), "NE_NODE").get(0).getObject();
            // The edge type's source property type, found by its key, holds the links from the
            // edges to their nodes; the list must not be empty, or the final comparison would
            // prove nothing.
            PropertyType source = edge.getObjectType().getPropertyType("NE_EDGE__SOURCE", "key");
            List<E3Property> links = source.getE3Properties();
            assertFalse(links.isEmpty());
            DatabaseSession.getInstance().runInTransaction(() -> {
                // the node type is added as a target and clicked away again in the type editor
                E3Range added = E3Range.create(source, node.getObjectType());
                PropertyTypeEditor typeEditor = new PropertyTypeEditor();
                // The type editor is built without a dialog around it, and null is passed as the
                // second argument.
                typeEditor.initialize(source, null);
                int row = typeEditor.getModel2().indexOfRow(added);
                // The newly added range shows as a read-only row; clicking such a row removes the
                // range, which the test observes as added.isDeleted().
                assertTrue(row >= 0 && typeEditor.isReadOnly(row));
                typeEditor.getModel2().itemClickListener.onItemClick(row);
                assertTrue(added.isDeleted());
            });
            // Removing the range that was just added leaves the existing edge links exactly as
            // they were.
            assertEquals(links, source.getE3Properties());
            return null;
        });
    }

    /** What openView sets up for the tab bar's "+", the row click in place of the modal wait. */
    static void addThroughNewViewPage(PresentationEditor editor, View origin) {
        // The whole page runs in one transaction, so the new presentation is created and named in
        // a single step.
        DatabaseSession.getInstance().runInTransaction(() -> {
            ViewSelectionDialog dialog = new ViewSelectionDialog();
            ViewSelectionScene scene = (ViewSelectionScene) dialog.getScene();
            // The page starts from origin and its root view, with editor as the editor that is to
            // show the result.
            scene.select(origin, origin.getRootView(), editor);
            CellSelector selector = new CellSelector();
            // applyProject fills the selector with the rows for origin before the scene shows the
            // selector.
            selector.applyProject(origin, scene);
            scene.navigateTo(selector, false);
            int row = -1;
            // The loop stops at the first row that is a PresentationType; the row < 0 condition
            // ends it early.
            for (int i = 0; i < selector.getModel2().getRowCount() && row < 0; i++) {
                if (selector.getModel2().getRow(i) instanceof PresentationType) {
                    row = i;
                }
            }
            assertTrue("the page offers a presentation type", row >= 0);
            // The name row's text is set before the click, so the presentation created by the
            // click is named "Second".
            selector.getModel2().getOrCreateCell(selector.getModel2().indexOfRow("name"), selector).editor
                    .setText("Second");
            selector.getModel2().itemClickListener.onItemClick(row);
        });
    }

    @Test
    public void newViewPageAddsAPresentationAndShowsIt() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = EditorJobsTest.open(project);
            View origin = editor.getPresentation().getView();
            int before = origin.getPresentations().size();
            addThroughNewViewPage(editor, origin);
            // After the click the editor already shows the new presentation.
            Presentation added = editor.getPresentation();
            assertEquals("Second", added.getName());
            assertSame(origin, added.getView());
            // The refresh makes the presentation count come from the database rather than from the
            // cached collection.
            DatabaseSession.getInstance().entityManager.refresh(origin);
            assertEquals(before + 1, origin.getPresentations().size());
            assertTrue(origin.getPresentations().contains(added));
            return null;
        });
    }

    @Test
    public void undoOfANewPresentationShowsAnotherOneAndRedoBringsItBack() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            // Opened in the main window, so the editor has tabs whose presence the test can check.
            PresentationEditor editor = EditorViewJobsTest.openInMainWindow(project);
            Presentation first = editor.getPresentation();
            // Cleared so that the first undo takes back exactly the added presentation.
            DatabaseSession.getInstance().clearStacks();
            addThroughNewViewPage(editor, first.getView());
            Presentation added = editor.getPresentation();

            // Undo deletes the new presentation; the editor falls back to the first one and drops
            // the tab of the deleted one.
            EditorJobsTest.button(editor, "undo_tooltip").fire();
            assertTrue(added.isDeleted());
            assertSame(first, editor.getPresentation());
            assertNotNull(EditorViewJobsTest.tab(editor, first));
            assertNull(EditorViewJobsTest.tab(editor, added));
            // the thumbnail that leaving the editor stores
            assertNotNull(EditorJobsTest.paneOf(editor).renderImage(new Size2(300f, 300f)));

            // Redo restores the presentation, and its tab comes back.
            EditorJobsTest.button(editor, "redo_tooltip").fire();
            assertFalse(added.isDeleted());
            assertNotNull(EditorViewJobsTest.tab(editor, added));
            return null;
        });
    }

    /** The toolbar's copy button, the project's (or the new-project) row clicked inside the dialog's wait. */
    static void copyInto(PresentationEditor editor, Object row) {
        // Queued before the button fires. The copy dialog waits modally, and JavaFX keeps
        // processing queued runnables during that nested wait, so this task runs inside it: it
        // finds the window whose scene is a ModelSelectionScene and clicks the row, which ends the
        // wait.
        Platform.runLater(() -> {
            // Iterates over a copy because the click can close the window and change
            // Window.getWindows() during the loop.
            for (Window w : new ArrayList<Window>(Window.getWindows())) {
                if (w.getScene() instanceof ModelSelectionScene) {
                    ProjectsListController list = (ProjectsListController) top(w.getScene());
                    // row is either a Project or ProjectsListController.NEW_PROJECT_ID; the row's
                    // index in the list is what gets clicked.
                    list.getModel2().itemClickListener.onItemClick(list.getModel2().indexOfRow(row));
                }
            }
        });
        EditorJobsTest.button(editor, "copy").fire();
    }

    @Test
    public void copyIntoItsOwnProjectShowsACopyWithTheSameNodesAndConnectors() throws Exception {
        EditorJobsTest.fx(() -> {
            Project project = EditorJobsTest.sample();
            PresentationEditor editor = EditorJobsTest.open(project);
            Presentation presentation = editor.getPresentation();
            // Copying into the same project makes the editor show the copy, which shares the
            // original's view.
            copyInto(editor, project);
            Presentation copied = editor.getPresentation();
            assertTrue(copied != presentation && copied.getView() == presentation.getView());
            List<PresentationObject> nodes = EditorJobsTest.objectsOf(copied, "NE_NODE");
            assertEquals(EditorJobsTest.objectsOf(presentation, "NE_NODE").size(), nodes.size());
            assertEquals(presentation.getPresentationObjects().size(), copied.getPresentationObjects().size());
            // The original presentation has no presentation object for the copy's first node
            // object, so the copy holds objects of its own.
            assertTrue(presentation.getPresentationObjects(nodes.get(0).getObject()).isEmpty());
            return null;
        });
    }

    /** The home screen as Main joins it, the editor opened from a tile. */
    static ProjectController openFromHome(Project source) {
        // Wires the home screen the way the program joins it: the root scene holds the project
        // list, and the list's pane points back to the controller.
        ProjectController home = new ProjectController();
        home.rootPane = new MainScene();
        home.projectList = new HomeScrollPane();
        home.rootPane.setContent(home.projectList, false);
        home.projectList.projectPane.context = home;
        PresentationEditor editor = new PresentationEditor();
        // The editor is pushed onto the root before it loads, and it receives home as its
        // controller, so a copy into another project can reopen the result through home.
        home.rootPane.pushView(editor, true);
        editor.loadProject(source, home);
        return home;
    }

    @Test
    public void copyIntoAnotherProjectOpensItWithTheCopy() throws Exception {
        // Returns home so the second fx step can read the editor that is shown after the delayed
        // reload.
        ProjectController controller = EditorJobsTest.fx(() -> {
            Project source = EditorJobsTest.sample();
            Project target = EditorJobsTest.sample();
            DatabaseSession.getInstance().runInTransaction(() -> {
                // Renamed so the second step can recognize the project that was opened.
                target.setName("zz target");
                target.update();
            });
            ProjectController home = openFromHome(source);
            PresentationEditor editor = (PresentationEditor) top(home.rootPane);
            Presentation presentation = editor.getPresentation();
            copyInto(editor, target);
            // Copying into another project leaves the original presentation in place.
            assertFalse(presentation.isDeleted());
            Presentation copied = target.getPresentation();
            assertTrue(copied != null && copied != presentation && !copied.isDeleted());
            // Follows the chain from view to model to model type to project to prove that the copy
            // belongs to the target.
            assertSame(target, copied.getView().getModel().getModelType().getProject());
            assertEquals(presentation.getPresentationObjects().size(), copied.getPresentationObjects().size());
            return home;
        });
        // the delayed reload opens the chosen project in a new editor
        Thread.sleep(1500);
        // By now the reload has placed a new editor in the root's centre, and that editor must
        // show the target project.
        EditorJobsTest.fx(() -> {
            PresentationEditor shown = (PresentationEditor) top(controller.rootPane);
            assertEquals("zz target", shown.getPresentation().getView().getModel().getModelType().getProject().getName());
            return null;
        });
    }

    @Test
    public void copyOfAnotherTabIntoANewProjectOpensItOnTheCopy() throws Exception {
        // The project is created in its own fx step so that both later steps can use it.
        Project source = EditorJobsTest.fx(() -> EditorJobsTest.sample());
        ProjectController controller = EditorJobsTest.fx(() -> {
            ProjectController home = openFromHome(source);
            // leaving stores the first tab as the one to open on, the copy is of another tab
            home.rootPane.goBack();
            // Reopening starts on the stored first tab; the new "Second" presentation added next
            // is the one that gets copied.
            home.openPresentation(source);
            PresentationEditor editor = (PresentationEditor) top(home.rootPane);
            addThroughNewViewPage(editor, editor.getPresentation().getView());
            copyInto(editor, ProjectsListController.NEW_PROJECT_ID);
            return home;
        });
        Thread.sleep(1500);
        EditorJobsTest.fx(() -> {
            Presentation shown = ((PresentationEditor) top(controller.rootPane)).getPresentation();
            // The editor that is shown after the reload is on the copy of "Second", not on the
            // first tab.
            assertEquals("Second", shown.getName());
            // The copy went into a newly made project, not into the source project.
            assertTrue(source != shown.getView().getModel().getModelType().getProject());
            return null;
        });
    }

    /** The project an object belongs to. */
    static Project projectOf(de.selvira.fentaro.e3.Object o) {
        // Follows the same chain from model to model type to project that the other tests use
        // inline.
        return o.getModel().getModelType().getProject();
    }

    /**
     * Copy ▸ New of the BPMN sample's Choreography tab: the copied tasks have participants of
     * their own project, and the source's references still point into the source.
     */
    @Test
    public void copyOfTheChoreographyTabIntoANewProjectTakesItsParticipantsAlong() throws Exception {
        // Imported outside the editor steps so both later fx steps can use the same source
        // project.
        Project source = EditorJobsTest.fx(() -> ExportCsvTest.sample("bpmn_sample.cubettoxml"));
        ProjectController controller = EditorJobsTest.fx(() -> {
            ProjectController home = openFromHome(source);
            PresentationEditor editor = (PresentationEditor) top(home.rootPane);
            // Switches the editor to the source's choreography presentation before the copy, so
            // the copy is of that tab.
            editor.showPresentation(SampleDrawingTest.presentation(source, "BPMN_CHOREOGRAPHY"));
            copyInto(editor, ProjectsListController.NEW_PROJECT_ID);
            return home;
        });
        Thread.sleep(1500);
        EditorJobsTest.fx(() -> {
            Presentation shown = ((PresentationEditor) top(controller.rootPane)).getPresentation();
            List<PresentationObject> tasks = EditorJobsTest.objectsOf(shown, "BPMN_CHOREOGRAPHY");
            // The copied choreography presentation has two choreography tasks.
            assertEquals(2, tasks.size());
            for (PresentationObject task : tasks) {
                for (String side : new String[] {"TOP", "BOTTOM"}) {
                    // Each task's top and bottom participant is read through the property keyed by
                    // that side; it must belong to the task's own new project.
                    de.selvira.fentaro.e3.Object participant = task.getObject().getFirstObjectValue("BPMN_CHOREOGRAPHY_PARTICIPANT_" + side, "key");
                    assertSame(projectOf(task.getObject()), projectOf(participant));
                }
            }
            for (PresentationObject po : SampleDrawingTest.presentation(source, "BPMN_COLLABORATION").getPresentationObjects()) {
                for (E3Property ep : po.getObject().getE3Properties()) {
                    // Every reference in the source's collaboration presentation is either empty
                    // or points into the source project, so the copy did not move the source's
                    // participants.
                    assertTrue(ep.getObjectValue() == null || projectOf(ep.getObjectValue()) == source);
                }
            }
            return null;
        });
    }
}
