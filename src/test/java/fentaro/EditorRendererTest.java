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

import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's handles on a presentation in a fresh database, through the renderer base the
 * canvas hands them: delete with undo and redo (J41), and the relations the add and connect
 * handles offer (J34, J35) with the rule that a full link property offers nothing more.
 */
public class EditorRendererTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("fentaro-editor-test").toString());
    }

    /** A nodes-and-edges presentation: nodes N link to edges E through N.out and E.source. */
    private static final class Diagram {
        Presentation presentation;
        PresentationObjectType nodeType;
        PresentationObjectType edgeType;
        PropertyType out;
    }

    private static Diagram diagram() {
        Diagram d = new Diagram();
        DatabaseSession.getInstance().runInTransaction(() -> {
            Project project = new Project();
            project.setName("editor");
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
            View view = View.create(model, viewType);
            PresentationType presentationType = new PresentationType();
            presentationType.setViewType(viewType);
            presentationType.update();
            presentationType.setName("NE_PRESENTATION", "key");

            ObjectType node = ObjectType.create("NE_NODE", modelType);
            ObjectType edge = ObjectType.create("NE_EDGE", modelType);
            d.out = PropertyType.create("NE_NODE__OUT", "key", node, 0, 1);
            PropertyType source = PropertyType.create("NE_EDGE__SOURCE", "key", edge, 0, 1);
            source.setSucceeding(1);
            source.update();
            E3Range range = E3Range.create(source, d.out);
            range.update();

            d.nodeType = PresentationObjectType.create("NE_NODE", presentationType, node);
            d.edgeType = PresentationObjectType.create("NE_EDGE", presentationType, edge);
            PresentationPropertyType.create(d.nodeType, d.out);
            PresentationPropertyType.create(d.edgeType, source);
            d.presentation = Presentation.create(view, presentationType);
        });
        return d;
    }

    private static PresentationObject insert(Diagram d, PresentationObjectType type) {
        PresentationObject[] po = new PresentationObject[1];
        DatabaseSession.getInstance().runInTransaction(() -> po[0] = PresentationObject.create(d.presentation, type));
        return po[0];
    }

    private static PresentationObjectRenderer rendererOf(PresentationObject po) {
        return new PresentationObjectRenderer(po) { };
    }

    @Test
    public void deleteHandleIsOneUndoableStep() {
        Diagram d = diagram();
        PresentationObject po = insert(d, d.nodeType);
        DatabaseSession session = DatabaseSession.getInstance();
        session.clearStacks();

        // what removeRenderedObject runs for the trash handle
        session.runInTransaction(() -> rendererOf(po).remove());
        assertTrue(po.isDeleted());

        session.undo();
        session.entityManager.refresh(po);
        assertFalse(po.isDeleted());

        session.redo();
        session.entityManager.refresh(po);
        assertTrue(po.isDeleted());
    }

    @Test
    public void addHandleOffersTheConnectorAndStopsWhenTheLinkIsFull() {
        Diagram d = diagram();
        PresentationObject node = insert(d, d.nodeType);

        List<ObjectRelation> offered = rendererOf(node).getRelations();
        assertEquals(1, offered.size());
        ObjectRelation relation = offered.get(0);
        assertSame(d.edgeType, relation.objectType);
        assertSame(d.out, relation.presentationProperty.getPropertyType());
        assertEquals(1, rendererOf(node).getConnectionTypes().size());

        // N.out allows one link: once it holds one, the handle offers nothing
        PresentationObject other = insert(d, d.nodeType);
        DatabaseSession.getInstance().runInTransaction(() -> E3Property.create(node.getObject(), d.out, other.getObject()));
        assertTrue(rendererOf(node).getRelations().isEmpty());
    }
}
