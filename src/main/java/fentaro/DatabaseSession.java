/*
 * Keeps the application's persistence state in a single process-wide session. On first use it
 * points Derby at a directory under the user's home, loads the embedded driver and opens one
 * EntityManager. Changes go through begin, persistObject and commit: begin pushes an empty
 * CompositeUndoAction, persistObject records into whichever stack currentStack names, and commit
 * drops the entry if nothing was recorded. undo and redo pop an entry, redirect currentStack while
 * it is reversed, and commit directly on the entity manager. The clean methods purge rows flagged
 * deleted with native deletes, table by table.
 */
package fentaro;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.BooleanRange;
import de.selvira.fentaro.e3.ColorProperty;
import de.selvira.fentaro.e3.ColorRange;
import de.selvira.fentaro.e3.DateProperty;
import de.selvira.fentaro.e3.DateRange;
import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.DoubleRange;
import de.selvira.fentaro.e3.DurationProperty;
import de.selvira.fentaro.e3.DurationRange;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.IntRange;
import de.selvira.fentaro.e3.LinkProperty;
import de.selvira.fentaro.e3.LinkRange;
import de.selvira.fentaro.e3.LocalizedModel;
import de.selvira.fentaro.e3.LocalizedModelType;
import de.selvira.fentaro.e3.LocalizedObject;
import de.selvira.fentaro.e3.LocalizedObjectType;
import de.selvira.fentaro.e3.LocalizedPresentation;
import de.selvira.fentaro.e3.LocalizedPresentationObjectType;
import de.selvira.fentaro.e3.LocalizedPresentationPropertyType;
import de.selvira.fentaro.e3.LocalizedPresentationType;
import de.selvira.fentaro.e3.LocalizedPropertyType;
import de.selvira.fentaro.e3.LocalizedStringProperty;
import de.selvira.fentaro.e3.LocalizedView;
import de.selvira.fentaro.e3.LocalizedViewType;
import de.selvira.fentaro.e3.ManagedObject;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.ObjectTypeInheritance;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PresentationTypeInheritance;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;
import de.selvira.fentaro.e3.StringRange;
import de.selvira.fentaro.e3.View;
import de.selvira.fentaro.e3.ViewType;

import java.util.List;
import java.util.Stack;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Table;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.metamodel.EntityType;

/**
 * Singleton that owns the single EntityManager of the embedded Derby database and the undo and
 * redo history. Every transaction opened with begin pushes one CompositeUndoAction onto
 * currentStack, and persistObject records into the top entry.
 */
public final class DatabaseSession {

    /**
     * Created once in the constructor and shared by every method; once cleanDatabase closes it,
     * the session has no working entity manager left.
     */
    public final EntityManager entityManager;
    /**
     * While false, persistObject records nothing and canUndo and canRedo both return false.
     */
    public boolean recording;
    /**
     * Set only by createInstance, and null until a construction first succeeds.
     */
    private static DatabaseSession instance;
    //Stack for undo
    public Stack<CompositeUndoAction> undoStack = new Stack<>();
    //Stack for redo
    public Stack<CompositeUndoAction> redoStack = new Stack<>();
    /**
     * Null until getLanguage first runs; after that it holds a code of the form Locale.getLanguage
     * returns, such as en.
     */
    public String language;
    //The current Stack for recording changes
    public Stack<CompositeUndoAction> currentStack = undoStack;
    /**
     * Set by persistObject and cleared again by begin and commit.
     */
    public boolean modified = false;

    public static DatabaseSession getInstance() {
        // The first call sets system properties, loads the driver and opens the entity manager. If
        // the constructor throws, instance stays null and the next call tries again.
        return instance == null ? (instance = createInstance()) : instance;
    }

    private static DatabaseSession createInstance() {
        // Assigns the static field here, and getInstance assigns the same object again. The
        // constructor runs before either assignment, so a failure leaves instance null.
        instance = new DatabaseSession();
        return instance;
    }

    private static EntityManager createEntityManager() {
        // Each call builds a new factory for the persistence unit named FENTARO. The constructor
        // is the only caller, so the session holds one factory and one manager.
        EntityManagerFactory entityManagerFactory = Persistence
                .createEntityManagerFactory("FENTARO");
        return entityManagerFactory.createEntityManager();
    }

    /**
     * app.data.home must be set first because the other three properties are read from it. For a
     * home directory H, Derby's system home and user.dir become H/.fentaro and its error log
     * becomes H/.fentaro/fentaro.log.
     */
    private static void configureSystemProperties() {
        System.setProperty("app.data.home", System.getProperty("user.home") + "/.fentaro");
        System.setProperty("derby.system.home", System.getProperty("app.data.home"));
        System.setProperty("user.dir", System.getProperty("app.data.home"));
        System.setProperty("derby.stream.error.file", System.getProperty("app.data.home") + "/fentaro.log");
    }

    private static void loadDatabaseDriver() {
        // A missing driver is logged and rethrown unchecked, so getInstance fails instead of
        // returning a provider without a database.
        try {
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
        } catch (Throwable throwable) {
            Log.reportWarning("could not load a database driver", throwable);
            throw new RuntimeException(throwable);
        }
    }

    private DatabaseSession() {
        // Properties are set before the driver loads and the factory is created, because Derby
        // reads derby.system.home when it starts.
        configureSystemProperties();
        loadDatabaseDriver();
        entityManager = createEntityManager();
        // Recording starts only after the entity manager exists. Apart from this line, only the
        // private setRecording changes it.
        recording = true;
    }

    public final String getLanguage() {
        // Falls back to the default locale's language on first use. After that the stored code is
        // returned unchanged.
        if (language == null) {
            // Localizer.getDefaultLocale decides the fallback; later changes to that locale do not
            // reach a session whose language is already set.
            language = Localizer.getDefaultLocale().getLanguage();
        }
        return language;
    }

    private void setLanguage(String languageCode) {
        language = languageCode;
    }

    private static void noOp() {
    }

    /**
     * When recording, begin must have pushed an entry, since peek on an empty Stack throws
     * EmptyStackException. An object that is already persistent gets a RestoreUndoAction recorded
     * before persist. A new object is persisted first and then gets a DeleteUndoAction, so undo
     * removes it again.
     */
    private void persistObject(ManagedObject object) {
        // Set before persist runs, so a persist that throws still leaves modified true until the
        // next begin or commit.
        modified = true;
        if (object.isPersistent()) {
            if (recording) {
                // peek is used, not push, so the action joins the entry that begin opened and a
                // single undo reverses everything done in that transaction.
                currentStack.peek().add(new RestoreUndoAction(object));
            }
            entityManager.persist(object);
        } else {
            // If persist throws here, nothing is recorded; for an already persistent object, by
            // contrast, the restore action is in the entry before persist runs.
            entityManager.persist(object);
            if (recording) {
                currentStack.peek().add(new DeleteUndoAction(object));
            }
        }
    }

    private void removeObject(ManagedObject object) {
        // Records no undo action and leaves modified unchanged.
        entityManager.remove(object);
    }

    public final void commit() {
        System.out.println("entityManager commit transaction");
        // A transaction that recorded no action is popped, so undo never steps through an empty
        // entry.
        if (recording && currentStack.size() > 0 && currentStack.peek().actions.size() == 0) {
            currentStack.pop();
        }
        // EntityTransaction.commit throws IllegalStateException when no transaction is active. In
        // that case modified keeps its value, and an empty entry has already been popped.
        entityManager.getTransaction().commit();
        modified = false;
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Returns every row of the entity class through a criteria query. The list is untyped and the
     * caller casts.
     */
    @SuppressWarnings({"unchecked", "unused"})
    public final List findAll(Class entityClass) {
        final CriteriaQuery from;
        // There is no where clause, so rows flagged deleted are returned as well; for example,
        // findAll(Project.class) yields every Project row.
        CriteriaQuery select = (from = entityManager.getCriteriaBuilder().createQuery(entityClass)).select(from.from(entityClass));
        return entityManager.createQuery(select).getResultList();
    }

    public final void runInTransaction(Runnable runnable) {
        // Inside an active transaction the runnable joins it. There is no begin, so no new undo
        // entry is pushed, and committing is left to whoever opened the transaction. If the
        // runnable throws in the other branch, what it did is still committed, so the transaction
        // does not stay open.
        if (entityManager.getTransaction().isActive()) {
            // don't manage transaction yourself
            System.out.println("entityManager using active transaction");
            runnable.run();
        } else {
            // now manage transaction yourself
            begin();
            try {
                runnable.run();
            } finally {
                // commit pops the entry if the runnable recorded nothing, so a runnable that only
                // reads leaves no undo step behind.
                commit();
            }
        }
    }

    public final void begin() {
        // A new undo entry is pushed even when a transaction is already active. Clearing the redo
        // stack here means redo stays available only until the next begin.
        modified = false;
        System.out.println("entityManager begin transaction");
        if (entityManager.getTransaction().isActive()) {
            System.out.println("Warning: transaction is already active");
        } else {
            // An open transaction is reused, so two begin calls before a single commit push two
            // entries but share one transaction.
            entityManager.getTransaction().begin();
        }
        // The entry goes onto whatever currentStack names, which is undoStack whenever undo and
        // redo are not running, since both set it back before they return.
        currentStack.push(new CompositeUndoAction());
        redoStack.clear();
    }

    public void undo() {
        // Returns without effect when recording is off, because canUndo is then false.
        if (!canUndo()) {
            return;
        }
        // Opens the transaction directly rather than through begin, so no empty undo entry is
        // pushed and the redo stack is kept.
        entityManager.getTransaction().begin();
        //Retrieve the top of undoStack
        CompositeUndoAction action = undoStack.pop();
        //Next entries are pushed on the redoStack
        currentStack = redoStack;
        // Example: an undo after one edit takes the entry off undoStack, which goes from size 1 to
        // 0, and leaves one new entry on redoStack holding whatever the reversal recorded.
        redoStack.push(new CompositeUndoAction());
        //Reverse the recorded changes
        action.undo();
        //New entries are pushed on the undo Stack
        currentStack = undoStack;
        // Committed directly on the entity manager rather than through commit, so an empty redo
        // entry is kept and modified is not reset.
        entityManager.getTransaction().commit();
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }
        // Like undo, it opens the transaction directly, so the remaining redo entries survive for
        // further redo calls.
        entityManager.getTransaction().begin();
        //Retrieve the top of redoStack
        CompositeUndoAction action = redoStack.pop();
        // Mirror of undo: reversing a redo entry records into a fresh undo entry, so the step can
        // be undone again.
        currentStack = undoStack;
        undoStack.push(new CompositeUndoAction());
        //Reverse the recorded changes
        action.undo();
        entityManager.getTransaction().commit();
    }

    public final void clearStacks() {
        // currentStack is left untouched, so after clearing, persistObject needs a begin before it
        // has an entry to record into.
        this.redoStack.clear();
        this.undoStack.clear();
    }

    public final boolean canRedo() {
        // Example: after begin, one persistObject and commit, canUndo is true and canRedo false; a
        // single undo reverses both.
        return recording && this.redoStack.size() > 0;
    }

    public final boolean canUndo() {
        return recording && this.undoStack.size() > 0;
    }

    /**
     * Two transactions. The first detaches projects from presentations marked deleted. The second
     * hard-deletes every row flagged deleted, table by table, ending with Project. Errors are
     * logged and swallowed. The entity manager is closed at the end in every case, so this
     * provider cannot be used afterwards.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void cleanDatabase() {
        try {
            begin();
            if (ProjectPresentationCleaner.instance == null) {
                ProjectPresentationCleaner.instance = new ProjectPresentationCleaner();
            }
            // getInstance returns this same session, so findAll runs on this entity manager inside
            // the transaction that was just begun.
            List<Project> projects = getInstance().findAll(Project.class);
            for (final Project current : projects) {
                // A project without a presentation also gets setPresentation(null) and update.
                // After either branch the second test fails, so update runs at most once per
                // project.
                if (current.getPresentation() == null) {
                    current.setPresentation(null);
                    current.update();
                }
                if (current.getPresentation() != null) {
                    Presentation p = current.getPresentation();
                    if (p.isDeleted()) {
                        current.setPresentation(null);
                        current.update();
                    }
                }
            }
            // Goes through commit, so an entry that recorded nothing is popped, while entries with
            // recorded actions stay on undoStack.
            commit();
            // A new transaction, so the project updates above are committed before any row is
            // deleted.
            begin();
            // A failing delete throws out of this sequence, so the later tables and the commit are
            // skipped and the catch below logs the error.
            cleanTable(LocalizedModel.class);
            cleanTable(LocalizedModelType.class);
            cleanTable(LocalizedObject.class);
            cleanTable(LocalizedObjectType.class);
            cleanTable(LocalizedPresentation.class);
            cleanTable(LocalizedPresentationObjectType.class);
            cleanTable(LocalizedPresentationPropertyType.class);
            cleanTable(LocalizedPresentationType.class);
            cleanTable(LocalizedPropertyType.class);
            cleanTable(LocalizedStringProperty.class);
            cleanTable(LocalizedView.class);
            cleanTable(LocalizedViewType.class);
            cleanTable(PresentationProperty.class);
            cleanTable(BooleanProperty.class);
            cleanTable(DateProperty.class);
            cleanTable(DoubleProperty.class);
            cleanTable(DurationProperty.class);
            cleanTable(IntProperty.class);
            cleanTable(LinkProperty.class);
            cleanTable(StringProperty.class);
            cleanTable(E3Property.class);
            cleanTable(ColorProperty.class);
            cleanTable(PresentationObject.class);
            cleanTable(de.selvira.fentaro.e3.Object.class);
            cleanTable(Presentation.class);
            cleanTable(View.class);
            cleanTable(Model.class);
            cleanTable(BooleanRange.class);
            cleanTable(DateRange.class);
            cleanTable(DoubleRange.class);
            cleanTable(DurationRange.class);
            cleanTable(E3Range.class);
            cleanTable(IntRange.class);
            cleanTable(StringRange.class);
            cleanTable(LinkRange.class);
            cleanTable(ColorRange.class);
            cleanTable(PresentationTypeInheritance.class);
            cleanTable(ObjectTypeInheritance.class);
            cleanTable(PresentationPropertyType.class);
            cleanTable(PresentationObjectType.class);
            cleanTable(PropertyType.class);
            cleanTable(ObjectType.class);
            cleanTable(PresentationType.class);
            cleanTable(ViewType.class);
            cleanTable(ModelType.class);
            cleanTable(Project.class);
            // cleanTable records nothing, so the entry pushed by the begin above is empty and
            // commit pops it; the deletes leave no undo step.
            commit();
        } catch (Throwable throwable) {
            Log.reportError("error cleaning database", throwable);
        }
        // After a failure the transaction can still be active; it is flushed, not committed,
        // before the manager is closed.
        if (entityManager.getTransaction().isActive()) {
            entityManager.flush();
        }
        entityManager.close();
    }

    /**
     * Same steps as cleanDatabase, but the entity manager stays open.
     */
    @SuppressWarnings({"rawtypes", "unused"})
    private void cleanDatabaseQuietly() {
        try {
            begin();
            if (ProjectPresentationCleaner.instance == null) {
                ProjectPresentationCleaner.instance = new ProjectPresentationCleaner();
            }
            List<Project> projects = getInstance().findAll(Project.class);
            for (final Project current : projects) {
                if (current.getPresentation() == null) {
                    current.setPresentation(null);
                    current.update();
                }
                if (current.getPresentation() != null) {
                    Presentation p = current.getPresentation();
                    if (p.isDeleted()) {
                        current.setPresentation(null);
                        current.update();
                    }
                }
            }
            commit();
            begin();
            cleanTable(LocalizedModel.class);
            cleanTable(LocalizedModelType.class);
            cleanTable(LocalizedObject.class);
            cleanTable(LocalizedObjectType.class);
            cleanTable(LocalizedPresentation.class);
            cleanTable(LocalizedPresentationObjectType.class);
            cleanTable(LocalizedPresentationPropertyType.class);
            cleanTable(LocalizedPresentationType.class);
            cleanTable(LocalizedPropertyType.class);
            cleanTable(LocalizedStringProperty.class);
            cleanTable(LocalizedView.class);
            cleanTable(LocalizedViewType.class);
            cleanTable(PresentationProperty.class);
            cleanTable(BooleanProperty.class);
            cleanTable(DateProperty.class);
            cleanTable(DoubleProperty.class);
            cleanTable(DurationProperty.class);
            cleanTable(IntProperty.class);
            cleanTable(LinkProperty.class);
            cleanTable(StringProperty.class);
            cleanTable(E3Property.class);
            cleanTable(ColorProperty.class);
            cleanTable(PresentationObject.class);
            cleanTable(de.selvira.fentaro.e3.Object.class);
            cleanTable(Presentation.class);
            cleanTable(View.class);
            cleanTable(Model.class);
            cleanTable(BooleanRange.class);
            cleanTable(DateRange.class);
            cleanTable(DoubleRange.class);
            cleanTable(DurationRange.class);
            cleanTable(E3Range.class);
            cleanTable(IntRange.class);
            cleanTable(StringRange.class);
            cleanTable(LinkRange.class);
            cleanTable(ColorRange.class);
            cleanTable(PresentationTypeInheritance.class);
            cleanTable(ObjectTypeInheritance.class);
            cleanTable(PresentationPropertyType.class);
            cleanTable(PresentationObjectType.class);
            cleanTable(PropertyType.class);
            cleanTable(ObjectType.class);
            cleanTable(PresentationType.class);
            cleanTable(ViewType.class);
            cleanTable(ModelType.class);
            cleanTable(Project.class);
            commit();
        } catch (Throwable throwable) {
            // On failure commit is never reached, so the transaction begun above can stay active
            // and its entry stays on undoStack.
            Log.reportError("error cleaning database", throwable);
        }
    }

    /**
     * Matches the exact Java class only, so a subclass needs its own call. The entity must carry a
     * Table annotation, whose name goes into the native statement. A class absent from the
     * metamodel deletes nothing. Native deletes bypass the persistence context and record no undo
     * action.
     */
    public final void cleanTable(Class entityClass) {
        String table;

        // Scans every entity type; at most one has this Java class, so the delete runs once or not
        // at all.
        for (EntityType entityType : entityManager.getMetamodel().getEntities()) {
            if (entityType.getJavaType() == entityClass) {
                // getAnnotation returns null for a class without a Table annotation, and name()
                // then throws NullPointerException.
                Table tableAnnotation = (Table) entityType.getJavaType().getAnnotation(Table.class);
                table = tableAnnotation.name();
                // EclipseLink maps Boolean to SMALLINT on Derby, so true is stored as 1.
                String sql = "delete from " + table + " where deleted=1";
                // Example: for a class whose table name is T, the statement is delete from T where
                // deleted=1. executeUpdate needs an active transaction, which the clean methods
                // here open with begin first.
                System.out.println("cleaning " + table);
                entityManager.createNativeQuery(sql).executeUpdate();
            }
        }
    }

    /**
     * Name used by the quit handler for cleanTable.
     */
    public final void purge(Class entityClass) {
        cleanTable(entityClass);
    }

    /**
     * Same steps as cleanDatabaseQuietly without the catch. An exception propagates and leaves the
     * open transaction active.
     */
    private void resetDatabase() {
        begin();
        if (ProjectPresentationCleaner.instance == null) {
            ProjectPresentationCleaner.instance = new ProjectPresentationCleaner();
        }
        List<Project> _projects = getInstance().findAll(Project.class);
        for (Project project : _projects) {
            if (project.getPresentation() == null) {
                project.setPresentation(null);
                project.update();
            }
            if (project.getPresentation() != null) {
                Presentation p = project.getPresentation();
                if (p.isDeleted()) {
                    project.setPresentation(null);
                    project.update();
                }
            }
        }
        commit();
        begin();
        cleanTable(LocalizedModel.class);
        cleanTable(LocalizedModelType.class);
        cleanTable(LocalizedObject.class);
        cleanTable(LocalizedObjectType.class);
        cleanTable(LocalizedPresentation.class);
        cleanTable(LocalizedPresentationObjectType.class);
        cleanTable(LocalizedPresentationPropertyType.class);
        cleanTable(LocalizedPresentationType.class);
        cleanTable(LocalizedPropertyType.class);
        cleanTable(LocalizedStringProperty.class);
        cleanTable(LocalizedView.class);
        cleanTable(LocalizedViewType.class);
        cleanTable(PresentationProperty.class);
        cleanTable(BooleanProperty.class);
        cleanTable(DateProperty.class);
        cleanTable(DoubleProperty.class);
        cleanTable(DurationProperty.class);
        cleanTable(IntProperty.class);
        cleanTable(LinkProperty.class);
        cleanTable(StringProperty.class);
        cleanTable(E3Property.class);
        cleanTable(ColorProperty.class);
        cleanTable(PresentationObject.class);
        cleanTable(de.selvira.fentaro.e3.Object.class);
        cleanTable(Presentation.class);
        cleanTable(View.class);
        cleanTable(Model.class);
        cleanTable(BooleanRange.class);
        cleanTable(DateRange.class);
        cleanTable(DoubleRange.class);
        cleanTable(DurationRange.class);
        cleanTable(E3Range.class);
        cleanTable(IntRange.class);
        cleanTable(StringRange.class);
        cleanTable(LinkRange.class);
        cleanTable(ColorRange.class);
        cleanTable(PresentationTypeInheritance.class);
        cleanTable(ObjectTypeInheritance.class);
        cleanTable(PresentationPropertyType.class);
        cleanTable(PresentationObjectType.class);
        cleanTable(PropertyType.class);
        cleanTable(ObjectType.class);
        cleanTable(PresentationType.class);
        cleanTable(ViewType.class);
        cleanTable(ModelType.class);
        cleanTable(Project.class);
        commit();
    }

    private boolean isModified() {
        return modified;
    }
}
