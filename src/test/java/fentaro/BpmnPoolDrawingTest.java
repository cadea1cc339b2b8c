/*
 * Reads the BPMN template from the classpath and adds pools, lanes, flow nodes and flows to its
 * presentation inside database transactions. It then builds the editor's scroll pane on the JavaFX
 * thread, which lays the presentation out, and checks the renderers' bounds and layers. The add
 * and connect helpers fill the shared pos and hostOf maps that the checks read later, so every
 * object must be created through them before drawing. Each test draws the same presentation once
 * per orientation value, and the first test also exports BPMN XML and counts the references in the
 * Sales lane.
 */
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
		// Points the user home directory at a fresh temporary directory before the editor is
		// touched, so anything it keeps there starts empty for this class.
		System.setProperty("user.home", Files.createTempDirectory("bpmn-pool").toFile().getPath());
		try {
			// Platform.startup throws IllegalStateException when the JavaFX runtime is already
			// running, for example after another test class started it; the catch accepts that
			// case.
			Platform.startup(() -> { });
		} catch (IllegalStateException e) {
			// already started
		}
	}

	/** The template as the editor opens it. */
	private static Presentation template() {
		// A one-element array lets the transaction lambda hand its result out, because a lambda
		// cannot assign a local variable.
		Presentation[] out = new Presentation[1];
		DatabaseSession.getInstance().runInTransaction(() -> {
			RegistryMatcher matcher = new RegistryMatcher();
			// Through this registry binding, the importer's Persister reads Integer values with
			// IntegerTransform.
			matcher.bind(Integer.class, IntegerTransform.class);
			try (InputStream in = BpmnPoolDrawingTest.class.getClassLoader().getResourceAsStream("bpmn.cubettoxml")) {
				out[0] = ProjectXmlImporter.getInstance().readProject(new Persister(matcher), in).getAnyPresentation();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return out[0];
	}

	/**
	 * Maps names to presentation objects; a repeated name replaces the earlier entry, so names
	 * within one test must be distinct.
	 */
	private final Map<String, PresentationObject> pos = new HashMap<>();
	/**
	 * Maps each member to its pool or lane; only objects added with a host appear here, so pools
	 * themselves are never checked for enclosure.
	 */
	private final Map<PresentationObject, PresentationObject> hostOf = new HashMap<>();

	private PresentationObject add(Presentation p, String type, String name, PresentationObject host, PropertyType link) {
		PresentationObject po = PresentationObject.create(p, p.getPresentationType().getPresentationObjectType(type, "key"));
		po.getObject().setName(name);
		// Pools are added with a null host and link, so they get no membership property.
		if (host != null) {
			E3Property.create(po.getObject(), link, host.getObject());
			hostOf.put(po, host);
		}
		pos.put(name, po);
		return po;
	}

	private PresentationObject flow(Presentation p, String from, String to) {
		return connect(p, "BPMN_SEQUENCE_FLOW", from, to);
	}

	/** An edge of the given type from one node to another, through the template's four relation types. */
	private PresentationObject connect(Presentation p, String edge, String from, String to) {
		// Sequence flows attach through the BPMN_SEQUENCE_FLOW_OBJECT ends, and any other edge
		// type through its own name plus _OBJECT, so BPMN_MESSAGE_FLOW uses
		// BPMN_MESSAGE_FLOW_OBJECT__OUTGOING and __INCOMING.
		String ends = edge.equals("BPMN_SEQUENCE_FLOW") ? "BPMN_SEQUENCE_FLOW_OBJECT" : edge + "_OBJECT";
		PresentationObjectType t = p.getPresentationType().getPresentationObjectType(edge, "key");
		// from and to must name objects added earlier; pos.get returns null for any other name,
		// and the property calls below fail on it.
		PresentationObject f = PresentationObject.create(p, t), a = pos.get(from), b = pos.get(to);
		// Pairs the source node's outgoing property with the edge's __SOURCE property.
		PresentationProperty.createPresentationProperties(a, a.getPresentationObjectType().getPresentationPropertyType(ends + "__OUTGOING", "key"),
				f, t.getPresentationPropertyType(edge + "__SOURCE", "key"));
		// Pairs the edge's __DRAIN property with the target node's __INCOMING property, which
		// completes the link from a to b.
		PresentationProperty.createPresentationProperties(f, t.getPresentationPropertyType(edge + "__DRAIN", "key"),
				b, b.getPresentationObjectType().getPresentationPropertyType(ends + "__INCOMING", "key"));
		return f;
	}

	/** Lays the presentation out through the editor's canvas and runs the check on the FX thread. */
	private static void drawn(Presentation p, int orientation, java.util.function.Consumer<Layouter2> check) throws Exception {
		DatabaseSession.getInstance().runInTransaction(() -> {
			// The orientation is stored on the presentation and saved in a transaction before the
			// canvas reads it.
			p.setLayoutOrientation(orientation);
			p.update();
		});
		// The future carries either completion or the thrown failure from the FX thread back to
		// the test thread, where get rethrows the failure wrapped in an ExecutionException.
		CompletableFuture<Object> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				// The pane and its canvas are built on the FX thread, and setPresentation lays the
				// presentation out there before the check reads its layouter.
				PresentationScrollPane pane = new PresentationScrollPane(null);
				pane.canvas.setPresentation(p);
				check.accept(pane.canvas.presentation);
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		// Waits at most 60 seconds, so a stuck FX thread fails the test with a TimeoutException
		// instead of hanging it.
		done.get(60, TimeUnit.SECONDS);
	}

	@Test
	public void poolsAndLanesEncloseTheirMembersAndLieUnderThem() throws Exception {
		Presentation p = template();
		DatabaseSession.getInstance().runInTransaction(() -> {
			// The membership links are property types of the model: lanes point to a pool, and
			// flow elements point to a lane or, as Deliver does, straight to a pool.
			ModelType mt = p.getPresentationType().getViewType().getModelType();
			PropertyType lanePool = mt.getObjectType("BPMN_SWIMLANE", "key").getPropertyType("BPMN_POOL", "key");
			PropertyType nodeLane = mt.getObjectType("BPMN_SWIMLANE_ELEMENT", "key").getPropertyType("BPMN_SWIMLANE", "key");
			PropertyType nodePool = mt.getObjectType("BPMN_SWIMLANE_ELEMENT", "key").getPropertyType("BPMN_POOL", "key");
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
		// Both orientation values draw the same presentation, which keeps its objects; only the
		// stored orientation changes between runs.
		for (int orientation : new int[] {1, 2}) {
			drawn(p, orientation, layouter -> {
				for (Map.Entry<PresentationObject, PresentationObject> e : hostOf.entrySet()) {
					PresentationObjectRenderer member = layouter.getRenderer(e.getKey());
					PresentationObjectRenderer host = layouter.getRenderer(e.getValue());
					String what = e.getKey().getObject().getName() + " in " + e.getValue().getObject().getName() + ", orientation " + orientation;
					FloatRect m = member.getBounds(), h = host.getBounds();
					// The comparisons are not strict, so a member may touch its host's border.
					assertTrue(what + " enclosed", h.left <= m.left && h.top <= m.top && m.right <= h.right && m.bottom <= h.bottom);
					// A higher layer than the host's means the member is painted after the host
					// and lies on top of it.
					assertTrue(what + " drawn after its host", member.getLayer() > host.getLayer());
				}
			});
		}
		// the BPMN export lists each lane's members, read through the same membership link
		java.io.File file = Files.createTempFile("lanes", ".bpmn").toFile();
		// The export runs after drawing with orientation 1, and the writer reads the layouter that
		// the canvas built.
		drawn(p, 1, layouter -> {
			try {
				BpmnExporter.getInstance().write(new AttributeHolder(), layouter, file, new Persister());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		int sales = xml.indexOf("name=\"Sales\""), billing = xml.indexOf("name=\"Billing\"");
		assertTrue(sales >= 0 && billing >= 0);
		// Takes the text from the Sales name up to the first lane> after it, which closes the
		// Sales lane.
		String salesLane = xml.substring(sales, xml.indexOf("lane>", sales));
		// Each reference has an opening and a closing tag that both end in flowNodeRef>, so
		// splitting yields one piece more than twice the count; Start, Check, OK? and Ship give 2
		// * 4 = 8.
		assertTrue(salesLane, salesLane.split("flowNodeRef>").length - 1 == 2 * 4);
	}

	/** A point on the rim of a node's bounds (within a pixel or two). */
	private static boolean onRim(FloatRect r, MutablePoint q) {
		// The point must lie within the bounds enlarged by 2 on every side.
		boolean inside = q.x >= r.left - 2 && q.x <= r.right + 2 && q.y >= r.top - 2 && q.y <= r.bottom + 2;
		// Takes the distance to the nearest of the four sides; a point 1 inside the left edge and
		// far from the others gives 1.
		float rim = Math.min(Math.min(Math.abs(q.x - r.left), Math.abs(q.x - r.right)), Math.min(Math.abs(q.y - r.top), Math.abs(q.y - r.bottom)));
		// Both tests must hold: a point on the extended line of a side but beyond the box's
		// corners fails the first one.
		return inside && rim <= 2;
	}

	@Test
	public void messageFlowBetweenTwoPoolsEndsOnBothNodes() throws Exception {
		Presentation p = template();
		// Holds the message flow created in the transaction for the checks that run later on the
		// FX thread.
		PresentationObject[] message = new PresentationObject[1];
		DatabaseSession.getInstance().runInTransaction(() -> {
			PropertyType nodePool = p.getPresentationType().getViewType().getModelType()
					.getObjectType("BPMN_SWIMLANE_ELEMENT", "key").getPropertyType("BPMN_POOL", "key");
			PresentationObject customer = add(p, "BPMN_POOL", "Customer", null, null);
			PresentationObject supplier = add(p, "BPMN_POOL", "Supplier", null, null);
			add(p, "BPMN_ACTIVITY", "Order", customer, nodePool);
			add(p, "BPMN_ACTIVITY", "Deliver", supplier, nodePool);
			message[0] = connect(p, "BPMN_MESSAGE_FLOW", "Order", "Deliver");
		});
		for (int orientation : new int[] {1, 2}) {
			drawn(p, orientation, layouter -> {
				PresentationObjectRenderer r = layouter.getRenderer(message[0]);
				assertTrue("message flow drawn by its renderer", r instanceof MessageFlowRenderer);
				MessageFlowRenderer flow = (MessageFlowRenderer) r;
				// These are identity comparisons: the renderer must report the very objects
				// created for Order and Deliver as its ends.
				assertTrue(pos.get("Order") == flow.getSourceObject(message[0]) && pos.get("Deliver") == flow.getTargetObject(message[0]));
				FloatRect from = layouter.getRenderer(pos.get("Order")).getBounds(), to = layouter.getRenderer(pos.get("Deliver")).getBounds();
				// The start and end points are checked against the bounds of the nodes themselves,
				// not of their pools.
				assertTrue("starts on Order, orientation " + orientation, onRim(from, flow.getStartPoint()));
				assertTrue("ends on Deliver, orientation " + orientation, onRim(to, flow.getEndPoint()));
			});
		}
	}
}
