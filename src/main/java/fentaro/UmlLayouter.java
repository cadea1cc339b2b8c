/*
 * Turns a use-case presentation into a layout graph and runs a dedicated layouter on it.
 * setPresentation creates nodes for system boundaries first, then agents and use cases, then
 * relationship, association and annotation edges. Along the way, a pool map records which system
 * boundary node holds each use case, annotation node or placeholder node. createDiagram has to run
 * before the other methods, because it registers that pool map and the grouping and flag data that
 * beforeLayout fills and clearLayers releases. beforeLayout turns the pool entries into parent and
 * group entries, then lays the graph out.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class UmlLayouter extends Layouter2 {
	/**
	 * Key of the node map from a contained node to its system boundary node; createNode,
	 * createAnnotationEdge and getNode write it, and beforeLayout reads it.
	 */
	public static final String UC_NODE_ID_POOL = "com.yworks.yfiles.uml.layout.UCLayouter.UC_NODE_ID_POOL";
	public static final String UC_NODE_TYPE_DPKEY = "com.yworks.yfiles.uml.layout.UCLayouter.UC_NODE_TYPE_DPKEY";
	/**
	 * The same key UmlEdgeCost looks up for its edge type codes.
	 */
	public static final String UC_EDGE_TYPE_DPKEY = "com.yworks.yfiles.uml.layout.UCLayouter.UC_EDGE_TYPE_DPKEY";

	public UmlLayouter(AttributeHolder context) {
		super(context);
		dirty = false;
		initialized = true;
	}

	@Override
	public final void createDiagram() {
		// The base class must create the diagram first, since every map below is allocated from
		// it.
		super.createDiagram();

		NodeMap nim = diagram.newNodeMap();
		diagram.setValue(UC_NODE_ID_POOL, nim);

		nim = diagram.newNodeMap();
		diagram.setValue(UC_NODE_TYPE_DPKEY, nim);
		PropertyStore prm = diagram.newPropertyStore();
		diagram.setValue(UC_EDGE_TYPE_DPKEY, prm);

		NodeMap groupInsets = diagram.newNodeMap();
		diagram.setValue(GroupingKeys.GROUP_NODE_INSETS_KEY, groupInsets);

		NodeMap nodeIdMap = diagram.newNodeMap();
		diagram.setValue(GroupingKeys.NODE_ID_KEY, nodeIdMap);
		NodeMap groupMap = diagram.newNodeMap();
		diagram.setValue(GroupingKeys.GROUP_KEY, groupMap);
		NodeMap parentMap = diagram.newNodeMap();
		diagram.setValue(GroupingKeys.PARENT_NODE_ID_KEY, parentMap);

		// The flag map comes from Containers rather than the diagram, and both BpmnConstants share
		// it, one built with true and one with false.
		NodeMap flagMap = Containers.newObjectMap();
		diagram.setValue(BpmnConstants.FLAG_KEY, flagMap);
		diagram.setValue(LayoutKeys.FIRST_KEY, new BpmnConstants(flagMap, true));
		diagram.setValue(LayoutKeys.SECOND_KEY, new BpmnConstants(flagMap, false));
	}

	@Override
	public final void clearLayers() {
		// These maps exist only after createDiagram, hence the null check; they are released
		// before the base class clears its own state.
		if (diagram != null) {
			diagram.disposeMap((NodeMap)diagram.getValue(UC_NODE_ID_POOL));
			diagram.removeValue(UC_NODE_ID_POOL);
			diagram.disposeMap((NodeMap)diagram.getValue(UC_NODE_TYPE_DPKEY));
			diagram.removeValue(UC_NODE_TYPE_DPKEY);
			diagram.disposeMap((PropertyStore)diagram.getValue(UC_EDGE_TYPE_DPKEY));
			diagram.removeValue(UC_EDGE_TYPE_DPKEY);
			// The flag map and both BpmnConstants are only unregistered, not disposed.
			diagram.removeValue(BpmnConstants.FLAG_KEY);
			diagram.removeValue(LayoutKeys.FIRST_KEY);
			diagram.removeValue(LayoutKeys.SECOND_KEY);

			diagram.disposeMap((NodeMap)diagram.getValue(GroupingKeys.NODE_ID_KEY));
			diagram.removeValue(GroupingKeys.NODE_ID_KEY);
			diagram.disposeMap((NodeMap)diagram.getValue(GroupingKeys.PARENT_NODE_ID_KEY));
			diagram.removeValue(GroupingKeys.PARENT_NODE_ID_KEY);
		}
		super.clearLayers();
	}

	@Override
	public final void beforeLayout() {
		// All four maps must already be registered by createDiagram, since the loop below
		// dereferences them.
		NodeMap nim = (NodeMap)diagram.getValue(UC_NODE_ID_POOL);
		NodeMap nodeIdMap = (NodeMap)diagram.getValue(GroupingKeys.NODE_ID_KEY);
		NodeMap parentMap = (NodeMap)diagram.getValue(GroupingKeys.PARENT_NODE_ID_KEY);
		NodeMap groupMap = (NodeMap)diagram.getValue(GroupingKeys.GROUP_KEY);

		// every node is its own id; nodes inside a system boundary get the boundary as parent
		NodeIterator it = diagram.nodes.nodeIterator();
		while(it.hasNext()) {
			nodeIdMap.put(it.current(), it.current());
			Node2 pool;
			// A node with a pool entry becomes a child of that boundary, and the boundary is
			// flagged as a group; nodes outside any boundary get no parent.
			if ((pool = (Node2)nim.get(it.current())) != null) {
				parentMap.put(it.current(), pool);
				groupMap.setBool(pool, true);
			}
			it.advance();
		}
		UmlLayouter2 layouter = new UmlLayouter2();
		layouter.horizontalSpacing_ = 40;
		layouter.verticalSpacing_ = 40;
		// Automatic mode selects layouter mode 1; any other mode uses mode 0 with a default
		// configuration.
		if (presentation.isLayoutMode(PresentationType.LAYOUT_MODE_AUTOMATIC)) {
			layouter.mode = 1;
		} else {
			layouter.mode = 0;
			FiveSlotHolder configuration = UmlLayouter2.createDefaultConfiguration();
			// Although it is registered under EDGE_MAP_KEY, the map is keyed by node: each
			// connector renderer whose object has no bounds yet gets the configuration's node
			// value.
			PropertyMap map = Containers.newPropertyMap();
			diagram.setValue(DiagramKeys.EDGE_MAP_KEY, map);

			for(Iterator iterator = layers.iterator(); iterator.hasNext();)
				for(Iterator iterator2 = ((RendererRegistry)iterator.next()).renderers.values().iterator(); iterator2.hasNext();) {
					PresentationObjectRenderer renderer = (PresentationObjectRenderer)iterator2.next();
					if((renderer instanceof ConnectorRenderer2) && renderer.object != null) {
						Node2 node;
						if((node = ((ConnectorRenderer2)renderer).diagram) != null && renderer.object.getBounds() == null)
							map.put(node, configuration.nodeValue());
					}
				}

		}
		// The layout, and then placeInformationLabel, run only when the layouter accepts the
		// graph.
		if (layouter.canLayout(diagram)) {
			System.out.println("UCLayouter start");
			layouter.doLayout(diagram);
			System.out.println("UCLayouter done");
			placeInformationLabel();
		}
	}

	@Override
	public final void setPresentation(Presentation presentation) {
		super.setPresentation(presentation);
		// The sorted list is walked three times, so boundaries already have renderers when
		// createNode looks them up for use cases, and all nodes exist before the edge pass.
		List objects = presentation.getSortedPresentationObjects();
		for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
			PresentationObject pObj = (PresentationObject)iterator.next();
			if (SystemBoundary.isSystem(pObj))
			    createNode(pObj, SystemBoundary.class);
		}

		for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
			PresentationObject pObj = (PresentationObject)iterator.next();
			if (AgentPresentation.isAgent(pObj)) {
				createNode(pObj, AgentPresentation.class);
			} else if (UmlUseCaseRenderer.isUseCase(pObj)) {
				createNode(pObj, UmlUseCaseRenderer.class);
			}
		}

	    for(Iterator it = objects.iterator(); it.hasNext();) {
			PresentationObject pObj = (PresentationObject)it.next();
			
			if (RelationshipEdge.isRelationshipEdge(pObj)) {
			    createEdge(pObj, RelationshipEdge.class);
			} else if (UmlAssociationRenderer.isAssociation(pObj)) {
			    createEdge(pObj, UmlAssociationRenderer.class);
			} else if (AnnotationPresentation.isAnnotation(pObj)){
			    createAnnotationEdge(pObj);
			}
		}
	    // Annotation edges are then derived from the unsorted object list, after all other
	    // elements exist.
	    createAnnotationEdgesFor(presentation.getPresentationObjects());
	}
	
	@Override
	public final ConnectorRenderer2 createNode(PresentationObject pObj, Class<? extends PresentationObjectRenderer> klasse) {
		ConnectorRenderer2 renderer = super.createNode(pObj, klasse);
		// Only use cases join a pool: if the enclosing system object has a renderer, the use case
		// node is mapped to that boundary's node.
		if (klasse == UmlUseCaseRenderer.class) {
			PresentationObject po = SystemBoundary.findSystemOf(pObj);
			SystemBoundary sb = null;
			if(po != null)
				sb = (SystemBoundary)getRenderer(po);
			if(sb != null) {
				NodeMap map = (NodeMap)diagram.getValue(UC_NODE_ID_POOL);
				Node2 le = sb.diagram;
				map.put(renderer.diagram, le);
				return renderer;
			}
		}
		return renderer;
	}

	/**
	 * Performs the same lookup createNode does inline and returns the enclosing system's renderer,
	 * or null when there is none.
	 */
	private SystemBoundary findSystemRenderer(PresentationObject pObj) {
		PresentationObject po = SystemBoundary.findSystemOf(pObj);
		if(po != null)
			return (SystemBoundary)getRenderer(po);
	    return null;
	}

	private AnnotationPresentation createAnnotationEdge(PresentationObject pObj) {
		// The temporary AnnotationPresentation is built only to call forObject, which yields the
		// object whose renderer becomes the other end of the edge.
		PresentationObjectRenderer source = getRenderer((new AnnotationPresentation(null, null, null)).forObject(pObj));
		ConnectorRenderer2 node;
		// A missing renderer is only logged, and getNode then supplies a fresh 1x1 node, so the
		// edge is still built; a renderer of another type makes the cast throw.
		if ((node = (ConnectorRenderer2)source) == null) {
			System.out.println("nodge for incomplete connections in E3-Model");
		}
		
		Node2 sourceNode = diagram.newNode();
		Node2 targetNode = getNode(node, null);
		// The edge runs from the resolved node to the new annotation node.
		Edge e = diagram.createEdge(targetNode, sourceNode);
		AnnotationPresentation annotation = new AnnotationPresentation(e, sourceNode, pObj);
		annotation.initialize();
		registerRenderer(annotation, pObj);

		// The annotation's node inherits the resolved node's pool, so it is grouped under the same
		// system boundary.
		if (targetNode != null) {
			NodeMap map = (NodeMap)diagram.getValue(UC_NODE_ID_POOL);
			Node2 followNode;
			if((followNode = (Node2)map.get(targetNode)) != null) {
				map.put(annotation.diagram, followNode);
			}
		}
			
		return annotation;		
	}
	
	@Override
	public final Node2 getNode(PresentationObjectRenderer source, PresentationObjectRenderer target) {
	    NodeMap nim = (NodeMap)diagram.getValue(UC_NODE_ID_POOL);

	    // A connector renderer already owns a node; any other source, including null, gets a fresh
	    // 1x1 placeholder.
	    if ((source != null) && (source instanceof ConnectorRenderer2)) {
			return ((ConnectorRenderer2)source).diagram;
		}
		
	    Node2 newNode = diagram.newNode();
	    diagram.setSize(newNode, new Size(1, 1));

	    // The placeholder joins the target's pool when the target is a connector renderer inside a
	    // system boundary.
	    if (target instanceof ConnectorRenderer2) {
	        Node2 followNode = null;
			if ((followNode = (Node2)nim.get(((ConnectorRenderer2)target).diagram)) != null) {
				nim.put(newNode, followNode);
			}
	    }
	    return newNode;
	}
	
	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses() {
		// Keys are presentation type names; registerInformationType adds further entries to the
		// same map before it is returned.
		HashMap map = new HashMap();
		map.put("UML20_SYSTEM", SystemBoundary.class);
		map.put("UML20_USE_CASE", UmlUseCaseRenderer.class);
		map.put("UML20_AGENT", AgentPresentation.class);
		registerInformationType(map);
		return map;
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses() {
		// Only these three edge type names map to edge renderers here.
		HashMap map = new HashMap();
	    map.put("UML20_RELATIONSHIP_EDGE", RelationshipEdge.class);
	    map.put("UML20_ASSOCIATION", UmlAssociationRenderer.class);
	    map.put("UML20_ANNOTATION", AnnotationPresentation.class);
	    return map;
	}
}
