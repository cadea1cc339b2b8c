/*
 * Runs the database session against a new embedded database under a temporary home directory,
 * using the Presentation and Project entities. DatabaseSession is a singleton reached through
 * getInstance; the tests reach into it by reflection to run the close-time clean-up and to drop
 * the instance so that the next call opens a new session. Changes are made between begin and
 * commit, and each committed transaction becomes one undo entry whose undo and redo the tests
 * check against the reloaded rows.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.Project;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database layer as the program uses it: the session opened at start-up on a fresh home, the
 * clean-up run when the main window closes, and undo/redo of recorded changes.
 */
public class DatabaseSessionTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // Set before any session exists so that start-up creates its database in an empty
        // directory rather than in the real home.
        System.setProperty("user.home", Files.createTempDirectory("fentaro-db-test").toString());
    }

    private static long count(String table, Long id) {
        EntityManager em = DatabaseSession.getInstance().entityManager;
        // A native query reads the table directly, so rows count even when the entity manager no
        // longer holds them.
        Object n = em.createNativeQuery("select count(*) from " + table + " where ID = ?")
                .setParameter(1, id).getSingleResult();
        return ((Number) n).longValue();
    }

    private static void newSession() throws Exception {
        Field f = DatabaseSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clears the static instance so the next getInstance opens a new session; the clean-up has
        // closed the old entity manager, and this also leaves a usable session for tests that run
        // later.
        f.set(null, null);
    }

    @Test
    public void quitPurgesSoftDeletedRowsAndKeepsTheRest() throws Exception {
        DatabaseSession session = DatabaseSession.getInstance();
        // start-up created the embedded database under derby.system.home
        assertTrue(new File(System.getProperty("derby.system.home"), "fentaro/service.properties").isFile());

        session.begin();
        Presentation live = new Presentation();
        live.update();
        Project keep = new Project();
        keep.setName("keep");
        keep.setPresentation(live);
        keep.update();
        Presentation dropped = new Presentation();
        dropped.update();
        Project orphaned = new Project();
        orphaned.setName("orphaned");
        orphaned.setPresentation(dropped);
        orphaned.update();
        Project gone = new Project();
        gone.setName("gone");
        gone.update();
        session.commit();
        session.begin();
        // Both deletions commit in their own transaction after the rows exist.
        dropped.setDeleted(true);
        gone.setDeleted(true);
        session.commit();

        // what Main's close handler runs: unlink deleted presentations, purge, close
        Method clean = DatabaseSession.class.getDeclaredMethod("cleanDatabase");
        clean.setAccessible(true);
        clean.invoke(session);
        assertFalse(session.entityManager.isOpen());

        newSession();
        // orphaned survives and only loses its link to the purged presentation; gone and dropped
        // are purged, while keep and its live presentation stay.
        assertEquals(1, count("PROJECT", keep.getId()));
        assertEquals(1, count("PROJECT", orphaned.getId()));
        assertEquals(0, count("PROJECT", gone.getId()));
        assertEquals(1, count("PRESENTATION", live.getId()));
        assertEquals(0, count("PRESENTATION", dropped.getId()));
        Project reloaded = DatabaseSession.getInstance().entityManager.find(Project.class, orphaned.getId());
        assertNull(reloaded.getPresentation());
        assertEquals(live.getId(), DatabaseSession.getInstance().entityManager.find(Project.class, keep.getId()).getPresentation().getId());
    }

    @Test
    public void undoAndRedoARecordedChange() throws Exception {
        DatabaseSession session = DatabaseSession.getInstance();
        // The session is shared between tests, so its stacks are emptied first.
        session.clearStacks();
        session.begin();
        Project project = new Project();
        project.setName("before");
        project.update();
        session.commit();
        session.begin();
        project.setName("after");
        project.update();
        session.commit();

        assertTrue(session.canUndo());
        assertFalse(session.canRedo());
        session.undo();
        // refresh rereads the row, so the name checked is what undo wrote to the database.
        session.entityManager.refresh(project);
        assertEquals("before", project.getName());
        assertTrue(session.canRedo());

        session.redo();
        session.entityManager.refresh(project);
        assertEquals("after", project.getName());

        // undoing the creation marks the project deleted
        session.undo();
        // The first undo reverts the rename, the second the creation, which empties the undo
        // stack.
        session.undo();
        assertTrue(project.isDeleted());
        assertFalse(session.canUndo());

        // a new transaction drops what could be redone
        session.begin();
        session.commit();
        assertFalse(session.canRedo());
    }

    @Test
    public void eachTransactionIsOneUndoStep() {
        DatabaseSession session = DatabaseSession.getInstance();
        session.clearStacks();
        Project project = new Project();
        session.begin();
        project.setName("one");
        project.update();
        // joins the open transaction instead of opening its own undo entry
        session.runInTransaction(() -> project.setDeleted(true));
        session.commit();
        assertEquals(1, session.undoStack.size());
        // The one entry holds both recorded changes, the name and the deletion flag.
        assertEquals(2, session.undoStack.peek().actions.size());

        // a transaction that recorded nothing leaves no entry
        session.runInTransaction(() -> { });
        assertEquals(1, session.undoStack.size());

        session.recording = false;
        try {
            session.runInTransaction(() -> project.setDeleted(false));
            // The earlier entry is still on the stack, so canUndo is expected to answer false
            // while recording is off.
            assertFalse(session.canUndo());
        } finally {
            // Restored in finally because the shared session must record again for the other
            // tests.
            session.recording = true;
        }
    }
}
