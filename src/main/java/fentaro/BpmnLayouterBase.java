/*
 * Sets up and tears down the per-diagram node and edge maps that the BPMN layout reads, and
 * inserts small helper nodes where edges attach to objects. createDiagram registers each map as a
 * diagram property, and clearLayers disposes and removes the same keys before calling the base
 * class, so the two methods must list the same keys. getNode returns either a renderer's own node
 * or a new 1x1 helper node tagged in the layer-key map, and copies node-id pool entries over to
 * that helper. setupLayoutMode chooses the layouter mode from the presentation and, in assisted
 * mode, builds the sphere-of-action maps from those layer tags.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.Iterator;

public class BpmnLayouterBase extends Layouter2 {

	public BpmnLayouterBase(AttributeHolder presentation) {
		super(presentation);
	}

	@Override
	public void createDiagram() {
		// The maps below are created on the diagram, so the base class must run first.
		super.createDiagram();

		// Node-id pool: maps a node to the node that hosts it or that it stands in for; getNode,
		// createAnnotationRenderer and the subclasses fill it.
		NodeMap layerNodes = diagram.createNodeMap();
		diagram.setProperty(EdgeEndpointAligner.nodeIdPoolKey, layerNodes);

		layerNodes = diagram.createNodeMap();
		diagram.setProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY", layerNodes);

		PropertyStore edgeMapStore = diagram.createEdgeMap();
		diagram.setProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY", edgeMapStore);

		// The layer-key map marks helper nodes as SPECIAL_LAYER or PLAIN_LAYER; setupLayoutMode
		// reads it.
		NodeMap layerKeyMap = diagram.createNodeMap();
		diagram.setProperty(LayerKey.KEY, layerKeyMap);

		NodeMap groupNodeInsetsDPK_Map = diagram.createNodeMap();
		diagram.setProperty(GroupingKeys.GROUP_NODE_INSETS_KEY, groupNodeInsetsDPK_Map);

		NodeMap bpmnNodeIndexDPK_Map = diagram.createNodeMap();
		diagram.setProperty("BpmnElementPlacerStage_BPMN_NODE_INDEX", bpmnNodeIndexDPK_Map);

		NodeMap bpmnGroupKeyMap = diagram.createNodeMap();
		diagram.setProperty("BpmnElementPlacerStage_BPMN_GROUP", bpmnGroupKeyMap);

		// create node property store map
		NodeMap constants = Containers.newObjectMap();
		// This object map comes from Containers rather than the diagram, so clearLayers only
		// removes the property and disposes nothing.
		diagram.setProperty(BpmnConstants.KEY, constants);

		// Both placement properties wrap the same constants map and differ only in the boolean
		// flag.
		diagram.setProperty(PlacementKeys.ALIGNED, new BpmnConstants(constants, true));
		diagram.setProperty(PlacementKeys.UNALIGNED, new BpmnConstants(constants, false));
	}

	@Override
	public void clearLayers() {

		// With no diagram nothing was registered, so only the base cleanup runs.
		if (diagram != null) {

			// kill node id pool map
			NodeMap layersIdPool = (NodeMap) diagram.getProperty(EdgeEndpointAligner.nodeIdPoolKey);
			diagram.disposeNodeMap(layersIdPool);
			diagram.removeProperty(EdgeEndpointAligner.nodeIdPoolKey);

			// kill node type map
			NodeMap bpmnNodeTypeMap = (NodeMap) diagram
					.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
			diagram.disposeNodeMap(bpmnNodeTypeMap);
			diagram.removeProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

			// kill edge type map
			PropertyStore bpmnEdgeTypeMap = (PropertyStore) diagram
					.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
			diagram.disposeEdgeMap(bpmnEdgeTypeMap);
			diagram.removeProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");

			NodeMap layerKeyMap = (NodeMap) diagram.getProperty(LayerKey.KEY);
			diagram.disposeNodeMap(layerKeyMap);
			diagram.removeProperty(LayerKey.KEY);

			diagram.removeProperty(BpmnConstants.KEY);
			diagram.removeProperty(PlacementKeys.ALIGNED);
			diagram.removeProperty(PlacementKeys.UNALIGNED);

			// Read as a PropertyReader and disposed only if it is a NodeMap; the property is
			// removed either way.
			PropertyReader rp = diagram.getProperty(GroupingKeys.GROUP_NODE_INSETS_KEY);
			if (rp instanceof NodeMap) {
				diagram.disposeNodeMap((NodeMap) rp);
			}
			diagram.removeProperty(GroupingKeys.GROUP_NODE_INSETS_KEY);

			// kill index
			NodeMap bpmnNodeIndexDPK_Map = (NodeMap) diagram.getProperty("BpmnElementPlacerStage_BPMN_NODE_INDEX");
			// Null-checked, so clearing still works when these two maps were never registered or
			// have already been removed.
			if (bpmnNodeIndexDPK_Map != null) {
				diagram.disposeNodeMap(bpmnNodeIndexDPK_Map);
				diagram.removeProperty("BpmnElementPlacerStage_BPMN_NODE_INDEX");
			}

			// kill node group
			NodeMap bpmnGroupKeyMap = (NodeMap) diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP");
			if (bpmnGroupKeyMap != null) {
				diagram.disposeNodeMap(bpmnGroupKeyMap);
				diagram.removeProperty("BpmnElementPlacerStage_BPMN_GROUP");
			}
		}
		// Subclass maps are disposed first, then the base class clears its own state.
		super.clearLayers();
	}

	/**
	 * Picks the node an edge end uses. Example: a connector renderer whose node has type 12 in the
	 * node-type map gets a new SPECIAL_LAYER helper, which the pool maps to that node; any other
	 * connector renderer returns its own node; anything else, including null, gets a PLAIN_LAYER
	 * helper.
	 */
	@Override
	public final Node2 getNode(PresentationObjectRenderer objRenderer, PresentationObjectRenderer source) {

		NodeMap bpmnNodeTypeMap = (NodeMap) diagram
				.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

		NodeMap layersIdPool = (NodeMap) diagram.getProperty(EdgeEndpointAligner.nodeIdPoolKey);

		if (objRenderer != null && objRenderer instanceof ConnectorRenderer2) {

			Node2 objNode = ((ConnectorRenderer2) objRenderer).node;
			if (bpmnNodeTypeMap.getInt(objNode) == 12) {

				Node2 layerNode = createLayerNode(bpmnNodeTypeMap, LayerKey.SPECIAL_LAYER);
				layersIdPool.put(layerNode, objNode);
				return layerNode;

			} else {

				return objNode;
			}
		} else {

			// Each call on this branch adds a new helper node to the diagram.
			Node2 layerNode = createLayerNode(bpmnNodeTypeMap, LayerKey.PLAIN_LAYER);

			if (source instanceof ConnectorRenderer2) {

				Node2 sourceNode;
				// A docked event with a host resolves to its host's node, so the helper takes over
				// the host's pool entry.
				if (source instanceof EventRenderer && ((EventRenderer) source).host != null) {
					sourceNode = ((EventRenderer) source).host.node;
				} else {
					sourceNode = ((ConnectorRenderer2) source).node;
				}
				Node2 source_Id;
				// If the source node has no pool entry, the helper gets none either.
				if ((source_Id = (Node2) layersIdPool.get(sourceNode)) != null) {

					layersIdPool.put(layerNode, source_Id);
				}
			}
			return layerNode;
		}
	}

	/**
	 * Helpers are 1x1, get the given layer type in the layer-key map and type 1 in the node-type
	 * map; this needs createDiagram to have registered both maps.
	 */
	private Node2 createLayerNode(NodeMap bpmnNodeTypeMap, int type) {

		Node2 layerNode = diagram.createNode();
		diagram.setNodeSize(layerNode, new Size(1, 1));

		NodeMap layerKeyMap = (NodeMap) diagram.getProperty(LayerKey.KEY);
		layerKeyMap.putInt(layerNode, type);

		bpmnNodeTypeMap.putInt(layerNode, 1);
		return layerNode;
	}

	/**
	 * Manual mode sets the default mode with no sphere of action and neither builds nor removes
	 * sphere maps. Assisted mode sets compact mode acting on both sides and builds new maps. Any
	 * other mode sets compact with no sphere and removes old maps.
	 */
	public final void setupLayoutMode(BpmnLayouter layouter) {

		if (presentation.isLayoutMode(PresentationType.LAYOUT_MODE_MANUALLY)) {

			System.out.println("setting up LAYOUT_MODE_MANUALLY");
			layouter.setLayoutMode(BpmnLayouter.MODE_DEFAULT);
			layouter.setSphereOfAction(BpmnLayouter.SPHERE_NONE);

		} else if (presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED)) {

			System.out.println("setting up LAYOUT_MODE_ASSISTED");
			layouter.setLayoutMode(BpmnLayouter.MODE_COMPACT);
			layouter.setSphereOfAction(BpmnLayouter.SPHERE_BOTH);

			// Maps from an earlier call are disposed before new ones are registered under the same
			// keys.
			clearSphereOfAction();
			
			NodeMap sphereOfActionNodes = diagram.createNodeMap();
			diagram.setProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_NODES_DPKEY", sphereOfActionNodes);

			NodeMap layerKeyMap = (NodeMap) diagram.getProperty(LayerKey.KEY);
			
			// Nodes tagged SPECIAL_LAYER or PLAIN_LAYER are marked true and every other node
			// false; the iterator advances only after both uses of node().
			NodeIterator nodeIter = diagram.nodes.nodeIterator();
			while (nodeIter.hasNext()) {
				
				int layer = layerKeyMap.getInt(nodeIter.node());
				if (layer == LayerKey.SPECIAL_LAYER || layer == LayerKey.PLAIN_LAYER) {
					sphereOfActionNodes.putBool(nodeIter.node(), true);
				} else {
					sphereOfActionNodes.putBool(nodeIter.node(), false);
				}
				nodeIter.next();
			}

			// handle presentation-objects without a size
			Iterator iterator = layers.iterator();
			while (iterator.hasNext()) {

				for (PresentationObjectRenderer prenderer : ((RendererRegistry) iterator.next()).renderers.values()) {

					PresentationObjectRenderer r;
					if ((r = prenderer) instanceof ConnectorRenderer2) {
						
						if(r.presentationObject != null && ((ConnectorRenderer2) r).node != null) {
						
							if ((((ConnectorRenderer2) r).presentationObject).getBounds() == null) {
	
								sphereOfActionNodes.putBool(((ConnectorRenderer2) r).node, true);
							}
						}
					}
				}
			}

			PropertyStore sphereOfActionEdges = diagram.createEdgeMap();
			diagram.setProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_EDGES_DPKEY", sphereOfActionEdges);

			// Every edge is marked true, so all edges are in the sphere of action.
			EdgeCursor edgeCursor = diagram.edges.edgeIterator();
			while (edgeCursor.hasNext()) {
			    
				Edge e = edgeCursor.current();
				sphereOfActionEdges.put(e, true);
			    edgeCursor.next();
			}

		} else {

			System.out.println("setting up LAYOUT_MODE_AUTOMATIC");

			clearSphereOfAction();
			layouter.setLayoutMode(BpmnLayouter.MODE_COMPACT);
			layouter.setSphereOfAction(BpmnLayouter.SPHERE_NONE);
		}
	}

	/**
	 * Each map is disposed and removed only if present, so calling this with no sphere maps does
	 * nothing.
	 */
	private void clearSphereOfAction() {

		NodeMap sphereOfActionNodes = (NodeMap) diagram
				.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_NODES_DPKEY");
		if (sphereOfActionNodes != null) {
			diagram.disposeNodeMap(sphereOfActionNodes);
			diagram.removeProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_NODES_DPKEY");
		}

		PropertyStore sphereOfActionEdges = (PropertyStore) diagram
				.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_EDGES_DPKEY");
		if (sphereOfActionEdges != null) {
			diagram.disposeEdgeMap(sphereOfActionEdges);
			diagram.removeProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_EDGES_DPKEY");
		}
	}
}
