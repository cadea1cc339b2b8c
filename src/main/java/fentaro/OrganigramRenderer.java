/*
 * Builds and lays out an organigram: org units become group nodes, positions become nodes nested
 * inside their unit, and hierarchy links become edges. setPresentation creates renderers in three
 * ordered passes and records each position's unit node in the id-pool node map. beforeLayout turns
 * that map and the node-type map into grouping data, configures a hierarchic layouter, assigns
 * incremental slots outside automatic layout mode, runs it and disposes the temporary maps.
 * createDiagram and clearLayers own the two persistent maps.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class OrganigramRenderer extends Layouter2 {

	/**
	 * Key for a node map from a child node to the node of its enclosing org unit; beforeLayout
	 * copies it into the grouping parent map.
	 */
	private static final String NODE_ID_POOL_KEY = "de.selvira.fentaro.renderer.orga.OrganigramRenderer.NODE_ID_POOL";

	/**
	 * Kind values stored per node in the NODE_TYPE_KEY map and compared in beforeLayout.
	 */
	public static final int NODE_KIND_ORG_UNIT = 1;

	public static final int NODE_KIND_POSITION = 2;

	// nodes created by getNode for renderers that have no node of their own
	public static final int NODE_KIND_AUXILIARY = 3;

	public static final String NODE_TYPE_KEY = "de.selvira.fentaro.renderer.orga.OrganigramRenderer.NODE_TYPE"
			+ "_DPKEY";

	public OrganigramRenderer(AttributeHolder owner) {
		super(owner);
		this.dirty = false;
		this.initialized = true;
	}

	@Override
	public final void createDiagram() {
		super.createDiagram();
		// Both maps live as long as the graph and are released only in clearLayers.
		NodeMap nodeIdPool = diagram.createNodeMap();
		diagram.addDataProvider(NODE_ID_POOL_KEY, nodeIdPool);
		NodeMap typedpKEY = diagram.createNodeMap();
		diagram.addDataProvider(NODE_TYPE_KEY, typedpKEY);
	}

	@Override
	public final void clearLayers() {
		// Each map is disposed while still reachable by its key, then the key is removed; the
		// guard covers calls made before any graph exists.
		if (diagram != null) {
			diagram.disposeNodeMap((NodeMap) diagram.getDataProvider(NODE_ID_POOL_KEY));
			diagram.removeDataProvider(NODE_ID_POOL_KEY);
			diagram.disposeNodeMap((NodeMap) diagram.getDataProvider(NODE_TYPE_KEY));
			diagram.removeDataProvider(NODE_TYPE_KEY);
		}
		super.clearLayers();
	}

	@Override
	public final void beforeLayout() {
		NodeMap typedpKEY;
		NodeMap parentpKEY;
		NodeMap sizedpKEY;
		// Four grouping maps are built fresh for this run: node id, group flag, parent id and
		// group insets.
		NodeMap idpKEY = diagram.createNodeMap();
		diagram.addDataProvider(GroupingKeys.NODE_ID_KEY, idpKEY);
		NodeMap groupdpKEY = diagram.createNodeMap();
		diagram.addDataProvider(GroupingKeys.GROUP_KEY, groupdpKEY);
		parentpKEY = diagram.createNodeMap();
		diagram.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, parentpKEY);
		sizedpKEY = diagram.createNodeMap();
		diagram.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY, sizedpKEY);

		NodeMap nodeIdPool = (NodeMap) diagram.getDataProvider(NODE_ID_POOL_KEY);
		typedpKEY = (NodeMap) diagram.getDataProvider(NODE_TYPE_KEY);
		NodeIterator nodeEnum = diagram.nodes();
		// Each node is its own id; a node with an id-pool entry gets that unit node as parent, and
		// org-unit nodes are flagged as groups with insets. Example: position P in unit U has pool
		// entry P to U, so P is laid out inside U's group.
		while (nodeEnum.hasCurrent()) {
			idpKEY.set(nodeEnum.current(), nodeEnum
					.current());
			Node2 value = (Node2) nodeIdPool.get(nodeEnum.current());
			if (value != null) {
				parentpKEY.set(nodeEnum.current(), value);
			}
			if (typedpKEY.getInt(nodeEnum.current()) == NODE_KIND_ORG_UNIT) {
				Insets2 insets = new Insets2(30, 20, 20, 20);
				sizedpKEY.set(nodeEnum.current(), insets);
				groupdpKEY.setBool(nodeEnum.current(), true);
			}
			nodeEnum.advance();
		}
		HierarchyLayouter layout = new HierarchyLayouter();
		layout.setEnabled(true);
		layout.reversed = false;
		layout.compacted = false;
		layout.nodeSpacing = 30;
		layout.setNodeSpacing(30);
		layout.setInterleaved(false);
		layout.prepare();
		layout.timeLimit = 1000;
		((ChainLayoutOptimizer) layout.optimizer).iterationLimit = 20;
		((ChainLayoutOptimizer) layout.optimizer).polish = false;
		// Layouter settings match LandscapeRenderer's except that a layout mode is set instead of
		// a direction; the casts again rely on what prepare installs.
		layout.setLayoutMode((byte) 0);
		SimplexNodePlacer placer = (SimplexNodePlacer) layout.getSettings()
				.getPlacer();
		placer.fixedPlacement = true;
		placer.finished = true;
		// Outside automatic layout mode placement is incremental: renderer nodes whose
		// presentation object has no stored bounds, and every auxiliary node, each draw a fresh
		// slot, while objects that already have bounds get none.
		if (!presentation.isLayoutMode(PresentationType.LAYOUT_MODE_AUTOMATIC)) {
			layout.setPlacementMode(HierarchyLayouter.MODE_INCREMENTAL);
			FiveSlotHolder slots = layout.getSlots();
			PropertyMap propertyMap = Containers.newEdgeMap();
			diagram.addDataProvider(HierarchyLayouter.PROPERTY_MAP_KEY, 
				propertyMap);
			for (Iterator it = layers.iterator(); it.hasNext();) {
				RendererRegistry layer = (RendererRegistry) it.next();
				for (PresentationObjectRenderer renderer : layer.renderers
						.values()) {
					if (renderer instanceof ConnectorRenderer2) {
						ConnectorRenderer2 edgeRenderer = 
							(ConnectorRenderer2) renderer;
						if (edgeRenderer.presentationObject != null) {
							Node2 edge = edgeRenderer.diagram;
							if (edge != null && renderer.presentationObject.getBounds()== 
									null) {
								propertyMap.set(edge, 
										slots.nextSlot());
							}
						}
					}
				}
			}
			NodeIterator nodes = diagram.nodes();
			while (nodes.hasCurrent()) {
				if (typedpKEY.getInt(nodes.current()) == 
					NODE_KIND_AUXILIARY) {
					Node2 source = nodes.current();
					nodes.current();
					propertyMap.set(source, slots
							.nextSlot());
				}
				nodes.advance();
			}
		}
		layout.setListener(new LayoutListener());
		if (layout.canLayout(diagram)) {
			System.out.println(
					"OrganigrammRenderer " + "layout start");
			layout.runLayout(diagram); 
			System.out.println(
					"OrganigrammRenderer " + "layout done");
			placeInformationLabel();
		}
		// Only the id and parent maps are disposed and removed here; the property map is removed
		// under the same mode check that added it.
		diagram.disposeNodeMap(idpKEY);
		diagram.removeDataProvider(GroupingKeys.NODE_ID_KEY);
		diagram.disposeNodeMap(parentpKEY);
		diagram.removeDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
		if (!presentation.isLayoutMode(PresentationType.LAYOUT_MODE_AUTOMATIC)) {
			diagram.removeDataProvider(HierarchyLayouter.PROPERTY_MAP_KEY);
		}
	}

	@Override
	public final void setPresentation(Presentation presentation) {
		super.setPresentation(presentation);
		List sortedPObjects = presentation.getSortedPresentationObjects();
		// The first pass creates org-unit nodes so the second pass can find a unit's renderer for
		// each position.
		for (Iterator it = sortedPObjects.iterator(); it.hasNext();) {
			PresentationObject pojt = (PresentationObject) it.next();
			if (OrgUnitRenderer.isOrgUnit(pojt)) {
				createNode(pojt, OrgUnitRenderer.class);
			}
		}
		for (Iterator it = sortedPObjects.iterator(); it.hasNext();) {
			PresentationObject pojt = (PresentationObject) it.next();
			if (OrgPositionRenderer.isOrgPosition(pojt)) {
				ConnectorRenderer2 renderer = 
					createNode(pojt, OrgPositionRenderer.class);
				// A position with no unit view, or whose unit has no renderer, gets no id-pool
				// entry and stays at top level; a renderer of another class here fails the cast.
				PresentationObject parentPOJT = 
					OrgUnitRenderer.findPositionView(pojt);
				ConnectorRenderer2 orgUnitRenderer = 
					parentPOJT == null ? null : 
						(OrgUnitRenderer) getRenderer(parentPOJT);
				if (orgUnitRenderer != null) {
					NodeMap ids = (NodeMap) 
						diagram.getDataProvider(
											NODE_ID_POOL_KEY);
					ids.set(renderer.diagram, 
							orgUnitRenderer.diagram);
				}
			}
		}
		// Hierarchy edges come last, after all unit and position nodes exist.
		for (Iterator it = sortedPObjects.iterator(); it.hasNext();) {
			PresentationObject pojt = (PresentationObject) it.next();
			if (HierarchyRenderer.isHierarchy(pojt)) {
				createEdge(pojt, HierarchyRenderer.class);
			}
		}
		createInformationLabels(presentation
				.getPresentationObjects());
	}

	/**
	 * Resolves the renderer of the unit a position belongs to, or null when there is no such unit
	 * view.
	 */
	private OrgUnitRenderer findOrgUnitRenderer(PresentationObject pojt) {
		PresentationObject position = OrgUnitRenderer.findPositionView(pojt);
		if (position != null) {
			return (OrgUnitRenderer) getRenderer(position);
		}
		return null;
	}
	
	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> 
			getRendererClasses() {
		HashMap<String, Class<? extends PresentationObjectRenderer>> map = 
			new HashMap<String, Class<? extends PresentationObjectRenderer>>();
		map.put("EPK_ORG_UNIT", OrgUnitRenderer.class);
		map.put("EPK_ORG_POSITION", OrgPositionRenderer.class);
		registerInformationType(map);
		return map;
	}
	
	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> 
									getEdgeRendererClasses() {
		HashMap<String, Class<? extends PresentationObjectRenderer>> map = 
			new HashMap<String, Class<? extends PresentationObjectRenderer>>();
		// EPK_ORG_HIERARCHY is the only edge type, matching HierarchyRenderer.isHierarchy.
		map.put("EPK_ORG_HIERARCHY", 
				HierarchyRenderer.class);
		return map;
	}
	
	@Override
	public final Node2 getNode(PresentationObjectRenderer renderer, 
			PresentationObjectRenderer owner) {
		// Node renderers reuse their own node; any other renderer gets a new 1x1 auxiliary node,
		// and if its owner sits inside a unit the new node joins the same parent. Example: a label
		// owned by position P in unit U finds pool entry P to U, so it gets entry aux to U and is
		// grouped with P.
		if (renderer != null && renderer instanceof ConnectorRenderer2) {
			return ((ConnectorRenderer2) renderer).diagram;
		}
		Node2 node = diagram.createNode();
		diagram.setSize(node, new Size(1, 1));
		((NodeMap) diagram.getDataProvider(NODE_TYPE_KEY)).setInt(node, 
				NODE_KIND_AUXILIARY);
		if (owner instanceof ConnectorRenderer2) {
			Node2 parent = ((ConnectorRenderer2) owner).diagram;
			NodeMap nodeToId = (NodeMap) diagram.getDataProvider(
							NODE_ID_POOL_KEY);
			Node2 parentNode = (Node2) nodeToId.get(parent);
			if (parentNode != null) {
				nodeToId.set(node, parentNode);
			}
		}
		return node;
	}
}
