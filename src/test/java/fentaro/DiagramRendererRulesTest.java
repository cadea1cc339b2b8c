/*
 * Imports the swimlane and EPC samples into the database and picks the first flow object of a
 * given type key. It builds that flow's edge renderer directly, with null as the first argument,
 * and calls initialize. The test then reads the renderer's decoration, colour and width fields. No
 * layouter or canvas is involved, so only what the renderer sets up by itself is checked. The
 * freshHome setup here is also the shared setup that other test classes call.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * Rules of the edge renderers registered per type key, on the swimlane and EPC samples in a fresh
 * database: the end arrow each flow draws and which end it leads to.
 */
public class DiagramRendererRulesTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // Every run of this setup points user.home at a new temporary directory, so the database
        // starts from scratch.
        System.setProperty("user.home", Files.createTempDirectory("fentaro-diagram-renderer-test").toString());
        // Platform.startup throws IllegalStateException once the FX toolkit is already running,
        // for example when another test class in the same JVM started it. That case is swallowed
        // so the setup can be called repeatedly.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
        }
        // By default the FX platform exits when its last window closes, after which it cannot be
        // used again; turning this off keeps it available to later tests.
        Platform.setImplicitExit(false);
    }

    private static Presentation sample(String resource) {
        // The one-element array carries the imported project out of the transaction lambda.
        Project[] out = new Project[1];
        DatabaseSession.getInstance().runInTransaction(() -> {
            try (InputStream in = DiagramRendererRulesTest.class.getClassLoader().getResourceAsStream(resource)) {
                RegistryMatcher matcher = new RegistryMatcher();
                matcher.bind(Integer.class, IntegerTransform.class);
                out[0] = ProjectXmlImporter.getInstance().readProject(new Persister(matcher),
                        ProjectXmlImporter.unwrapGzipStream(in));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return out[0].getAnyPresentation();
    }

    private static List<PresentationObject> objectsOf(Presentation presentation, String typeKey) {
        List<PresentationObject> result = new ArrayList<PresentationObject>();
        for (PresentationObject po : presentation.getPresentationObjects()) {
            if (typeKey.equals(po.getPresentationObjectType().getName("key"))) {
                result.add(po);
            }
        }
        return result;
    }

    @Test
    public void swimlaneFlowEndsInAnArrowOfItsLineColour() {
        Presentation lanes = sample("swimlanes_sample.cubettoxml");
        // Only the first SL_OT_FLOW object is inspected; a sample without one fails here with an
        // index error.
        PresentationObject flow = objectsOf(lanes, "SL_OT_FLOW").get(0);
        FlowEdge renderer = new FlowEdge(null, flow);
        // The decoration, colour and width fields are read only after initialize has run.
        renderer.initialize();

        assertTrue(renderer.endDecoration instanceof TriangleDownMarker);
        assertEquals(12.0f, renderer.endDecoration.width, 0.0f);
        assertEquals(12.0f, renderer.endDecoration.height, 0.0f);
        // Both the stroke and the fill of the arrowhead equal the line colour, so the arrow is
        // solid in that colour.
        assertEquals(renderer.strokeColor, renderer.endDecoration.strokeColor);
        assertEquals(renderer.strokeColor, renderer.endDecoration.fillColor);
        assertNull(renderer.startDecoration);
        // not bold: the base line width stays
        assertEquals(1.0f, renderer.strokeWidth, 0.0f);
        assertNotNull(renderer.getSourceObject(flow));
        assertNotNull(renderer.getTargetObject(flow));
    }

    @Test
    public void controlFlowDrawsOneArrowAtItsDrain() {
        Presentation epc = sample("epk_sample.cubettoxml");
        PresentationObject flow = objectsOf(epc, "EPK_CONTROL_FLOW").get(0);
        ControlFlowEdge renderer = new ControlFlowEdge(null, flow);
        renderer.initialize();

        assertTrue(renderer.endDecoration instanceof TriangleDownMarker);
        assertEquals(6.0f, renderer.endDecoration.width, 0.0f);
        assertNull(renderer.startDecoration);
        // The drain is the flow's target object. Its type key must be one of the two EPC node
        // kinds, and the failure message shows the actual key.
        String drainType = renderer.getTargetObject(flow).getPresentationObjectType().getName("key");
        assertTrue(drainType, "EPK_EVENT".equals(drainType) || "EPK_FUNCTION".equals(drainType));
    }
}
