package fentaro;

import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * A small collaboration built from the BPMN template's types (two pools, one with two lanes, a
 * gateway with two branches), drawn in automatic mode through the editor's canvas top-down and
 * left-right: lanes and pools enclose their members and lie under them.
 */
public class BpmnPoolDrawingTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("bpmn-pool").toFile().getPath());
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException e) {
			// already started
		}
	}

	/** The template as the editor opens it. */
	private static Presentation template() {
		Presentation[] out = new Presentation[1];
		DatabaseSession.getInstance().runInTransaction(() -> {
			RegistryMatcher matcher = new RegistryMatcher();
			matcher.bind(Integer.class, IntegerTransform.class);
			try (InputStream in = BpmnPoolDrawingTest.class.getClassLoader().getResourceAsStream("bpmn.cubettoxml")) {
				out[0] = ProjectXmlImporter.getInstance().readProject(new Persister(matcher), in).getAnyPresentation();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return out[0];
	}

	private final Map<String, PresentationObject> pos = new HashMap<>();
	private final Map<PresentationObject, PresentationObject> hostOf = new HashMap<>();

	private PresentationObject add(Presentation p, String type, String name, PresentationObject host, PropertyType link) {
		PresentationObject po = PresentationObject.create(p, p.getPresentationType().getPresentationObjectType(type, "key"));
		po.getObject().setName(name);
		if (host != null) {
			E3Property.create(po.getObject(), link, host.getObject());
			hostOf.put(po, host);
		}
		pos.put(name, po);
		return po;
	}

	private void flow(Presentation p, String from, String to) {
		PresentationObjectType t = p.getPresentationType().getPresentationObjectType("BPMN_SEQUENCE_FLOW", "key");
		PresentationObject f = PresentationObject.create(p, t), a = pos.get(from), b = pos.get(to);
		PresentationProperty.createPresentationProperties(a, a.getPresentationObjectType().getPresentationPropertyType("BPMN_SEQUENCE_FLOW_OBJECT__OUTGOING", "key"),
				f, t.getPresentationPropertyType("BPMN_SEQUENCE_FLOW__SOURCE", "key"));
		PresentationProperty.createPresentationProperties(f, t.getPresentationPropertyType("BPMN_SEQUENCE_FLOW__DRAIN", "key"),
				b, b.getPresentationObjectType().getPresentationPropertyType("BPMN_SEQUENCE_FLOW_OBJECT__INCOMING", "key"));
	}

	@Test
	public void poolsAndLanesEncloseTheirMembersAndLieUnderThem() throws Exception {
		Presentation p = template();
		DatabaseSession.getInstance().runInTransaction(() -> {
			ModelType mt = p.getPresentationType().getViewType().getModelType();
			PropertyType lanePool = PropertyType.create("BPMN_POOL", "key", mt.getObjectType("BPMN_SWIMLANE", "key"), 0, 1);
			PropertyType nodeLane = PropertyType.create("BPMN_SWIMLANE", "key", mt.getObjectType("BPMN_SEQUENCE_FLOW_OBJECT", "key"), 0, 1);
			PropertyType nodePool = PropertyType.create("BPMN_POOL", "key", mt.getObjectType("BPMN_SEQUENCE_FLOW_OBJECT", "key"), 0, 1);
			PresentationObject customer = add(p, "BPMN_POOL", "Customer", null, null);
			PresentationObject sales = add(p, "BPMN_SWIMLANE", "Sales", customer, lanePool);
			PresentationObject billing = add(p, "BPMN_SWIMLANE", "Billing", customer, lanePool);
			PresentationObject supplier = add(p, "BPMN_POOL", "Supplier", null, null);
			add(p, "BPMN_EVENT", "Start", sales, nodeLane);
			add(p, "BPMN_ACTIVITY", "Check", sales, nodeLane);
			add(p, "BPMN_GATEWAY", "OK?", sales, nodeLane);
			add(p, "BPMN_ACTIVITY", "Ship", sales, nodeLane);
			add(p, "BPMN_ACTIVITY", "Invoice", billing, nodeLane);
			add(p, "BPMN_EVENT", "End", billing, nodeLane);
			add(p, "BPMN_ACTIVITY", "Deliver", supplier, nodePool);
			flow(p, "Start", "Check");
			flow(p, "Check", "OK?");
			flow(p, "OK?", "Ship");
			flow(p, "OK?", "Invoice");
			flow(p, "Ship", "End");
			flow(p, "Invoice", "End");
		});
		for (int orientation : new int[] {1, 2}) {
			DatabaseSession.getInstance().runInTransaction(() -> {
				p.setLayoutOrientation(orientation);
				p.update();
			});
			CompletableFuture<Object> done = new CompletableFuture<>();
			Platform.runLater(() -> {
				try {
					PresentationScrollPane pane = new PresentationScrollPane(null);
					pane.canvas.setPresentation(p);
					Layouter2 layouter = pane.canvas.presentation;
					for (Map.Entry<PresentationObject, PresentationObject> e : hostOf.entrySet()) {
						PresentationObjectRenderer member = layouter.getRenderer(e.getKey());
						PresentationObjectRenderer host = layouter.getRenderer(e.getValue());
						String what = e.getKey().getObject().getName() + " in " + e.getValue().getObject().getName() + ", orientation " + orientation;
						FloatRect m = member.getBounds(), h = host.getBounds();
						assertTrue(what + " enclosed", h.left <= m.left && h.top <= m.top && m.right <= h.right && m.bottom <= h.bottom);
						assertTrue(what + " drawn after its host", member.getLayer() > host.getLayer());
					}
					done.complete(null);
				} catch (Throwable t) {
					done.completeExceptionally(t);
				}
			});
			done.get(60, TimeUnit.SECONDS);
		}
	}
}
