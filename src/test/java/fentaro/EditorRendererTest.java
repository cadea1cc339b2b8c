/*
 * Exercises the renderer base, PresentationObjectRenderer, on model data rather than on the
 * canvas: removal as one undoable step, the relations offered to the add and connect handles, how
 * a full link property stops further successors, and the symbol type change through
 * SymbolTypeEditor. It also checks sideways text drawn through NodeHolder. Database work goes
 * through DatabaseSession.runInTransaction, and UI pieces are built on the FX thread through fx,
 * which waits for their result. Each test loads its own copy of the generic sample.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.View;
import de.selvira.fentaro.e3.ViewType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * The editor's handles and the object dialog on the nodes-and-edges sample in a fresh database,
 * through the renderer base the canvas hands them: delete with undo and redo (J41), what the add
 * and connect handles offer (J34, J35) and the rules under them, and the symbol type change of
 * the object dialog (J43).
 */
public class EditorRendererTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // Points user.home at a new temporary folder, so the database starts empty for this run.
        System.setProperty("user.home", Files.createTempDirectory("fentaro-editor-test").toString());
        try {
            // Platform.startup throws IllegalStateException when FX is already running, for
            // instance when another test class in the same JVM started it; that case is ignored.
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Keeps the FX platform alive after its last window closes.
        Platform.setImplicitExit(false);
    }

    /** Opens a sample the way the home screen does. */
    private static Presentation sample() {
        // A one-slot array carries the project out of the lambda.
        Project[] out = new Project[1];
        DatabaseSession.getInstance().runInTransaction(() -> {
            try (InputStream in = EditorRendererTest.class.getClassLoader().getResourceAsStream("generic_sample.cubettoxml")) {
                RegistryMatcher matcher = new RegistryMatcher();
                // Integer values are read through IntegerTransform while the XML is parsed.
                matcher.bind(Integer.class, IntegerTransform.class);
                out[0] = ProjectXmlImporter.getInstance().readProject(new Persister(matcher),
                        ProjectXmlImporter.unwrapGzipStream(in));
            } catch (Exception e) {
                // Any failure is rethrown unchecked, so the test fails with its cause.
                throw new RuntimeException(e);
            }
        });
        return out[0].getAnyPresentation();
    }

    private static List<PresentationObject> objectsOf(Presentation presentation, String typeKey) {
        List<PresentationObject> result = new ArrayList<PresentationObject>();
        for (PresentationObject po : presentation.getPresentationObjects()) {
            // Types are matched by their name under the key entry.
            if (typeKey.equals(po.getPresentationObjectType().getName("key"))) {
                result.add(po);
            }
        }
        return result;
    }

    private static PresentationObjectRenderer rendererOf(PresentationObject po) {
        // An empty anonymous subclass gives the base class's own behaviour for any object.
        return new PresentationObjectRenderer(po) { };
    }

    static <T> T fx(Callable<T> c) throws Exception {
        // Runs c on the FX thread and blocks the caller for up to 10 seconds. A timeout raises
        // TimeoutException, and a failure inside c comes back wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void deleteHandleIsOneUndoableStep() {
        PresentationObject node = objectsOf(sample(), "NE_NODE").get(0);
        DatabaseSession session = DatabaseSession.getInstance();
        // Clearing the stacks makes the undo below revert the removal and nothing before it.
        session.clearStacks();

        // what removeRenderedObject runs for the trash handle
        session.runInTransaction(() -> rendererOf(node).remove());
        assertTrue(node.isDeleted());

        session.undo();
        // The entity is refreshed after undo and after redo so that isDeleted reads the stored
        // state.
        session.entityManager.refresh(node);
        assertFalse(node.isDeleted());

        session.redo();
        session.entityManager.refresh(node);
        assertTrue(node.isDeleted());
    }

    @Test
    public void addAndConnectHandlesOfferTheEdgeOnlyBetweenNodes() {
        Presentation presentation = sample();
        List<PresentationObject> nodes = objectsOf(presentation, "NE_NODE");
        PresentationObject edge = objectsOf(presentation, "NE_EDGE").get(0);

        // add handle on a node: a successor through an edge from its outgoing link
        List<ObjectRelation> offered = rendererOf(nodes.get(0)).getRelations();
        // Exactly one relation is offered: the edge type reached through the node's outgoing link.
        assertEquals(1, offered.size());
        assertEquals("NE_EDGE", offered.get(0).objectType.getName("key"));
        assertEquals("NE_NODE__OUTGOING", offered.get(0).presentationProperty.getPropertyType().getName("key"));
        // an edge starts nothing
        assertTrue(rendererOf(edge).getRelations().isEmpty());

        // connect handle: node to node offers the edge, node to edge nothing
        List<ObjectRelation> links = rendererOf(nodes.get(0)).getConnectionTypesTo(rendererOf(nodes.get(1)));
        assertEquals(1, links.size());
        assertEquals("NE_EDGE", links.get(0).objectType.getName("key"));
        // A node and an edge share no edge type, so nothing is offered.
        assertTrue(rendererOf(nodes.get(0)).getConnectionTypesTo(rendererOf(edge)).isEmpty());
    }

    @Test
    public void aFullLinkPropertyOffersNoMoreSuccessors() {
        // N.out allows one link: two nodes and an edge type reached through it
        Object[] d = new Object[3];
        DatabaseSession.getInstance().runInTransaction(() -> {
            Project project = new Project();
            project.setName("full");
            project.update();
            ModelType modelType = new ModelType();
            modelType.setProject(project);
            modelType.update();
            Model model = new Model();
            model.setModelType(modelType);
            model.update();
            ViewType viewType = new ViewType();
            viewType.setModelType(modelType);
            viewType.update();
            PresentationType presentationType = new PresentationType();
            presentationType.setViewType(viewType);
            presentationType.update();
            ObjectType nodeType = ObjectType.create("N", modelType);
            ObjectType edgeType = ObjectType.create("E", modelType);
            PropertyType out = PropertyType.create("N__OUT", "key", nodeType, 0, 1);
            PropertyType source = PropertyType.create("E__SOURCE", "key", edgeType, 0, 1);
            source.setSucceeding(0);
            source.update();
            // The range ties the edge's source property to the node's out property, which is how
            // the edge type becomes reachable from N.
            E3Range.create(source, out).update();
            PresentationObjectType nodePot = PresentationObjectType.create("N", presentationType, nodeType);
            PresentationObjectType edgePot = PresentationObjectType.create("E", presentationType, edgeType);
            PresentationPropertyType.create(nodePot, out);
            PresentationPropertyType.create(edgePot, source);
            Presentation presentation = Presentation.create(View.create(model, viewType), presentationType);
            d[0] = PresentationObject.create(presentation, nodePot);
            d[1] = PresentationObject.create(presentation, nodePot);
            // d carries the two nodes' presentation objects and the property out of the
            // transaction.
            d[2] = out;
        });
        PresentationObject node = (PresentationObject) d[0];
        PresentationObject other = (PresentationObject) d[1];
        // While the link is empty, one successor relation is offered.
        assertEquals(1, rendererOf(node).getRelations().size());

        // Filling N__OUT with the other node's object uses up its one place, so no relation is
        // left to offer.
        DatabaseSession.getInstance().runInTransaction(() -> E3Property.create(node.getObject(), (PropertyType) d[2], other.getObject()));
        assertTrue(rendererOf(node).getRelations().isEmpty());
    }

    @Test
    public void objectDialogChangesTheSymbolType() throws Exception {
        Presentation presentation = sample();
        PresentationObject node = objectsOf(presentation, "NE_NODE").get(0);
        PresentationObjectType plain = node.getPresentationObjectType();
        PresentationObjectType[] round = new PresentationObjectType[1];
        // A second symbol type for the same object type, so the editor has two to offer.
        DatabaseSession.getInstance().runInTransaction(() -> round[0] = PresentationObjectType.create("NE_ROUND_NODE",
                presentation.getPresentationType(), plain.getObjectType()));

        fx(() -> {
            // inside the object dialog's transaction, as editObjectProperties holds it
            DatabaseSession.getInstance().runInTransaction(() -> {
                ResizableWindow host = new ResizableWindow();
                javafx.scene.layout.Pane dialog = new javafx.scene.layout.Pane();
                // The dialog is pushed first so that picking a symbol has a view to return to.
                host.pushView(dialog, false);
                SymbolTypeEditor editor = new SymbolTypeEditor();
                editor.presentationObject = node;
                editor.host = host;
                editor.rebuild();
                host.pushView(editor, true);
                SectionedListModel rows = editor.getModel2();
                // both symbols of the node's object type are offered
                assertTrue(rows.indexOfRow(plain) >= 0);
                assertTrue(rows.indexOfRow(round[0]) >= 0);
                // Clicking the round symbol's row both sets the type and returns to the dialog, as
                // the next assertion and the final one check.
                rows.itemClickListener.onItemClick(rows.indexOfRow(round[0]));
                // the choice returns to the dialog
                assertSame(dialog, ((javafx.scene.layout.BorderPane) host.getRoot()).getCenter());
            });
            return null;
        });
        // Refreshed outside the transaction to read the stored symbol type.
        DatabaseSession.getInstance().entityManager.refresh(node);
        assertSame(round[0], node.getPresentationObjectType());
    }

    /** A pool or lane label is turned on its side inside the frame, as PoolRenderer draws it. */
    @Test
    public void sidewaysLabelStaysInsideItsFrame() throws Exception {
        javafx.geometry.Bounds b = fx(() -> {
            javafx.scene.Group root = new javafx.scene.Group();
            NodeHolder g = new NodeHolder(root);
            // The assertions below treat this frame as left 100, top 50, right 130, bottom 250,
            // which makes it 30 wide and 200 high.
            FloatRect frame = new FloatRect(100, 50, 130, 250);
            RenderState style = new DefaultKey();
            style.cap = FontStyle.withStyle(FontStyle.SANS_SERIF, 0);
            style.opacity = 10.0F;
            g.getAlpha();
            g.endPath();
            // With those values the point given is (-50 - 200, 100) = (-250, 100).
            g.moveTo(-frame.top - frame.getHeight(), frame.left);
            g.drawString("Pool", 20, 20, style);
            g.startPath();
            return root.getChildren().get(0).getBoundsInParent();
        });
        assertTrue(b.toString(), b.getMinX() >= 100 && b.getMaxX() <= 130 && b.getMinY() >= 50 && b.getMaxY() <= 250);
        // Being taller than wide shows that the text was turned on its side.
        assertTrue(b.toString(), b.getHeight() > b.getWidth());
    }
}
