/*
 * Builds the home screen the way Main does after start-up, against a database under a temporary
 * user.home, then drives ProjectController through delete, copy, new from template, merge and
 * opening the editor. The checks look at the ProjectTile children of the ProjectFlowPane and at
 * the projects' deleted flags. freshHome resets the DatabaseSession singleton once, so the first
 * getInstance works under the new home. Every project change runs inside begin/commit or
 * runInTransaction, and fx runs UI work on the FX thread, waiting up to 30 seconds.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Project;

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
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * Start-up on a fresh home and the home screen: tiles for the stored projects, delete, copy and
 * merge of projects, opening one in the editor, as the main window joins them.
 */
public class HomeScreenTest {

    private static File home;

    @BeforeClass
    public static void freshHome() throws Exception {
        home = Files.createTempDirectory("fentaro-home-test").toFile();
        // StartupTask later derives app.data.home from this, and the start-up test asserts that it
        // is .fentaro under this home.
        System.setProperty("user.home", home.getPath());
        // Clearing the instance field makes the next getInstance build a new session for this home
        // instead of reusing one created earlier in the same JVM.
        Field f = DatabaseSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
        }
        Platform.setImplicitExit(false);
    }

    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        // 30 seconds here, against 10 elsewhere, because database and editor work runs inside
        // these calls.
        return task.get(30, TimeUnit.SECONDS);
    }

    /** What Main does once the start-up task has succeeded. */
    private static ProjectController home() {
        ProjectController controller = new ProjectController();
        controller.rootPane = new MainScene();
        controller.projectList = new HomeScrollPane();
        controller.rootPane.setContent(controller.projectList, false);
        ProjectFlowPane pane = controller.projectList.projectPane;
        pane.context = controller;
        // The pane is cleared first so that its tiles are exactly the projects returned by
        // Project.getAll().
        pane.getChildren().clear();
        for (Project project : Project.getAll()) {
            pane.addProject(project);
        }
        return controller;
    }

    private static List<String> tileNames(ProjectController controller) {
        List<String> names = new ArrayList<String>();
        for (Node n : controller.projectList.projectPane.getChildren()) {
            // Every child is assumed to be a ProjectTile; any other node would make the cast fail.
            names.add(((ProjectTile) n).project.getName());
        }
        return names;
    }

    private static Project project(String name) {
        Project p = new Project();
        p.setName(name);
        // update stores the project, so callers must have a transaction open, as begin and commit
        // provide.
        p.update();
        return p;
    }

    private static Project sample(String file) throws Exception {
        // The sample is read from the classpath, unwrapped from gzip, and parsed with Integer
        // values bound to IntegerTransform.
        InputStream stream = ProjectXmlImporter.unwrapGzipStream(
                Thread.currentThread().getContextClassLoader().getResourceAsStream(file));
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Integer.class, IntegerTransform.class);
        return ProjectXmlImporter.getInstance().readProject(new Persister(matcher), stream);
    }

    @Test
    public void startupOnFreshHomeOpensDatabaseAndRestoresLicence() throws Exception {
        // Clearing the LicenseManager singleton makes StartupTask create it anew; call returns
        // null when the start-up succeeds.
        Field licence = LicenseManager.class.getDeclaredField("instance");
        licence.setAccessible(true);
        licence.set(null, null);
        assertNull(new StartupTask(null).call());
        assertEquals(new File(home, ".fentaro").getPath(), System.getProperty("app.data.home"));
        // The restored data carries LICENSE_KEY, yet the program still counts as unlicensed.
        assertEquals(LicenseManager.LICENSE_KEY, LicenseManager.getLicenseData().key);
        assertFalse(LicenseManager.isLicensed());
    }

    @Test
    public void homeShowsStoredProjectsAndDeleteAndCopyUpdateIt() throws Exception {
        DatabaseSession session = DatabaseSession.getInstance();
        session.begin();
        Project alpha = project("Alpha");
        Project beta = project("Beta");
        session.commit();

        fx(() -> {
            ProjectController controller = home();
            List<String> names = tileNames(controller);
            assertTrue(names.contains("Alpha"));
            assertTrue(names.contains("Beta"));
            // The database may already hold projects from other tests in this class, so the tile
            // count is compared with getAll rather than with 2.
            assertEquals(Project.getAll().size(), names.size());

            session.runInTransaction(() -> {
                // Delete and copy run in one transaction, and the copy is named with the prefix
                // "Copy of".
                controller.deleteProject(beta);
                controller.copyProject(alpha);
            });
            names = tileNames(controller);
            assertFalse(names.contains("Beta"));
            assertTrue(names.contains("Copy of Alpha"));
            assertTrue(beta.isDeleted());
            // a new home screen shows the same
            assertEquals(names.size(), tileNames(home()).size());
            return null;
        });
    }

    @Test
    public void copyKeepsANameWithDollarAndBackslash() throws Exception {
        DatabaseSession session = DatabaseSession.getInstance();
        session.begin();
        // Both $ and \ are special in java.util.regex replacement strings; the copy's name must
        // still contain them verbatim.
        Project cost = project("Cost $1 \\ net");
        session.commit();

        fx(() -> {
            ProjectController controller = home();
            session.runInTransaction(() -> controller.copyProject(cost));
            assertTrue(tileNames(controller).contains("Copy of Cost $1 \\ net"));
            return null;
        });
    }

    @Test
    public void newMenuItemCreatesProjectFromTemplate() throws Exception {
        fx(() -> {
            ProjectController controller = home();
            int tiles = controller.projectList.projectPane.getChildren().size();
            // The first right button is the New menu.
            MenuButton neww = (MenuButton) controller.projectList.getRightButtons().get(0);
            // the item "Nodes and Edges" reads generic.cubettoxml
            for (MenuItem item : neww.getItems()) {
                if (Localizer.getString("NodesAndEdges").equals(item.getText())) {
                    item.fire();
                    break;
                }
            }
            // The new project shows up on the current screen and also in a home screen rebuilt
            // from the store.
            assertEquals(tiles + 1, controller.projectList.projectPane.getChildren().size());
            assertEquals(tiles + 1, tileNames(home()).size());
            return null;
        });
    }

    @Test
    public void mergeMovesTheEditedProjectIntoTheChosenOne() throws Exception {
        DatabaseSession session = DatabaseSession.getInstance();
        Project[] p = new Project[2];
        // Both samples are imported in one transaction; checked exceptions are rethrown as
        // RuntimeException because the transaction body cannot throw them.
        session.runInTransaction(() -> {
            try {
                p[0] = sample("generic_sample.cubettoxml");
                p[1] = sample("generic.cubettoxml");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Project edited = p[0];
        Project chosen = p[1];
        // The chosen project's object count before the merge, so growth after it can be checked.
        int chosenBefore = chosen.getAnyModel().getObjects().size();
        assertTrue(edited.getAnyModel().getObjects().size() > 0);

        fx(() -> {
            ProjectController controller = home();
            ProjectEditWindow window = new ProjectEditWindow();
            new Stage().setScene(window);
            window.setup(edited, controller);
            MergeDialog dialog = new MergeDialog();
            dialog.setup(edited, window);
            // a click on the chosen project's row
            session.runInTransaction(() -> dialog.getModel2().itemClickListener
                    .onItemClick(dialog.getModel2().indexOfRow(chosen)));
            // After the merge no tile may still show the edited project.
            for (Node n : controller.projectList.projectPane.getChildren()) {
                assertTrue(((ProjectTile) n).project != edited);
            }
            return null;
        });
        assertTrue(edited.isDeleted());
        assertFalse(chosen.isDeleted());
        assertTrue(chosen.getAnyModel().getObjects().size() > chosenBefore);
    }

    @Test
    public void aStoredProjectOpensWithAnEmptyUndoHistory() throws Exception {
        DatabaseSession session = DatabaseSession.getInstance();
        fx(() -> {
            Project project = EditorJobsTest.sample();
            // as after start-up or after leaving another editor
            session.clearStacks();
            ProjectController controller = home();
            controller.openPresentation(project);
            PresentationEditor editor = (PresentationEditor) EditorDialogJobsTest.top(controller.rootPane);
            assertTrue(editor.getPresentation() != null);
            assertFalse(session.canUndo());
            return null;
        });
    }

    @Test
    public void undoRightAfterOpeningLeavesTheHomeScreensProjectsAlone() throws Exception {
        fx(() -> {
            // made the way New makes it, so its undo entry is still there
            Project project = EditorJobsTest.sample();
            ProjectController controller = home();
            controller.openPresentation(project);
            PresentationEditor editor = (PresentationEditor) EditorDialogJobsTest.top(controller.rootPane);
            EditorJobsTest.button(editor, "undo_tooltip").fire();
            assertFalse(project.isDeleted());
            return null;
        });
    }
}
