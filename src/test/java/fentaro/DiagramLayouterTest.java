package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * The per-diagram layouters as the canvas runs them (RendererFactory, then relayout), on the
 * samples of a fresh database: the mind map grows from its main topic to the right without
 * overlaps, and the BPMN collaboration lays its flow out along the presentation's orientation
 * (J56).
 */
public class DiagramLayouterTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("fentaro-layouter-test").toString());
    }

    /** Opens a sample the way the home screen does and returns its presentation. */
    private static Presentation sample(String resource, String presentationTypeKey) {
        Project[] out = new Project[1];
        DatabaseSession.getInstance().runInTransaction(() -> {
            try (InputStream in = DiagramLayouterTest.class.getClassLoader().getResourceAsStream(resource)) {
                RegistryMatcher matcher = new RegistryMatcher();
                matcher.bind(Integer.class, IntegerTransform.class);
                out[0] = ProjectXmlImporter.getInstance().readProject(new Persister(matcher),
                        ProjectXmlImporter.unwrapGzipStream(in));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Presentation presentation = out[0].getAnyPresentation();
        assertEquals(presentationTypeKey, presentation.getPresentationType().getName("key"));
        return presentation;
    }

    /** What the canvas does to show a presentation: build its layouter and lay it out. */
    private static Layouter2 layOut(Presentation presentation) {
        Layouter2[] layouter = new Layouter2[1];
        DatabaseSession.getInstance().runInTransaction(() -> {
            layouter[0] = RendererFactory.applyPresentationType(null, presentation, new AttributeHolder(), false);
            layouter[0].relayout();
        });
        return layouter[0];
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

    /** The box a node renderer stored in its presentation object: the first two points. */
    private static FloatRect boxOf(PresentationObject po) {
        List<MutablePoint> points = po.getPoints();
        assertNotNull(po.getObject().getName() + " has no stored box", points);
        assertTrue(points.size() >= 2);
        return new FloatRect(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y);
    }

    private static boolean overlap(FloatRect a, FloatRect b) {
        return a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom;
    }

    @Test
    public void mindMapGrowsRightFromItsMainTopicWithoutOverlaps() {
        Presentation presentation = sample("mindmap2_sample.cubettoxml", "MM2_PT");
        Layouter2 layouter = layOut(presentation);
        assertTrue(layouter instanceof MapRenderer);

        List<PresentationObject> mains = objectsOf(presentation, "MM2_MAIN_TOPIC");
        List<PresentationObject> topics = new ArrayList<PresentationObject>();
        for (PresentationObject po : objectsOf(presentation, "MM2_TOPIC")) {
            if (TopicNode.isVisibleTopic(po)) {
                topics.add(po);
            }
        }
        assertEquals(1, mains.size());
        assertFalse(topics.isEmpty());

        List<FloatRect> boxes = new ArrayList<FloatRect>();
        boxes.add(boxOf(mains.get(0)));
        for (PresentationObject topic : topics) {
            // each topic is drawn in the topic layer the map renderer paints its hulls from
            PresentationObjectRenderer renderer = layouter.getRenderer(topic);
            assertTrue(renderer instanceof TopicNode);
            assertSame(renderer, layouter.layers.get(5).renderers.get(topic));

            // left to right: a topic starts right of the topic it hangs from
            PresentationObject parent = ConnectorRenderer.findDestination("MM2_TOPIC_SOURCE", topic);
            assertNotNull(parent);
            assertTrue(boxOf(topic).left >= boxOf(parent).right);
            boxes.add(boxOf(topic));
        }
        for (int i = 0; i < boxes.size(); i++) {
            for (int j = i + 1; j < boxes.size(); j++) {
                assertFalse("boxes " + i + " and " + j + " overlap", overlap(boxes.get(i), boxes.get(j)));
            }
        }
    }

    /**
     * The map's topic order is transitive: an ancestor with the highest id before its descendant
     * with the lowest, that one before an unrelated topic with the id between, so the ancestor
     * also before that topic.
     */
    @Test
    public void topicOrderIsTransitive() {
        Presentation presentation = sample("mindmap2_sample.cubettoxml", "MM2_PT");
        MapRenderer map = (MapRenderer) layOut(presentation);
        List<TopicNode> topics = new ArrayList<TopicNode>();
        for (PresentationObject po : presentation.getPresentationObjects()) {
            if (topics.size() < 3 && po.getObject() != null) {
                topics.add(new TopicNode(po));
            }
        }
        topics.sort((a, b) -> a.presentationObject.getObject().getId().compareTo(b.presentationObject.getObject().getId()));
        TopicNode low = topics.get(0), middle = topics.get(1), high = topics.get(2);
        assertTrue(low.presentationObject.getObject().getId() < middle.presentationObject.getObject().getId());
        high.children.add(low);
        TopicOrderComparator order = new TopicOrderComparator(map);
        assertTrue(order.compare(high, low) < 0);
        assertTrue(order.compare(low, middle) < 0);
        assertTrue(order.compare(high, middle) < 0);
    }

    @Test
    public void collaborationFlowsFollowTheOrientation() {
        Presentation presentation = sample("bpmn_sample.cubettoxml", "BPMN_COLLABORATION");
        List<PresentationObject> nodes = new ArrayList<PresentationObject>();
        nodes.addAll(objectsOf(presentation, "BPMN_EVENT"));
        nodes.addAll(objectsOf(presentation, "BPMN_ACTIVITY"));
        List<PresentationObject> flows = objectsOf(presentation, "BPMN_SEQUENCE_FLOW");
        assertFalse(flows.isEmpty());

        // orientation 1 lays the flow out top-down, orientation 2 left to right
        for (int orientation = 1; orientation <= 2; orientation++) {
            Integer value = orientation;
            DatabaseSession.getInstance().runInTransaction(() -> presentation.setLayoutOrientation(value));
            Layouter2 layouter = layOut(presentation);
            assertTrue(layouter instanceof CollaborationLayouter);

            for (PresentationObject flow : flows) {
                SequenceFlowRenderer renderer = (SequenceFlowRenderer) layouter.getRenderer(flow);
                FloatRect source = boxOf(renderer.getSourceObject(flow));
                FloatRect target = boxOf(renderer.getTargetObject(flow));
                if (orientation == 1) {
                    assertTrue(target.top >= source.bottom);
                } else {
                    assertTrue(target.left >= source.right);
                }
            }
            for (int i = 0; i < nodes.size(); i++) {
                for (int j = i + 1; j < nodes.size(); j++) {
                    assertFalse(overlap(boxOf(nodes.get(i)), boxOf(nodes.get(j))));
                }
            }
        }
    }
}
