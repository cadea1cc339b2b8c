/*
 * Builds and lays out BPMN collaboration diagrams with pools, swimlanes, groups, activities,
 * events, gateways, data references and messages. setPresentation creates renderers in a fixed
 * order: top-level pools with their nested pools and swimlanes, then groups, activities, other
 * nodes and finally edges, so that each createNode call can find the pool, swimlane and group
 * renderers it assigns the new node to. It then numbers the nodes in layout-orientation order in
 * the node-index map and records group membership. beforeLayout removes docked events before the
 * BPMN layouter runs and applies docking afterwards. A docked-event node map lives from
 * createDiagram until clearLayers.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.List;

public final class CollaborationLayouter extends BpmnNodeMapLayouter {

	/**
	 * Whether pools are drawn expanded; RendererFactory passes it on.
	 */
	public boolean expanded;

	/**
	 * Starts dirty, active, unlocked and initialized; while active is true, createActivity builds
	 * content for each activity.
	 */
	public CollaborationLayouter(AttributeHolder presentation) {
		super(presentation);

		dirty = true;
		active = true;
		locked = false;
		initialized = true;
	}

	@Override
	public final void createDiagram() {

		super.createDiagram();

		// Registered for DockedEventHandler; clearLayers disposes it again.
		NodeMap dockedEventDPK_Map = diagram.createNodeMap();
		diagram.setProperty("DockedEventHandler_BPMN_DOCKED_EVENT_DPKEY", dockedEventDPK_Map);
	}

	@Override
	public final void clearLayers() {

		NodeMap dockedEventDPK_Map;
		if (diagram != null) {
			// Null-checked, so clearing works even when the map was never registered; it is
			// disposed before the base maps.
			if ((dockedEventDPK_Map = (NodeMap) diagram.getProperty("DockedEventHandler_BPMN_DOCKED_EVENT_DPKEY")) != null) {

				diagram.disposeNodeMap(dockedEventDPK_Map);
				diagram.removeProperty("DockedEventHandler_BPMN_DOCKED_EVENT_DPKEY");
			}
		}
		super.clearLayers();
	}

	@Override
	public final void beforeLayout() {

		// One compaction stage is applied before the layout and run after it.
		CompactionStage cs;
		BpmnLayouter bpmnLayouter = new BpmnLayouter();

		if (presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT)) {

			AlignmentStage as = new AlignmentStage((byte) 1);
			as.apply(diagram);
			cs = new CompactionStage(20, (byte) 1);
			cs.apply(diagram);
			bpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);

		} else {

			// Top-down uses flag 0 for alignment and compaction, left-right uses 1 for both.
			AlignmentStage as = new AlignmentStage((byte) 0);
			as.apply(diagram);
			cs = new CompactionStage(20, (byte) 0);
			cs.apply(diagram);
			bpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
		}

		// Docked events are removed before the layouter runs; applyDocking is then called in both
		// branches below.
		DockedEventHandler dockedEventHandler = new DockedEventHandler(diagram);
		dockedEventHandler.removeDockedEvents();

		bpmnLayouter.nodeSpacing = 40;
		bpmnLayouter.minLaneWidth = 10;
		bpmnLayouter.cellPadding = 15;
		bpmnLayouter.rankSpacing = 20;
		
		setupLayoutMode(bpmnLayouter);

		/* do the layout */
		if (bpmnLayouter.canLayout(diagram)) {
			
			System.out.println("BpmnLayouter.Collaboration start");
			bpmnLayouter.doLayout(diagram);
			System.out.println("BpmnLayouter.Collaboration done");
			
			// Docking, final layout, label placement and endpoint alignment run in this order.
			// Only docking also runs when the layout did not run.
			dockedEventHandler.applyDocking();

			// apply final layout
			BpmnLayouter.applyFinalLayout(diagram);

			placeInformationLabel();

			new EdgeEndpointAligner().alignEdgeEndpoints(diagram);
		} else {
			dockedEventHandler.applyDocking();
		}

		// Runs after both branches.
		cs.run(diagram);
	}

	@Override
	public final void setPresentation(Presentation presentation) {

		super.setPresentation(presentation);

		/* order elements by layout orientation */
		List<PresentationObject> presentationObjects = presentation.getPresentationObjects();
		// The sorted list drives pool creation and node numbering; the other passes use the
		// presentation's own order.
		List<PresentationObject> sortedObjects = Presentation.sort(presentationObjects, presentation.getLayoutOrientation(), false);

		// 1. POOL (and nested Pools)
		for (PresentationObject presentationObject : sortedObjects) {

			PresentationObject po;
			if (PoolRenderer.isPool((po = presentationObject)) || SwimlaneRenderer.isSwimlane(po)) {

				// Only top-level pools and swimlanes start a recursion; nested ones are reached
				// through addGroupMembers.
				if (PoolRenderer.findPool(po) == null) {
					addGroupMembers(po, sortedObjects);
				}
			}
		}

		// 2. create group nodes
		for (PresentationObject presentationObject : presentationObjects) {

			PresentationObject po;
			// Groups come before other nodes because assignNodeToGroup looks up the group renderer
			// of each later node.
			if (GroupNode.isGroup((po = presentationObject))) {
				createNode(po, GroupNode.class);
			}
		}

		// 3. create activities
		for (PresentationObject presentationObject : presentationObjects) {

			PresentationObject po;
			// Activities come before events, since a docked event looks up its host activity's
			// renderer.
			if (RefinedActivityNode.isActivity((po = presentationObject))) {
				createActivity(po);
			}
		}

		// 4. create events / gateway / artifacts / messages
		for (PresentationObject presentationObject : presentationObjects) {

			PresentationObject po;
			if (EventRenderer.isEventNode((po = presentationObject))) {

				EventRenderer dockedEvent = (EventRenderer) createNode(po, EventRenderer.class);
				PresentationObject _po;

				// The host is the activity renderer reached through relinkProperty, or null;
				// getNode later resolves a hosted event to the host's node.
				if ((_po = EventRenderer.relinkProperty(po)) != null) {
					dockedEvent.setHost((BpmnActivityNode) getRenderer(_po));
				} else {
					dockedEvent.setHost(null);
				}

			} else if (GatewayNode.relinkProperty(po)) {
				createNode(po, GatewayNode.class);

			} else if (DataObjectReferenceNode.isDataObjectReference(po)) {

				createNode(po, DataObjectReferenceNode.class);

			} else if (DataStoreReferenceNode.isDataStorageReference(po)) {

				createNode(po, DataStoreReferenceNode.class);

			} else if (MessageRenderer.isMessage(po)) {
				createNode(po, MessageRenderer.class);
			}
		}

		// 5. edges
		for (PresentationObject presentationObject : presentationObjects) {

			PresentationObject po;
			// Edges and annotations come last, once every node exists.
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

		// custom element placer
		NodeMap bpmnNodeIndexDPK_Map = (NodeMap) diagram.getProperty("BpmnElementPlacerStage_BPMN_NODE_INDEX");

		// Indices count only objects with a ConnectorRenderer2 renderer, in sorted order. Example:
		// for a pool, then an object whose renderer is no ConnectorRenderer2, then a task, the
		// pool gets 0 and the task 1.
		int i = 0;
		for (PresentationObject presentationObject : sortedObjects) {

			PresentationObjectRenderer r;
			if ((r = getRenderer(presentationObject)) instanceof ConnectorRenderer2) {

				bpmnNodeIndexDPK_Map.putInt(((ConnectorRenderer2) r).node, i);
				i++;
			}
		}

		// Runs last, once every renderer exists.
		assignGroupLocation(presentation.getPresentationObjects());
	}

	/**
	 * Creates the node for parent if it is a swimlane or a pool, then recurses into every object
	 * whose pool is parent. Only pools and swimlanes get nodes here; any other object the
	 * recursion reaches creates nothing. Each level scans the whole list.
	 */
	private void addGroupMembers(PresentationObject parent, List<PresentationObject> presentationObjects) {

		if (SwimlaneRenderer.isSwimlane(parent)) {
			createNode(parent, SwimlaneRenderer.class);
		}
		if (PoolRenderer.isPool(parent)) {
			createNode(parent, PoolRenderer.class);
		}

		for (PresentationObject presentationObject : presentationObjects) {

			if (PoolRenderer.isPool(parent) && PoolRenderer.findPool(presentationObject) == parent) {
				addGroupMembers(presentationObject, presentationObjects);
			}
			if (SwimlaneRenderer.isSwimlane(parent) && PoolRenderer.findPool(presentationObject) == parent) {
				addGroupMembers(presentationObject, presentationObjects);
			}
		}
	}

	/**
	 * Returns the renderer of the swimlane containing the object, or null; the cast expects a
	 * SwimlaneRenderer.
	 */
	private SwimlaneRenderer getSwimlaneRenderer(PresentationObject presentationObject) {

		PresentationObject container;
		if ((container = SwimlaneRenderer.findSwimlane(presentationObject)) != null) {
			return (SwimlaneRenderer) getRenderer(container);
		} else {
			return null;
		}
	}

	private PoolRenderer getPoolRenderer(PresentationObject presentationObject) {

		PresentationObject container;
		if ((container = PoolRenderer.findPool(presentationObject)) != null) {
			return (PoolRenderer) getRenderer(container);
		} else {
			return null;
		}
	}

	@Override
	public final ConnectorRenderer2 createNode(PresentationObject presentationObject, Class<? extends PresentationObjectRenderer> rendererClass) {

		// Runs for every node this class creates, including pools, swimlanes and groups.
		ConnectorRenderer2 renderer = super.createNode(presentationObject, rendererClass);
		assignNodeToGroup(presentationObject, renderer);

		return renderer;
	}

	/**
	 * Records group membership in the group map, then the host in the node-id pool: the enclosing
	 * swimlane if there is one, else the pool, else an explicit null entry. Example: a task in a
	 * swimlane of a pool gets the swimlane's node, not the pool's. With no host the method returns
	 * before any label colour is set.
	 */
	private void assignNodeToGroup(PresentationObject presentationObject, ConnectorRenderer2 renderer) {

		NodeMap bpmnGroupDP_Key = (NodeMap) diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP");
		Node2 hostGroup;

		ConnectorRenderer2 groupRenderer;
		if ((groupRenderer = getGroupRenderer(presentationObject)) != null) {
			bpmnGroupDP_Key.put(renderer.node, groupRenderer.node);
		
			// Logged only for nodes inside a group.
			String msg = renderer.node + " added to group " + groupRenderer.node;
			System.out.println(msg);
		}

		/* host: swimlane, else pool */
		SwimlaneRenderer swimlaneRenderer = getSwimlaneRenderer(presentationObject);
		PoolRenderer poolRenderer = getPoolRenderer(presentationObject);
		NodeMap layersIdPool = (NodeMap) diagram.getProperty(EdgeEndpointAligner.nodeIdPoolKey);

		if (swimlaneRenderer != null) {
			hostGroup = swimlaneRenderer.node;
		} else if (poolRenderer != null) {
			hostGroup = poolRenderer.node;
		} else {

			layersIdPool.put(renderer.node, null);
			return;
		}

		/* Special treatment for events and gateways */
		if (renderer instanceof EventNode || renderer instanceof GatewayNode) {

			// Events and gateways outline their label in the swimlane's fill colour, or in white (-1)
			// when they sit directly in a pool.
			if (swimlaneRenderer != null) {
				renderer.label.outlineColor = swimlaneRenderer.fillColor;
			} else {
				renderer.label.outlineColor = -1;
			}
		}

		layersIdPool.put(renderer.node, hostGroup);
	}

	private RefinedActivityNode createActivity(PresentationObject presentationObject) {

		RefinedActivityNode refinedActivityRenderer = (RefinedActivityNode) createNode(presentationObject,
				RefinedActivityNode.class);

		// With active false the activity gets no content.
		if (active) {
			refinedActivityRenderer
					.setContent(RefinedActivityNode.createContent(presentationObject, context));
		} else {
			refinedActivityRenderer.setContent((Layouter2) null);
		}
		assignNodeToGroup(presentationObject, refinedActivityRenderer);
		return refinedActivityRenderer;
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses() {

		// Node types map to renderer classes; registerInformationType adds its entries to the same
		// map.
		HashMap<String, Class<? extends PresentationObjectRenderer>> rendererClasses = new HashMap<>();
		rendererClasses.put("BPMN_SWIMLANE", SwimlaneRenderer.class);
		rendererClasses.put("BPMN_POOL", PoolRenderer.class);
		rendererClasses.put("BPMN_ACTIVITY", RefinedActivityNode.class);
		rendererClasses.put("BPMN_GATEWAY", GatewayNode.class);
		rendererClasses.put("BPMN_EVENT", EventRenderer.class);
		rendererClasses.put("BPMN_DATA_OBJECT_REFERENCE", DataObjectReferenceNode.class);
		rendererClasses.put("BPMN_DATA_STORAGE_REFERENCE", DataStoreReferenceNode.class);
		rendererClasses.put("BPMN_MESSAGE", MessageRenderer.class);
		rendererClasses.put("BPMN_GROUP", GroupNode.class);
		registerInformationType(rendererClasses);
		return rendererClasses;
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses() {

		HashMap<String, Class<? extends PresentationObjectRenderer>> edgeRenderer = new HashMap<>();
		edgeRenderer.put("BPMN_SEQUENCE_FLOW", SequenceFlowRenderer.class);
		edgeRenderer.put("BPMN_MESSAGE_FLOW", MessageFlowRenderer.class);
		edgeRenderer.put("BPMN_ANNOTATION", AnnotationNode.class);
		edgeRenderer.put("BPMN_ASSOCIATION", AssociationEdge.class);
		return edgeRenderer;
	}
}
