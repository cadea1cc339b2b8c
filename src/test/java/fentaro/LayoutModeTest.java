/*
 * Reads sample projects of seven diagram kinds and lays out the first presentation of each. It
 * moves the last-made node by (137, 91), stores its bounds, lays out again in a given mode, and
 * checks that the node moved by less than one unit. read unwraps a resource stream with
 * ProjectXmlImporter and parses it with a Persister that binds Integer to IntegerTransform. layOut
 * builds the presentation's layouter through RendererFactory and relayouts it. lastNode picks the
 * node, and movedNodeStays does one round, returning a message only on failure. The test runs all
 * kinds on the FX thread in one database transaction and reports every failure together.
 */
package fentaro;

import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * J56/J32: a node moved by the user (its bounds stored as the drag's release stores them) stays
 * where it was put when the presentation is laid out again in the assisted (1) or manual (2) mode.
 */
public class LayoutModeTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // Delegates the per-class setup to AutoLayoutPerDiagramTest.freshHome.
        AutoLayoutPerDiagramTest.freshHome();
    }

    private static Project read(String file) {
        try {
            InputStream stream = ProjectXmlImporter.unwrapGzipStream(
                Thread.currentThread().getContextClassLoader().getResourceAsStream(file));
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Integer.class, IntegerTransform.class);
        return ProjectXmlImporter.getInstance().readProject(new Persister(matcher), stream);
        } catch (Exception e) {
            // Rethrown unchecked with the file name as message, so callers inside lambdas need not
            // handle checked exceptions.
            throw new RuntimeException(file, e);
        }
    }

    private static Layouter2 layOut(Presentation p) {
        Layouter2 layouter = RendererFactory.applyPresentationType(null, p, new AttributeHolder(), false);
        layouter.relayout();
        return layouter;
    }

    /** The node made last: the layouters make containers (pools, lanes) first, and these follow their members. */
    private static ConnectorRenderer2 lastNode(Layouter2 layouter) {
        ConnectorRenderer2 last = null;
        // Visits every renderer of every layer and keeps the last ConnectorRenderer2 that has an
        // object. Returns null when there is none.
        for (RendererRegistry layer : layouter.layers)
            for (PresentationObjectRenderer r : layer.renderers.values())
                if (r instanceof ConnectorRenderer2 && r.object != null) last = (ConnectorRenderer2) r;
        return last;
    }

    /** Moves a node as the drag's release stores it and lays out again in the mode; null when it stayed. */
    private static String movedNodeStays(Presentation p, int mode) {
        // The first layout always runs in mode 0 with orientation 1, so every kind starts from the
        // same setting before the move.
        p.setLayoutMode(0);
        p.setLayoutOrientation(1);
        ConnectorRenderer2 node = lastNode(layOut(p));
        // A presentation with no such node has nothing to move and counts as a pass.
        if (node == null) return null;
        FloatRect b = node.getFrame();
        // All four sides shift by (137, 91), so the size is kept. A frame at left 40, top 60 goes
        // to 177, 151.
        FloatRect put = new FloatRect(b.left + 137, b.top + 91, b.right + 137, b.bottom + 91);
        node.setBounds(put);
        // The bounds are set on the renderer and then saved on the presentation object. The second
        // layout's renderer is looked up again through that presentation object.
        node.updatePoints();
        node.presentationObject.saveBounds();
        p.setLayoutMode(mode);
        FloatRect now = layOut(p).getRenderer(node.presentationObject).getFrame();
        // Each side must be within one unit of where it was put.
        boolean same = Math.abs(now.left - put.left) < 1 && Math.abs(now.top - put.top) < 1
                && Math.abs(now.right - put.right) < 1 && Math.abs(now.bottom - put.bottom) < 1;
        return same ? null : p.getPresentationType().getName("key") + " mode " + mode + " put at " + put.left + "," + put.top + " but laid out at " + now.left + "," + now.top;
    }

    /**
     * In each sample's first presentation, manual mode keeps every placed node for the BPMN-engine
     * kinds; the UML class diagram and the VSM keep placed nodes in the assisted mode (they lay out
     * anew in modes 0 and 2).
     */
    @Test
    public void movedNodeStaysInAssistedAndManualMode() throws Exception {
        String[] kinds = {"bpmn", "epk", "swimlanes", "flow", "generic", "uml", "vsm"};
        // Paired with kinds by index: mode 2 for the first five kinds and mode 1 for uml and vsm.
        int[] modes = {2, 2, 2, 2, 2, 1, 1};
        List<String> moved = new ArrayList<String>();
        AutoLayoutPerDiagramTest.fx(() -> {
            // Failures are collected instead of thrown, so one run names every kind whose node
            // moved.
            DatabaseSession.getInstance().runInTransaction(() -> {
                for (int i = 0; i < kinds.length; i++) {
                    Project project = read(kinds[i] + "_sample.cubettoxml");
                    String fault = movedNodeStays(project.getAnyPresentation(), modes[i]);
                    if (fault != null) moved.add(fault);
                }
            });
            return null;
        });
        assertTrue(moved.toString(), moved.isEmpty());
    }
}
