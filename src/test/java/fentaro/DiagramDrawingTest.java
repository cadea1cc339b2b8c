/*
 * Loads the BPMN sample and shows its presentation on a new PresentationScrollPane canvas on the
 * FX thread. For every sequence flow it measures the straight distance between the first and last
 * route points. It then checks that one stroked shape the flow paints is at least that long,
 * measured by its bounding-box diagonal. Setup reuses the temporary home and FX start of
 * DiagramRendererRulesTest.
 */
package fentaro;

import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Shape;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the editor draws for a sample after it lays it out (J22, "Show a diagram").
 */
public class DiagramDrawingTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		// Reusing that setup points user.home at a new temporary directory and starts the JavaFX
		// platform once for the run.
		DiagramRendererRulesTest.freshHome();
	}

	/** Each BPMN sequence flow is drawn as a visible line spanning the gap between its nodes. */
	@Test
	public void bpmnSequenceFlowsDrawTheirLines() throws Exception {
		Presentation presentation = ExportCsvTest.sample("bpmn_sample.cubettoxml").getAnyPresentation();
		int flows = ExportPdfTest.onFxThread(() -> {
			PresentationScrollPane pane = new PresentationScrollPane(null);
			pane.canvas.setPresentation(presentation);
			int n = 0;
			for (PresentationObject po : presentation.getPresentationObjects()) {
				if (!SequenceFlowRenderer.isSequenceFlow(po)) {
					continue;
				}
				ConnectorRenderer flow = (ConnectorRenderer) pane.canvas.presentation.getRenderer(po);
				List<MutablePoint> points = flow.getPoints();
				MutablePoint a = points.get(0), b = points.get(points.size() - 1);
				// Straight-line distance between the route ends: for example, ends at (0,0) and
				// (30,40) give 50. The assertion also requires this gap to exceed 20, which rules
				// out flows whose ends nearly coincide.
				double gap = Math.hypot(b.x - a.x, b.y - a.y);
				Group root = new Group();
				flow.paint(new NodeHolder(root), false);
				double longest = 0;
				for (Node drawn : root.getChildren()) {
					Shape s = (Shape) drawn;
					// Only shapes with a stroke and a positive stroke width count as visible
					// lines. A shape's bounding-box diagonal is at least as long as any straight
					// segment it contains.
					if (s.getStroke() != null && s.getStrokeWidth() > 0) {
						Bounds bounds = s.getBoundsInLocal();
						longest = Math.max(longest, Math.hypot(bounds.getWidth(), bounds.getHeight()));
					}
				}
				assertTrue("flow " + n + ": stroked " + longest + " < gap " + gap, gap > 20 && longest >= gap);
				n++;
			}
			return n;
		});
		assertTrue(flows >= 2);
	}
}
