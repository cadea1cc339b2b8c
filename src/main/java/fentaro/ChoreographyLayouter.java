/*
 * Lays out BPMN choreography diagrams. setPresentation builds the nodes and edges from the
 * presentation, and beforeLayout runs alignment, compaction and the BPMN layouter over them.
 * Groups are created before every other node, so each later node can find its group renderer and
 * record that group's node as its host in the node-id pool.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;

public final class ChoreographyLayouter extends BpmnNodeMapLayouter {

	/**
	 * Starts dirty, locked and initialized.
	 */
	public ChoreographyLayouter(AttributeHolder presentation) {
		super(presentation);

		dirty = true;
		locked = true;
		initialized = true;
	}

	@Override
	public final void beforeLayout() {

		// One compaction stage is applied before the layout, and its run method is called after
		// the layout, in both orientations.
		CompactionStage cs;
		BpmnLayouter bpmnLayouter = new BpmnLayouter();

		if (presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT)) {

			AlignmentStage as = new AlignmentStage((byte) 1);
			as.apply(diagram);
			cs = new CompactionStage(20, (byte) 1);
			cs.apply(diagram);
			bpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);

		} else {

			AlignmentStage as = new AlignmentStage((byte) 1);
			as.apply(diagram);
			cs = new CompactionStage(20, (byte) 0);
			cs.apply(diagram);
			bpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
		}
		
		// Called once orientation and stages are set, so in assisted mode the sphere maps reflect
		// the diagram as it stands at that point.
		setupLayoutMode(bpmnLayouter);

		bpmnLayouter.nodeSpacing = 40;
		bpmnLayouter.minLaneWidth = 40;
		bpmnLayouter.cellPadding = 10;

		/* do the layout */
		if (bpmnLayouter.canLayout(diagram)) {
			
			System.out.println("BpmnLayouter.Choreography start");
			bpmnLayouter.doLayout(diagram);
			System.out.println("BpmnLayouter.Choreography done");

			// Labels are placed only when the layout ran.
			placeInformationLabel();
		}

		// Runs whether or not the layout ran.
		cs.run(diagram);
	}

	@Override
	public final ConnectorRenderer2 createNode(PresentationObject presentationObject, Class<? extends PresentationObjectRenderer> rendererClass) {

		// super.createNode creates the renderer and its node first; assignNodeToGroup needs
		// renderer.node.
		ConnectorRenderer2 renderer = super.createNode(presentationObject, rendererClass);
		assignNodeToGroup(presentationObject, renderer);
		return renderer;
	}

	/**
	 * Stores the enclosing group's node in the node-id pool as the host, or an explicit null entry
	 * when the object lies in no group.
	 */
	private void assignNodeToGroup(PresentationObject presentationObject, ConnectorRenderer2 renderer) {

		ConnectorRenderer2 groupRenderer = getGroupRenderer(presentationObject);
		NodeMap layersIdPool = (NodeMap) diagram.getProperty(EdgeEndpointAligner.nodeIdPoolKey);
		if (groupRenderer != null) {

			Node2 hostId = groupRenderer.node;
			layersIdPool.put(renderer.node, hostId);

		} else {

			layersIdPool.put(renderer.node, null);
		}
	}

	@Override
	public final void setPresentation(Presentation presentation) {

		super.setPresentation(presentation);

		for (PresentationObject presentationObject : presentation.getPresentationObjects()) {

			PresentationObject po;
			if (GroupNode.isGroup((po = presentationObject))) {
				createNode(po, GroupNode.class);
			}
		}

		/* nodes */
		for (PresentationObject presentationObject : presentation.getPresentationObjects()) {

			PresentationObject po;
			// The checks run in order and the first match wins, so an object gets at most one node
			// here.
			if (EventNode.isEventNode((po = presentationObject))) {

				createNode(po, EventNode.class);

			} else if (MessageRenderer.isMessage(po)) {

				createNode(po, MessageRenderer.class);

			} else if (ChoreographyNode.isChoreography(po)) {

				createNode(po, ChoreographyNode.class);

			} else if (GatewayNode.relinkProperty(po)) {

				createNode(po, GatewayNode.class);
			}
		}

		/* edges */
		for (PresentationObject presentationObject : presentation.getPresentationObjects()) {

			PresentationObject po;
			// Edges and annotations are created after every node exists; createAnnotationRenderer
			// looks up the host's renderer and node.
			if (SequenceFlowRenderer.isSequenceFlow((po = presentationObject))) {
				createEdge(po, SequenceFlowRenderer.class);

			} else if (MessageFlowRenderer.isMessageFlow(po)) {
				createEdge(po, MessageFlowRenderer.class);

			} else if (AssociationEdge.isAssociation(po)) {
				createEdge(po, AssociationEdge.class);

			} else if (AnnotationNode.isAnnotation(po)) {

				createAnnotationRenderer(po);
			}
		}

		// Runs last, once every renderer exists.
		assignGroupLocation(presentation.getPresentationObjects());
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses() {

		// Keyed by type name; registerInformationType then adds its own entries to the same map.
		HashMap<String, Class<? extends PresentationObjectRenderer>> rendererClasses = new HashMap<>();
		rendererClasses.put("BPMN_EVENT", EventRenderer.class);
		rendererClasses.put("BPMN_MESSAGE", MessageRenderer.class);
		rendererClasses.put("BPMN_GROUP", GroupNode.class);
		rendererClasses.put("BPMN_CHOREOGRAPHY", ChoreographyNode.class);
		rendererClasses.put("BPMN_GATEWAY", GatewayNode.class);
		registerInformationType(rendererClasses);
		return rendererClasses;
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses() {

		HashMap<String, Class<? extends PresentationObjectRenderer>> edgeRendererClasses = new HashMap<>();
		edgeRendererClasses.put("BPMN_SEQUENCE_FLOW", SequenceFlowRenderer.class);
		edgeRendererClasses.put("BPMN_MESSAGE_FLOW", MessageFlowRenderer.class);
		// AnnotationNode appears among the edge renderers because each annotation is built around
		// an edge from its host to a middle node.
		edgeRendererClasses.put("BPMN_ANNOTATION", AnnotationNode.class);
		edgeRendererClasses.put("BPMN_ASSOCIATION", AssociationEdge.class);
		return edgeRendererClasses;
	}
}
