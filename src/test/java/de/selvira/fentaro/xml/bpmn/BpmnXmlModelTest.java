/*
 * Builds one BPMN definitions tree through the model classes' setters and live lists, writes it
 * with Simple XML's Persister and parses the bytes back into a DOM once, before any test runs. The
 * setup also indexes every written element that has an id attribute in byId, and fails if an id
 * occurs twice. The tests then look elements up by id to check local names, namespaces, reference
 * resolution, diagram bounds and waypoints, and child order. The last test writes a lone Task to
 * show that repeated association setters add entries rather than replace them.
 */
package de.selvira.fentaro.xml.bpmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The BPMN 2.0 model written by Simple XML, built with the same calls BpmnExporter makes: a pool
 * with a lane and a small process, a second participant, a message flow and the diagram. The
 * written file is read back with a namespace-aware parser.
 */
public class BpmnXmlModelTest {

	/**
	 * Expected namespace URIs: MODEL for the semantic elements, BPMNDI for diagram, plane, shapes
	 * and edges, DC for Bounds and DI for waypoints.
	 */
	private static final String MODEL = "http://www.omg.org/spec/BPMN/20100524/MODEL";
	private static final String BPMNDI = "http://www.omg.org/spec/BPMN/20100524/DI";
	private static final String DC = "http://www.omg.org/spec/DD/20100524/DC";
	private static final String DI = "http://www.omg.org/spec/DD/20100524/DI";

	private static Document doc;
	private static final Map<String, Element> byId = new HashMap<String, Element>();

	@BeforeClass
	public static void writeAndReadBack() throws Exception {
		Definitions d = new Definitions();
		d.setId("P_1");
		Message m = new Message();
		m.setId("PO_16");
		d.getMessage().add(m);
		Collaboration c = new Collaboration();
		c.setId("COLLABORATION-P_1");
		d.setCollaboration(c);
		// Each participant points at the process "PROCESS-" + id; both processes are added below,
		// so both processRef values resolve.
		for (String id : new String[] { "PO_2", "PO_14" }) {
			Participant pa = new Participant();
			pa.setId(id);
			pa.setProcessRef("PROCESS-" + id);
			ParticipantMultiplicity pm = new ParticipantMultiplicity();
			pm.setMinimum("0");
			pm.setMaximum("1");
			pa.getParticipantMultiplicity().add(pm);
			c.getParticipant().add(pa);
		}
		// Runs from the user task PO_5 in the first pool to the second participant PO_14.
		MessageFlow mf = new MessageFlow();
		mf.setId("PO_15");
		mf.setSourceRef("PO_5");
		mf.setTargetRef("PO_14");
		c.getMessageFlow().add(mf);

		Process p = new Process();
		p.setId("PROCESS-PO_2");
		p.setIsExecutable("true");
		d.getProcess().add(p);
		// Left empty; it exists so that PO_14's processRef resolves and the expected table finds a
		// process element.
		Process p2 = new Process();
		p2.setId("PROCESS-PO_14");
		d.getProcess().add(p2);
		Group g = new Group();
		g.setId("PO_17");
		// References are plain strings, so CATPO_17_1 may be defined later; the category that
		// holds it is added near the end.
		g.setCategoryValueRef("CATPO_17_1");
		p.getGroup().add(g);
		LaneSet ls = new LaneSet();
		ls.setId("LANESET-PO_2");
		p.setLaneSet(ls);
		Lane lane = new Lane();
		lane.setId("PO_3");
		ls.getLane().add(lane);

		StartEvent start = new StartEvent();
		start.setId("PO_4");
		start.getOutgoing().add("PO_11");
		MessageEventDefinition med = new MessageEventDefinition();
		med.setId("PO_4_MESS");
		start.getMessageEventDefinition().add(med);
		p.getStartEvent().add(start);
		UserTask task = new UserTask();
		task.setId("PO_5");
		task.setName("Check");
		task.getIncoming().add("PO_11");
		task.getOutgoing().add("PO_12");
		StandardLoopCharacteristics loop = new StandardLoopCharacteristics();
		loop.setTestBefore("false");
		task.setStandardLoopCharacteristics(loop);
		IoSpecification ios = new IoSpecification();
		InputSet is = new InputSet();
		ios.setInputSet(is);
		ios.setOutputSet(new OutputSet());
		DataInput di = new DataInput();
		// This id must match the inputSet's dataInputRefs entry and the association's targetRef,
		// or the reference check fails.
		di.setId("inPO_8PO_5");
		di.setCollection("false");
		ios.getDataInput().add(di);
		is.getDataInputRefs().add("inPO_8PO_5");
		task.setIoSpecification(ios);
		DataInputAssociation dia = new DataInputAssociation();
		dia.setId("PO_18");
		dia.setSourceRef("PO_8");
		dia.setTargetRef("inPO_8PO_5");
		// Appends to the task's list of input associations rather than replacing an earlier one.
		task.setDataInputAssociation(dia);
		p.getUserTask().add(task);
		BoundaryEvent boundary = new BoundaryEvent();
		boundary.setId("PO_10");
		boundary.setAttachedToRef("PO_5");
		boundary.setCancelActivity("true");
		TimerEventDefinition ted = new TimerEventDefinition();
		ted.setId("PO_10_TIM");
		boundary.getTimerEventDefinition().add(ted);
		p.getBoundaryEvent().add(boundary);
		ExclusiveGateway gw = new ExclusiveGateway();
		gw.setId("PO_6");
		gw.getIncoming().add("PO_12");
		gw.getOutgoing().add("PO_13");
		p.getExclusiveGateway().add(gw);
		EndEvent end = new EndEvent();
		end.setId("PO_7");
		end.getIncoming().add("PO_13");
		p.getEndEvent().add(end);
		lane.getFlowNodeRef().add("PO_4");
		lane.getFlowNodeRef().add("PO_5");
		// Each row is flow id, source, target; the same rows feed the sequence flows and the
		// diagram edges.
		String[][] flows = { { "PO_11", "PO_4", "PO_5" }, { "PO_12", "PO_5", "PO_6" }, { "PO_13", "PO_6", "PO_7" } };
		for (String[] f : flows) {
			SequenceFlow sf = new SequenceFlow();
			sf.setId(f[0]);
			sf.setSourceRef(f[1]);
			sf.setTargetRef(f[2]);
			p.getSequenceFlow().add(sf);
		}
		DataObject dob = new DataObject();
		dob.setId("PO_9");
		p.getDataObject().add(dob);
		DataObjectReference dor = new DataObjectReference();
		dor.setId("PO_8");
		dor.setDataObjectRef("PO_9");
		p.getDataObjectReference().add(dor);
		Category cat = new Category();
		cat.setId("CATPO_17");
		CategoryValue cv = new CategoryValue();
		cv.setId("CATPO_17_1");
		cat.setCategoryValue(cv);
		d.getCategory().add(cat);

		BPMNDiagram dg = new BPMNDiagram();
		dg.setId("BPMNP_1");
		d.getBpmnDiagram().add(dg);
		BPMNPlane plane = new BPMNPlane();
		plane.setId("PLANE-P_1");
		plane.setBpmnElement("COLLABORATION-P_1");
		dg.getBpmnPlane().add(plane);
		// x starts at 10 and grows by 100 per shape, so the eighth shape, PO_14, gets 10 + 7 * 100
		// = 710, as checked later.
		int x = 10;
		for (String id : new String[] { "PO_2", "PO_3", "PO_4", "PO_5", "PO_6", "PO_7", "PO_10", "PO_14" }) {
			BPMNShape shape = new BPMNShape();
			shape.setId("Shape" + id);
			shape.setBpmnElement(id);
			Bounds b = new Bounds();
			b.setX(x);
			b.setY(20);
			b.setWidth(30);
			b.setHeight(40);
			shape.setBounds(b);
			plane.getBpmnShape().add(shape);
			x += 100;
		}
		for (String[] f : flows) {
			BPMNEdge edge = new BPMNEdge();
			edge.setId("Edge" + f[0]);
			edge.setBpmnElement(f[0]);
			edge.setSourceElement(f[1]);
			edge.setTargetElement(f[2]);
			// Two waypoints per edge at x = 5 and 6, both at y = 7; the second one is checked
			// later.
			for (int i = 0; i < 2; i++) {
				Waypoint w = new Waypoint();
				w.setX(5 + i);
				w.setY(7);
				edge.getWaypoint().add(w);
			}
			plane.getBpmnEdge().add(edge);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Persister().write(d, out);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		// The "*" query returns every element in document order; Map.put returns the previous
		// value, so anything but null means a duplicate id.
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.hasAttribute("id")) {
				assertEquals("id written once: " + e.getAttribute("id"), null, byId.put(e.getAttribute("id"), e));
			}
		}
	}

	@Test
	public void everyElementOnceAndEveryReferenceResolves() {
		Element root = doc.getDocumentElement();
		assertEquals(MODEL, root.getNamespaceURI());
		assertEquals("definitions", root.getLocalName());
		// Pairs of id and expected local name; each must also be in the BPMN model namespace.
		String[][] expected = { { "PO_2", "participant" }, { "PO_14", "participant" }, { "PO_3", "lane" },
				{ "PO_4", "startEvent" }, { "PO_5", "userTask" }, { "PO_6", "exclusiveGateway" }, { "PO_7", "endEvent" },
				{ "PO_10", "boundaryEvent" }, { "PO_11", "sequenceFlow" }, { "PO_15", "messageFlow" },
				{ "PO_8", "dataObjectReference" }, { "PROCESS-PO_14", "process" }, { "CATPO_17_1", "categoryValue" } };
		for (String[] e : expected) {
			assertEquals(e[0], e[1], byId.get(e[0]).getLocalName());
			assertEquals(e[0], MODEL, byId.get(e[0]).getNamespaceURI());
		}
		String[] refAttrs = { "processRef", "sourceRef", "targetRef", "attachedToRef", "bpmnElement", "sourceElement",
				"targetElement", "categoryValueRef", "dataObjectRef" };
		// sourceRef and targetRef appear twice: as attributes on the flows and as child elements
		// of the data association. Text is only taken from elements that have a child node, so
		// empty ones add nothing.
		String[] refTexts = { "incoming", "outgoing", "flowNodeRef", "dataInputRefs", "sourceRef", "targetRef" };
		List<String> refs = new ArrayList<String>();
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			// A declared type that differs from the value's class would make Simple XML add a class
			// attribute, which is no BPMN.
			assertFalse(e.getLocalName(), e.hasAttribute("class"));
			for (String a : refAttrs) {
				if (e.hasAttribute(a)) {
					refs.add(e.getAttribute(a));
				}
			}
			for (String t : refTexts) {
				if (t.equals(e.getLocalName()) && e.getFirstChild() != null) {
					refs.add(e.getTextContent());
				}
			}
		}
		// Tally: attributes give 2 processRef, 4 sourceRef, 4 targetRef, 1 attachedToRef, 12
		// bpmnElement (plane, 8 shapes, 3 edges), 3 sourceElement, 3 targetElement, 1
		// categoryValueRef and 1 dataObjectRef, which is 31. Text elements give 3 incoming, 3
		// outgoing, 2 flowNodeRef, 1 dataInputRefs and the association's sourceRef and targetRef,
		// which is 11. Together that makes 42.
		assertEquals(42, refs.size());
		for (String r : refs) {
			assertTrue("reference resolves: " + r, byId.containsKey(r));
		}
		// Spot checks that the boundary event and the second participant point at the intended
		// elements.
		assertEquals("PO_5", byId.get("PO_10").getAttribute("attachedToRef"));
		assertEquals("PROCESS-PO_14", byId.get("PO_14").getAttribute("processRef"));
	}

	@Test
	public void diagramShapesCarryBoundsAndEdgesWaypoints() {
		Element plane = byId.get("PLANE-P_1");
		assertEquals(BPMNDI, plane.getNamespaceURI());
		// The plane must sit directly inside the diagram element.
		assertEquals("BPMNDiagram", plane.getParentNode().getLocalName());
		NodeList shapes = doc.getElementsByTagNameNS(BPMNDI, "BPMNShape");
		assertEquals(8, shapes.getLength());
		// Shapes come back in document order, which is the order they were added, so item 7 is the
		// last one, PO_14.
		Element lastShape = (Element) shapes.item(7);
		assertEquals("PO_14", lastShape.getAttribute("bpmnElement"));
		Element bounds = (Element) lastShape.getElementsByTagNameNS(DC, "Bounds").item(0);
		assertEquals("710", bounds.getAttribute("x"));
		assertEquals("20", bounds.getAttribute("y"));
		assertEquals("30", bounds.getAttribute("width"));
		assertEquals("40", bounds.getAttribute("height"));
		NodeList edges = doc.getElementsByTagNameNS(BPMNDI, "BPMNEdge");
		assertEquals(3, edges.getLength());
		// The first edge is the one for PO_11, and its second waypoint is the one with x = 6.
		NodeList wps = ((Element) edges.item(0)).getElementsByTagNameNS(DI, "waypoint");
		assertEquals(2, wps.getLength());
		assertEquals("6", ((Element) wps.item(1)).getAttribute("x"));
		assertEquals("7", ((Element) wps.item(1)).getAttribute("y"));
	}

	@Test
	public void childrenFollowTheSchemaOrder() {
		// The expected order goes by element kind, not by the order of the calls: the boundary
		// event and end event come before the user task, although the task was added first.
		assertOrder(byId.get("PROCESS-PO_2"), "laneSet", "startEvent", "boundaryEvent", "endEvent", "userTask",
				"exclusiveGateway", "sequenceFlow", "sequenceFlow", "sequenceFlow", "dataObject", "dataObjectReference",
				"group");
		// Follows the @Order of Activity; no dataOutputAssociation or
		// multiInstanceLoopCharacteristics appears, because neither was set on this task.
		assertOrder(byId.get("PO_5"), "incoming", "outgoing", "ioSpecification", "dataInputAssociation",
				"standardLoopCharacteristics");
		assertOrder(byId.get("PO_5").getElementsByTagNameNS(MODEL, "ioSpecification").item(0), "dataInput", "inputSet",
				"outputSet");
		// The association's refs are written as child elements, source before target.
		assertOrder(byId.get("PO_18"), "sourceRef", "targetRef");
		assertOrder(byId.get("PO_4"), "outgoing", "messageEventDefinition");
		assertOrder(byId.get("COLLABORATION-P_1"), "participant", "participant", "messageFlow");
	}

	@Test
	public void everyDataAssociationOfAnActivityIsWritten() throws Exception {
		// Written on its own as the document root. The input and output setters are called
		// alternately, but all input associations must come before all output associations, each
		// group in the order it was added.
		Task task = new Task();
		for (String id : new String[] { "A", "B" }) {
			DataInputAssociation in = new DataInputAssociation();
			in.setId("in" + id);
			task.setDataInputAssociation(in);
			DataOutputAssociation out = new DataOutputAssociation();
			out.setId("out" + id);
			task.setDataOutputAssociation(out);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Persister().write(task, out);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document written = f.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		assertOrder(written.getDocumentElement(), "dataInputAssociation", "dataInputAssociation", "dataOutputAssociation",
				"dataOutputAssociation");
		assertEquals("inB", ((Element) written.getElementsByTagName("dataInputAssociation").item(1)).getAttribute("id"));
		assertEquals("outB", ((Element) written.getElementsByTagName("dataOutputAssociation").item(1)).getAttribute("id"));
	}

	/**
	 * Compares only element children by local name and ignores text nodes such as whitespace. The
	 * list must match exactly, so any extra, missing or reordered child fails.
	 */
	private static void assertOrder(Node parent, String... names) {
		List<String> seen = new ArrayList<String>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				seen.add(n.getLocalName());
			}
		}
		assertEquals(java.util.Arrays.asList(names), seen);
	}
}
