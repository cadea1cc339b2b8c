/*
 * Loads the mind map sample and hands its first presentation to a PresentationCanvas on the FX
 * thread. It collects the main topic and the topic renderers from the canvas's layers. Each
 * topic's tail is painted into a fresh Group through a NodeHolder. The drawing must be non-empty,
 * touch both the main topic's box and the topic's box, and span from the main topic's right side
 * to the topic's left side.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Group;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J22 on the mind map sample: laid out by the editor's canvas, each topic's link is drawn from
 * the main topic to that topic (not the tail's default line left over from before the layout).
 */
public class MindMapDrawingTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        DiagramRendererRulesTest.freshHome();
    }

    /**
     * Counts as touching when the bounds meet the rectangle grown by 3 on every side. A link
     * ending at x 97 still touches a box whose left side is at 100.
     */
    private static boolean touches(Bounds b, FloatRect r) {
        return b.getMinX() <= r.right + 3 && b.getMaxX() >= r.left - 3 && b.getMinY() <= r.bottom + 3 && b.getMaxY() >= r.top - 3;
    }

    @Test
    public void eachTopicIsLinkedToTheMainTopic() throws Exception {
        Presentation presentation = ExportCsvTest.sample("mindmap2_sample.cubettoxml").getAnyPresentation();
        EditorJobsTest.fx(() -> {
            PresentationCanvas canvas = new PresentationCanvas();
            canvas.setPresentation(presentation);
            MainTopicRenderer main = null;
            List<TopicNode> topics = new ArrayList<TopicNode>();
            for (RendererRegistry layer : canvas.presentation.layers) {
                for (PresentationObjectRenderer r : layer.renderers.values()) {
                    if (r instanceof MainTopicRenderer) main = (MainTopicRenderer) r;
                    if (r instanceof TopicNode) topics.add((TopicNode) r);
                }
            }
            assertNotNull(main);
            // The sample must give exactly two TopicNode renderers.
            assertEquals(2, topics.size());
            FloatRect mainBox = main.getViewBounds();
            for (TopicNode topic : topics) {
                FloatRect topicBox = topic.getViewBounds();
                Group drawn = new Group();
                // The Group starts empty, so its local bounds cover only what the tail drew.
                topic.tailRenderer.paint(new NodeHolder(drawn), false);
                Bounds link = drawn.getBoundsInLocal();
                String msg = link + " main " + mainBox + " topic " + topicBox;
                assertTrue(msg, !drawn.getChildren().isEmpty());
                // from the main topic's side to the topic's side, over the gap between them
                assertTrue(msg, touches(link, mainBox) && touches(link, topicBox));
                // The left end must be at or before the main topic's right side and the right end
                // at or past the topic's left side, each with 3 units of slack. This requires the
                // topics to lie to the right of the main topic.
                assertTrue(msg, link.getMinX() <= mainBox.right + 3 && link.getMaxX() >= topicBox.left - 3);
            }
            return null;
        });
    }
}
