/*
 * Loads the packaged template and sample projects and collects every presentation in them. For
 * each one, it runs the layouter that RendererFactory builds, on the JavaFX thread inside a
 * database transaction. Each run must give finite overall bounds, sane renderer bounds and a
 * renderer for every object whose type has a renderer class. A second test checks that the org
 * positions of the EPK sample lie inside their org units. freshHome runs first: it points
 * user.home at an empty temporary directory, clears the DatabaseSession instance and starts the FX
 * platform.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.View;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * Each presentation of each template and sample is laid out by the layouter of its type, in the
 * automatic and the assisted mode and in both orientations, as the editor's canvas does it.
 */
public class AutoLayoutPerDiagramTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        File home = Files.createTempDirectory("fentaro-layout-test").toFile();
        System.setProperty("user.home", home.getPath());
        // The static instance field is set to null through reflection, so a session created
        // earlier in the JVM is not kept.
        Field f = DatabaseSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // for example after another FX test in the same JVM; that case is ignored.
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Keeps the FX thread alive while no window is open, so later runLater calls still run.
        Platform.setImplicitExit(false);
    }

    /**
     * Runs c on the FX thread and blocks for up to 120 seconds. An exception or failed assertion
     * inside c comes back wrapped in ExecutionException, and a hang comes back as
     * TimeoutException.
     */
    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        Platform.runLater(task);
        return task.get(120, TimeUnit.SECONDS);
    }

    private static Project read(String file) {
        try {
            InputStream stream = ProjectXmlImporter.unwrapGzipStream(
                    Thread.currentThread().getContextClassLoader().getResourceAsStream(file));
            RegistryMatcher matcher = new RegistryMatcher();
            // Integer values are read through IntegerTransform; any failure is rethrown unchecked
            // with the file name as its message.
            matcher.bind(Integer.class, IntegerTransform.class);
            return ProjectXmlImporter.getInstance().readProject(new Persister(matcher), stream);
        } catch (Exception e) {
            throw new RuntimeException(file, e);
        }
    }

    private static void collect(View view, List<Presentation> out) {
        out.addAll(view.getPresentations());
        // Depth first: a view's own presentations come before those of its sub-views.
        for (View sub : view.getViews()) collect(sub, out);
    }

    static List<Presentation> presentations(Project project) {
        List<Presentation> out = new ArrayList<Presentation>();
        for (ModelType modelType : project.getModelTypes())
            for (Model model : modelType.getModels())
                for (View view : model.getViews()) collect(view, out);
        return out;
    }

    private static void layOut(Presentation p, int mode, Integer orientation) {
        // where names the presentation type, mode and orientation in every failure message.
        String where = p.getPresentationType().getName("key") + " mode " + mode + " orientation " + orientation;
        p.setLayoutMode(mode);
        p.setLayoutOrientation(orientation);
        Layouter2 layouter = RendererFactory.applyPresentationType(null, p, new AttributeHolder(), false);
        assertNotNull(where, layouter);
        layouter.relayout();
        FloatRect b = layouter.getBounds();
        String box = b.left + "," + b.top + "," + b.right + "," + b.bottom;
        // Summing the four edges turns any NaN or infinity, including two infinities of opposite
        // sign, into a non-finite sum, so one check covers all four.
        assertTrue(where + ": " + box, !Float.isNaN(b.left + b.right + b.top + b.bottom)
                && !Float.isInfinite(b.left + b.right + b.top + b.bottom));
        int drawn = 0;
        for (RendererRegistry layer : layouter.layers) {
            for (PresentationObjectRenderer r : layer.renderers.values()) {
                FloatRect rb = r.getBounds();
                // Each renderer needs a numeric left and top and a width of zero or more.
                assertTrue(where + " " + r + ": " + rb, !Float.isNaN(rb.left + rb.top) && rb.right >= rb.left);
                drawn++;
            }
        }
        for (de.selvira.fentaro.e3.PresentationObject po : p.getPresentationObjects()) {
            if (po.isDeleted()) continue;
            String key = po.getPresentationObjectType().getName("key");
            // Only objects whose type key has a node or edge renderer class must have a renderer;
            // deleted objects and types this layouter does not draw are skipped.
            if ((layouter.getRendererClasses() != null && layouter.getRendererClasses().containsKey(key))
                    || (layouter.getEdgeRendererClasses() != null && layouter.getEdgeRendererClasses().containsKey(key)))
                assertNotNull(where + " renderer of " + key, layouter.getRenderer(po));
        }
        // An empty layout may keep degenerate bounds; once at least one renderer exists, the
        // bounds need positive width and height.
        assertTrue(where + ": " + box, drawn == 0 || (b.right > b.left && b.bottom > b.top));
    }

    @Test
    public void everyTemplateAndSampleIsLaidOutInEachModeAndOrientation() throws Exception {
        String[] kinds = {"bpmn", "uml", "epk", "swimlanes", "vsm", "flow", "generic", "mindmap2"};
        DatabaseSession session = DatabaseSession.getInstance();
        fx(() -> {
            session.runInTransaction(() -> {
                for (String kind : kinds) {
                    for (String file : new String[]{kind + ".cubettoxml", kind + "_sample.cubettoxml"}) {
                        Project project = read(file);
                        List<Presentation> list = presentations(project);
                        assertTrue(file, !list.isEmpty());
                        for (Presentation p : list) {
                            // Each presentation is laid out five times: modes 0 and 1 in
                            // orientations 1 and 2, then mode 0 with no orientation.
                            for (int mode = 0; mode <= 1; mode++) {
                                layOut(p, mode, 1);
                                layOut(p, mode, 2);
                            }
                            // a presentation made with "+" has no orientation stored
                            layOut(p, 0, null);
                        }
                    }
                }
            });
            return null;
        });
    }

    @Test
    public void eachPositionOfTheSampleOrgChartLiesInsideItsOrgUnit() throws Exception {
        DatabaseSession session = DatabaseSession.getInstance();
        fx(() -> {
            session.runInTransaction(() -> {
                for (Presentation p : presentations(read("epk_sample.cubettoxml"))) {
                    // Only org charts are checked; the orientation stored in the sample is left as
                    // it is.
                    if (!"EPK_ORG_CHART".equals(p.getPresentationType().getName("key"))) continue;
                    for (int mode = 0; mode <= 1; mode++) {
                        p.setLayoutMode(mode);
                        Layouter2 layouter = RendererFactory.applyPresentationType(null, p, new AttributeHolder(), false);
                        layouter.relayout();
                        int inside = 0;
                        for (de.selvira.fentaro.e3.PresentationObject po : p.getPresentationObjects()) {
                            // Objects that are not org positions, or whose unit is not found, are
                            // skipped and not counted.
                            de.selvira.fentaro.e3.PresentationObject unit = OrgPositionRenderer.isOrgPosition(po)
                                    ? OrgUnitRenderer.findPositionView(po) : null;
                            if (unit == null) continue;
                            FloatRect a = layouter.getRenderer(po).getBounds();
                            FloatRect b = layouter.getRenderer(unit).getBounds();
                            assertTrue("mode " + mode + ": " + a.left + "," + a.top + "," + a.right + "," + a.bottom + " in "
                                    + b.left + "," + b.top + "," + b.right + "," + b.bottom, a.left >= b.left && a.top >= b.top
                                    && a.right <= b.right && a.bottom <= b.bottom);
                            inside++;
                        }
                        // In each mode, the sample's org chart must have exactly three positions
                        // with a unit.
                        assertEquals(3, inside);
                    }
                }
            });
            return null;
        });
    }
}
