/*
 * Draws the BPMN sample's collaboration on a new PresentationScrollPane and exports it through
 * BpmnExporter. It then parses the written file and checks ids, references, shapes and waypoints
 * against what the canvas drew. freshHome points user.home at a temporary directory, which also
 * receives the exported files, and then runs ExportPdfTest's setup. Each test exports anew into
 * its own file.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.Project;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The editor's "BPMN 2.0 XML" export (J54) of the BPMN sample's collaboration, read back as XML.
 */
public class BpmnExportTest {

    private static File dir;

    @BeforeClass
    public static void freshHome() throws Exception {
        dir = Files.createTempDirectory("fentaro-bpmn-test").toFile();
        System.setProperty("user.home", dir.getPath());
        ExportPdfTest.freshHome();
    }

    private static NodeList all(Document doc, String name) {
        // Matches by local name in any namespace, so the checks do not depend on the prefixes the
        // exporter writes.
        return doc.getElementsByTagNameNS("*", name);
    }

    /** The sample's collaboration, laid out on a new canvas and exported to file; counts its drawn nodes. */
    private static Document exported(File file, int[] nodes) throws Exception {
        // nodes is an out parameter: nodes[0] gets the number of drawn renderers that are not
        // connectors, which the shape count in the file must match.
        Project project = ExportCsvTest.sample("bpmn_sample.cubettoxml");
        // One-element arrays let the FX lambda hand results out, since a lambda cannot assign this
        // method's locals.
        Presentation[] shown = new Presentation[1];
        ExportPdfTest.onFxThread(() -> {
            PresentationScrollPane pane = new PresentationScrollPane(null);
            for (Presentation p : AutoLayoutPerDiagramTest.presentations(project)) {
                // If several presentations are collaborations, the last one found is exported.
                if ("BPMN_COLLABORATION".equals(p.getPresentationType().getName("key"))) shown[0] = p;
            }
            pane.canvas.setPresentation(shown[0]);
            // Counted after setPresentation, so the layers hold the renderers the canvas built for
            // this presentation.
            for (RendererRegistry layer : pane.canvas.presentation.layers)
                for (de.selvira.fentaro.renderer.PresentationObjectRenderer r : layer.renderers.values())
                    if (!(r instanceof ConnectorRenderer)) nodes[0]++;
            BpmnExporter.getInstance().write(new AttributeHolder(), pane.canvas.presentation, file, new Persister());
            return null;
        });
        assertNotNull(shown[0]);

        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(file);
    }

    @Test
    public void collaborationIsWrittenWithEachElementOnceAndShapesAtTheDrawnNodes() throws Exception {
        int[] nodes = new int[1];
        Document doc = exported(new File(dir, "sample.bpmn"), nodes);
        assertEquals("definitions", doc.getDocumentElement().getLocalName());

        Set<String> ids = new HashSet<String>();
        NodeList elements = doc.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            String id = ((Element) elements.item(i)).getAttribute("id");
            // getAttribute gives an empty string for elements without an id, and those are
            // skipped; a repeated id makes add return false.
            if (id.length() > 0) assertTrue("id twice: " + id, ids.add(id));
        }
        assertTrue(all(doc, "process").getLength() > 0);
        // Any one kind of flow node suffices; only the sum has to be positive.
        int flowNodes = all(doc, "task").getLength() + all(doc, "startEvent").getLength()
                + all(doc, "endEvent").getLength() + all(doc, "exclusiveGateway").getLength();
        assertTrue(flowNodes > 0);

        // every flow and shape refers to an element of the file
        NodeList flows = all(doc, "sequenceFlow");
        assertTrue(flows.getLength() > 0);
        for (int i = 0; i < flows.getLength(); i++) {
            Element flow = (Element) flows.item(i);
            assertTrue(ids.contains(flow.getAttribute("sourceRef")));
            assertTrue(ids.contains(flow.getAttribute("targetRef")));
        }
        NodeList shapes = all(doc, "BPMNShape");
        java.util.Map<String, Element> boundsOf = new java.util.HashMap<String, Element>();
        Set<String> shaped = new HashSet<String>();
        for (int i = 0; i < shapes.getLength(); i++) {
            Element shape = (Element) shapes.item(i);
            assertTrue(ids.contains(shape.getAttribute("bpmnElement")));
            // Each element may have only one shape; its bounds are kept per element for the
            // waypoint checks below.
            assertTrue("shaped twice", shaped.add(shape.getAttribute("bpmnElement")));
            Element bounds = (Element) shape.getElementsByTagNameNS("*", "Bounds").item(0);
            assertTrue(Double.parseDouble(bounds.getAttribute("width")) > 0);
            assertTrue(Double.parseDouble(bounds.getAttribute("height")) > 0);
            boundsOf.put(shape.getAttribute("bpmnElement"), bounds);
        }
        // Every drawn non-connector renderer must become exactly one shape, no more and no fewer.
        assertEquals(nodes[0], shapes.getLength());
        NodeList edges = all(doc, "BPMNEdge");
        for (int i = 0; i < edges.getLength(); i++) {
            Element edge = (Element) edges.item(i);
            assertTrue(ids.contains(edge.getAttribute("bpmnElement")));
            NodeList points = edge.getElementsByTagNameNS("*", "waypoint");
            assertTrue(points.getLength() >= 2);
            // a flow starts at its source's shape and ends at its target's
            assertTrue(touches(boundsOf.get(edge.getAttribute("sourceElement")), (Element) points.item(0)));
            assertTrue(touches(boundsOf.get(edge.getAttribute("targetElement")), (Element) points.item(points.getLength() - 1)));
        }
    }

    @Test
    public void taskInAPoolWithoutLanesIsWrittenIntoThatPoolsProcess() throws Exception {
        Document doc = exported(new File(dir, "pools.bpmn"), new int[1]);
        java.util.Map<String, String> processOf = new java.util.HashMap<String, String>(); // participant name -> its process id
        NodeList participants = all(doc, "participant");
        for (int i = 0; i < participants.getLength(); i++)
            processOf.put(((Element) participants.item(i)).getAttribute("name"), ((Element) participants.item(i)).getAttribute("processRef"));
        String task = null;
        NodeList processes = all(doc, "process");
        for (int i = 0; i < processes.getLength(); i++) {
            NodeList tasks = ((Element) processes.item(i)).getElementsByTagNameNS("*", "task");
            for (int j = 0; j < tasks.getLength(); j++)
                if ("Place order".equals(((Element) tasks.item(j)).getAttribute("name"))) {
                    // The task must sit in the process that the Customer participant refers to.
                    assertEquals(processOf.get("Customer"), ((Element) processes.item(i)).getAttribute("id"));
                    task = ((Element) tasks.item(j)).getAttribute("id");
                }
        }
        // The sample's first message flow must start at that task, so its sourceRef must be the
        // task's id.
        assertEquals(task, ((Element) all(doc, "messageFlow").item(0)).getAttribute("sourceRef"));
    }

    /**
     * Allows 2 units of slack on every side. For bounds at x 100, y 50, width 30 and height 40,
     * points with x from 98 to 132 and y from 48 to 92 count as touching.
     */
    private static boolean touches(Element bounds, Element point) {
        double x = Double.parseDouble(point.getAttribute("x")), y = Double.parseDouble(point.getAttribute("y"));
        double bx = Double.parseDouble(bounds.getAttribute("x")), by = Double.parseDouble(bounds.getAttribute("y"));
        return x >= bx - 2 && y >= by - 2 && x <= bx + Double.parseDouble(bounds.getAttribute("width")) + 2
                && y <= by + Double.parseDouble(bounds.getAttribute("height")) + 2;
    }
}
