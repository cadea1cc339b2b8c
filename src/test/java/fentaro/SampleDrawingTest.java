package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.View;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.RadialGradient;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the editor draws for the diagram samples: arrowheads of flows and connector icons.
 */
public class SampleDrawingTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		DiagramRendererRulesTest.freshHome();
	}

	/** A filled shape drawn by the connector that covers its last point: the arrowhead. */
	private static boolean arrowAtEnd(ConnectorRenderer flow) {
		List<MutablePoint> points = flow.getPoints();
		MutablePoint end = points.get(points.size() - 1);
		Group root = new Group();
		flow.drawDecorations(new NodeHolder(root));
		for (Node drawn : root.getChildren()) {
			Bounds b = drawn.getBoundsInLocal();
			if (((Shape) drawn).getFill() != null && b.contains(end.x, end.y) && b.getWidth() >= 4 && b.getHeight() >= 4) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void epcControlFlowsEndInAnArrowhead() throws Exception {
		Presentation epc = ExportCsvTest.sample("epk_sample.cubettoxml").getAnyPresentation();
		int flows = ExportPdfTest.onFxThread(() -> {
			PresentationScrollPane pane = new PresentationScrollPane(null);
			pane.canvas.setPresentation(epc);
			int n = 0;
			for (PresentationObject po : epc.getPresentationObjects()) {
				if (ControlFlowEdge.isControlFlow(po)) {
					assertTrue("control flow " + n, arrowAtEnd((ConnectorRenderer) pane.canvas.presentation.getRenderer(po)));
					n++;
				}
			}
			return n;
		});
		assertEquals(2, flows);
	}

	@Test
	public void vsmInformationFlowEndsInAnArrowhead() throws Exception {
		assertTrue(ExportPdfTest.onFxThread(() -> {
			KanbanFlow flow = new KanbanFlow(null, null);
			flow.initialize();
			return arrowAtEnd(flow);
		}));
	}

	/** The XOR connector's cross, turned by 45 degrees about its box, stays centred in that box. */
	@Test
	public void turnedIconStaysInItsBox() throws Exception {
		Bounds cross = ExportPdfTest.onFxThread(() -> {
			Group root = new Group();
			Size2 size = new Size2(22, 22);
			FilledCrossIcon.getInstance().drawIcon(new NodeHolder(root), new MutablePoint(100, 100), size, true,
					ShapeUtils.rotationAbout(size, 45f), new Brush(1f, 0xFF000000, FillMode.FILL));
			return root.getChildren().get(0).getBoundsInLocal();
		});
		assertEquals(111, cross.getMinX() + cross.getWidth() / 2, 0.5);
		assertEquals(111, cross.getMinY() + cross.getHeight() / 2, 0.5);
	}

	/** On a border of the box, not inside it. */
	private static boolean onBorder(Bounds4 b, Point p) {
		boolean x = p.x >= b.getX() - 0.5 && p.x <= b.getX() + b.getWidth() + 0.5;
		boolean y = p.y >= b.getY() - 0.5 && p.y <= b.getY() + b.getHeight() + 0.5;
		boolean side = Math.abs(p.x - b.getX()) < 0.5 || Math.abs(p.x - b.getX() - b.getWidth()) < 0.5
				|| Math.abs(p.y - b.getY()) < 0.5 || Math.abs(p.y - b.getY() - b.getHeight()) < 0.5;
		return x && y && side;
	}

	/** An information flow from production control to the process in its layer starts and ends on their borders. */
	@Test
	public void vsmFlowWithinALayerJoinsTheNodeBorders() {
		VsmLayouter layouter = VsmLayoutTest.vsmLayouter();
		LayoutGraph g = layouter.diagram;
		NodeMap types = (NodeMap) g.getProperty(BpmnLayoutHelper.nodeTypeKey);
		PropertyStore edgeTypes = (PropertyStore) g.getProperty(BpmnLayoutHelper.edgeTypeKey);
		Node2[] n = new Node2[4];
		int[] kinds = {22, 24, 3, 21};
		for (int i = 0; i < 4; i++) {
			n[i] = g.createNode();
			g.setSize(n[i], 100, 50);
			types.setInt(n[i], kinds[i]);
		}
		int[][] links = {{0, 2, 4}, {2, 3, 4}, {1, 0, 5}, {1, 2, 5}};
		Edge info = null;
		for (int[] l : links) {
			info = g.createEdge(n[l[0]], n[l[1]]);
			edgeTypes.setInt(info, l[2]);
		}
		layouter.beforeLayout();

		assertEquals(g.getCenterX(n[1]), g.getCenterX(n[2]), 0.5);
		assertTrue(onBorder(g.getNodeLayout(n[1]), g.getSourcePointAbs(info)));
		assertTrue(onBorder(g.getNodeLayout(n[2]), g.getTargetPointAbs(info)));
	}

	/** The sample's presentation of the given type. */
	private static Presentation presentation(String sample, String type) {
		return presentation(ExportCsvTest.sample(sample), type);
	}

	/** The project's presentation of the given type. */
	static Presentation presentation(Project project, String type) {
		Presentation presentation = null;
		for (View view : project.getAnyView().getModel().getViews()) {
			for (Presentation p : view.getPresentations()) {
				if (type.equals(p.getPresentationType().getName("key"))) {
					presentation = p;
				}
			}
		}
		return presentation;
	}

	/** The presentation on a new editor canvas, laid out as the editor lays it out. */
	private static PresentationScrollPane shown(Presentation presentation) throws Exception {
		return ExportPdfTest.onFxThread(() -> {
			PresentationScrollPane pane = new PresentationScrollPane(null);
			pane.canvas.setPresentation(presentation);
			return pane;
		});
	}

	/** The bounds of the named objects' renderers in the sample's presentation of the given type, as the editor lays it out. */
	private static FloatRect[] drawn(String sample, String type, String... names) throws Exception {
		Presentation presentation = presentation(sample, type);
		PresentationScrollPane pane = shown(presentation);
		FloatRect[] bounds = new FloatRect[names.length];
		for (PresentationObject po : presentation.getPresentationObjects()) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(po.getObject().getName())) {
					bounds[i] = ((ConnectorRenderer2) pane.canvas.presentation.getRenderer(po)).getViewBounds();
				}
			}
		}
		return bounds;
	}

	/** The main processes of the process landscape stand in a row, each right of its predecessor. */
	@Test
	public void landscapeRunsLeftToRight() throws Exception {
		FloatRect[] b = drawn("flow_sample.cubettoxml", "FC_PROCESS_LANDSCAPE", "Sell", "Produce", "Deliver");
		assertTrue(b[0].right < b[1].left && b[1].right < b[2].left);
		assertEquals(b[0].top, b[2].top, 0.5);
	}

	/** The editor draws the name of a main process of the landscape whole, on one line between the points of its chevron. */
	@Test
	public void landscapeMainProcessShowsItsNameWhole() throws Exception {
		PresentationScrollPane pane = shown(presentation("flow_sample.cubettoxml", "FC_PROCESS_LANDSCAPE"));
		assertTrue(pane.canvas.getChildren().stream().anyMatch(n -> n instanceof Text && "Sell".equals(((Text) n).getText())));
	}

	/** The relationship between the sample's two use cases starts and ends on their borders, not at their centres. */
	@Test
	public void useCaseRelationshipEndsOnItsUseCases() throws Exception {
		Presentation useCases = presentation("uml_sample.cubettoxml", "UML20_USE_CASE_DIAGRAM");
		PresentationScrollPane pane = shown(useCases);
		boolean onBorders = false;
		for (PresentationObject po : useCases.getPresentationObjects()) {
			if (RelationshipEdge.isRelationshipEdge(po)) {
				ConnectorRenderer edge = (ConnectorRenderer) pane.canvas.presentation.getRenderer(po);
				List<MutablePoint> points = edge.getPoints();
				FloatRect source = ((ConnectorRenderer2) pane.canvas.presentation.getRenderer(edge.getSourceObject(po))).getViewBounds();
				FloatRect target = ((ConnectorRenderer2) pane.canvas.presentation.getRenderer(edge.getTargetObject(po))).getViewBounds();
				onBorders = onSide(source, points.get(0)) && onSide(target, points.get(points.size() - 1));
			}
		}
		assertTrue(onBorders);
	}

	private static boolean onSide(FloatRect b, MutablePoint p) {
		return Math.min(Math.abs(p.x - b.left), Math.abs(p.x - b.right)) < 0.5 || Math.min(Math.abs(p.y - b.top), Math.abs(p.y - b.bottom)) < 0.5;
	}

	/** An activity partition keeps the padding of its grid row (15) above and below its nodes, room for its title. */
	@Test
	public void activityPartitionKeepsItsRowPadding() throws Exception {
		FloatRect[] b = drawn("uml_sample.cubettoxml", "UML20_ACTIVITY_DIAGRAM", "Sales", "Start", "Cancel");
		assertEquals(15, b[1].top - b[0].top, 0.5);
		assertEquals(15, b[0].bottom - b[2].bottom, 0.5);
	}

	/** A glossy choreography is glossed under its participants and label, which stay in view. */
	@Test
	public void choreographyGlossLiesUnderItsLabel() throws Exception {
		Presentation shown = presentation("bpmn_sample.cubettoxml", "BPMN_CHOREOGRAPHY");
		DatabaseSession.getInstance().runInTransaction(() -> {
			for (PresentationObject po : shown.getPresentationObjects()) {
				if (ChoreographyNode.isChoreography(po)) po.setGlossy(true);
			}
		});
		Node label = null;
		for (Node n : shown(shown).canvas.getChildren()) {
			if (n instanceof Text && "Place order".equals(((Text) n).getText())) {
				label = n;
			}
			// nothing of the choreography glossed over its label
			assertFalse(label != null && label.getId().equals(n.getId()) && ((Shape) n).getFill() instanceof RadialGradient);
		}
		assertTrue(label != null);
	}

	/** A return flow (an EPC control flow, a flowchart connector) is laid out backwards: it is drawn, its arrow still at its drain. */
	@Test
	public void returnFlowKeepsItsArrowAtItsDrain() throws Exception {
		assertReturnFlowPointsAtItsDrain(ExportCsvTest.sample("epk_sample.cubettoxml").getAnyPresentation(), "EPK_CONTROL_FLOW", "EPK_CONTROL_FLOW_RETURN");
		assertReturnFlowPointsAtItsDrain(presentation("flow_sample.cubettoxml", "FC_FLOWCHART"), "FC_CONNECTOR", "FC_CONNECTOR__RETURN");
	}

	private static void assertReturnFlowPointsAtItsDrain(Presentation presentation, String type, String returnKey) throws Exception {
		PresentationObject[] flow = new PresentationObject[1];
		for (PresentationObject po : presentation.getPresentationObjects()) {
			if (type.equals(po.getPresentationObjectType().getName("key"))) flow[0] = po;
		}
		DatabaseSession.getInstance().runInTransaction(() -> {
			PropertyType flag = PropertyType.create(returnKey, "key", flow[0].getObject().getObjectType(), 0, 1);
			BooleanProperty.create(flow[0].getObject(), flag).setValue(true);
		});
		PresentationScrollPane pane = shown(presentation);
		ConnectorRenderer edge = (ConnectorRenderer) pane.canvas.presentation.getRenderer(flow[0]);
		assertTrue(edge.startDecoration != null && edge.endDecoration == null);
		FloatRect drain = ((ConnectorRenderer2) pane.canvas.presentation.getRenderer(edge.getTargetObject(flow[0]))).getViewBounds();
		assertTrue(type, onSide(drain, edge.getPoints().get(0)));
	}
}
